// Stand-in for the Tencent location SDK's location, under the obfuscated name the code uses (a device, not served): b() latitude, c() longitude, f() province, g() city, h() district.
package com.tencent.a.a;

public interface c {

	double b();

	double c();

	String f();

	String g();

	String h();
}
