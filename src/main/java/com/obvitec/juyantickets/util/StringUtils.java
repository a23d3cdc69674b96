/*
 * Detects characters in the common CJK ideograph block with a regex and turns Han characters into
 * pinyin through pinyin4j, taking only the first reading of each character.
 */
package com.obvitec.juyantickets.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.regex.Pattern;

/**
 * 中文判断与转拼音
 */
public class StringUtils {

	private static final Pattern ZH = Pattern.compile("[\\u4e00-\\u9fa5]");

	public static boolean isZh(String str) {
		// find, not matches, so one Han character anywhere makes the result true; an empty string
		// gives false.
		return ZH.matcher(str).find();
	}

	/** 每个汉字换成小写无声调拼音并接上mark，其他字符不变 */
	public static String replaceZH(String str, String mark) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// Example: "北京A" with mark "-" gives "bei-jing-A"; with WITH_V, ü is written as v.
		for (char c : str.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Characters with no pinyin, and a format exception, both keep the character itself.
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]).append(mark);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
