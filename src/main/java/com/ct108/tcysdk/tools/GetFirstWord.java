/*
 * Turns Chinese text into pinyin with pinyin4j for sorting. Each character is looked up on its
 * own, in lowercase, without tones, and with ü written as v.
 */
package com.ct108.tcysdk.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于排序
 */
public class GetFirstWord {

	/**
	 * 汉字换成拼音（不带声调，多音字取第一个读音），其它字符不变
	 * @param firstletteronly 为true时每个汉字只取拼音的首字母
	 */
	public static String getSpell(String text, boolean firstletteronly) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		StringBuilder spell = new StringBuilder();
		// text must not be null.
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The format set above is a valid combination, so this is not expected; if it
				// happened, the character would be copied unchanged.
				e.printStackTrace();
			}
			// Characters without a reading, such as letters and digits, are copied as they are.
			// For example, "张a" gives "zhanga", or "za" with firstletteronly.
			if (pinyins == null || pinyins.length == 0) {
				spell.append(c);
			} else if (firstletteronly) {
				spell.append(pinyins[0].charAt(0));
			} else {
				spell.append(pinyins[0]);
			}
		}
		return spell.toString();
	}
}
