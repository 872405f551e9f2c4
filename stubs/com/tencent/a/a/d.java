// Stand-in for the Tencent location SDK's listener, under the obfuscated name the code uses (a device, not served): a(location, error, reason) and a(name, status, desc).
package com.tencent.a.a;

public interface d {

	void a(c location, int error, String reason);

	void a(String name, int status, String desc);
}
