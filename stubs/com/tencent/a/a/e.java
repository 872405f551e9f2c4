// Stand-in for the Tencent location SDK's manager, under the obfuscated name the code uses (a device, not served): no fix is ever available, so a request answers with an error and no location.
package com.tencent.a.a;

public class e {

	// takes Object, not Context: the code's a(this) from a Context that is also the listener must pick a(d)
	public static e a(Object context) {
		return new e();
	}

	public void a(g request, d listener) {
		listener.a((c) null, 1, "no location fix");
	}

	public void a(d listener) {
	}
}
