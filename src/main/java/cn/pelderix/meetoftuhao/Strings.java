package cn.pelderix.meetoftuhao;

/**
 * 字符串常量的入口：源码中的字面量都经由这里取得，三个方法都原样返回参数
 */
public class Strings {

	public static String text(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	public static String of(String s) {
		return s;
	}
}
