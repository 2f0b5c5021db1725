/*
 * Strict check that a whole string matches a date pattern.
 */
package com.bralalix.suizbao.datePicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

	/**
	 * @param str_input 要判断的字符串
	 * @param rDateFormat SimpleDateFormat 的格式，比如 "yyyy-MM-dd hh:ss"
	 * @return 整个字符串都能按该格式严格解析时为 true
	 */
	public static boolean isDate(String str_input, String rDateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(rDateFormat);
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		formatter.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// This parse returns null rather than throwing; the index check rejects trailing text, so
		// with yyyy-MM-dd the input 2020-01-01x fails.
		return formatter.parse(str_input, position) != null
				&& position.getIndex() == str_input.length();
	}
}
