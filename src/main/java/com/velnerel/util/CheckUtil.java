/*
 * Accepts a password of 6 to 16 characters of any kind except line terminators.
 */
package com.velnerel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {
	public static boolean isPassword(String password) {
		String format = "^.{6,16}$";
		Pattern pattern = Pattern.compile(format);
		Matcher m = pattern.matcher(password);
		return m.matches();
	}

}
