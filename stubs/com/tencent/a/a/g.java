// Stand-in for the Tencent location SDK's request, under the obfuscated name the code uses (a device, not served): a() creates, a(long) interval, a(int) level; nothing is kept.
package com.tencent.a.a;

public class g {

	public static g a() {
		return new g();
	}

	public g a(long interval) {
		return this;
	}

	public g a(int level) {
		return this;
	}
}
