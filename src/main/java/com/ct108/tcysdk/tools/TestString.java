/*
 * Tests whether a whole string is only ASCII digits, only CJK ideographs from U+4E00 to U+9FA5, or
 * only ASCII letters. Null and empty strings give false, since each pattern needs at least one
 * character.
 */
package com.ct108.tcysdk.tools;

import java.util.regex.Pattern;

public class TestString {

	private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]+");
	private static final Pattern WORD = Pattern.compile("[a-zA-Z]+");

	/**
	 * 是否全是数字
	 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	/**
	 * 是否全是汉字
	 */
	public static boolean isChinese(String str) {
		return str != null && CHINESE.matcher(str).matches();
	}

	/**
	 * 是否全是英文字母
	 */
	public static boolean isWord(String str) {
		return str != null && WORD.matcher(str).matches();
	}
}
