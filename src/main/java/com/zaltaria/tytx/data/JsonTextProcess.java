/*
 * Escapes and restores characters that would break hand-built JSON text. specialCharFilter swaps
 * each of the eight characters (brackets, braces, double quote, CR, LF, backslash) for a "#*#"
 * marker ending in a digit from 1 to 8. specialCharParse maps the markers back, except that the
 * quote marker comes back as a backtick.
 */
package com.zaltaria.tytx.data;

public class JsonTextProcess {

	public static final String S1 = "[";
	public static final String S2 = "]";
	public static final String S3 = "{";
	public static final String S4 = "}";
	public static final String S5 = "\"";
	public static final String S6 = "\r";
	public static final String S7 = "\n";
	public static final String S8 = "\\";

	/**
	 * Text that already contains one of these markers is also turned into a character by
	 * specialCharParse, so markers must not appear in raw input.
	 */
	public static final String ES1 = "#*#1";
	public static final String ES2 = "#*#2";
	public static final String ES3 = "#*#3";
	public static final String ES4 = "#*#4";
	public static final String ES5 = "#*#5";
	public static final String ES6 = "#*#6";
	public static final String ES7 = "#*#7";
	public static final String ES8 = "#*#8";

	public static String specialCharFilter(String value) {

		// A null value fails at the first indexOf call.
		String b = value;

		// Example: {"a":1} becomes #*#3#*#5a#*#5:1#*#4.
		if (b.indexOf(S1) != -1) {
			b = b.replace(S1, ES1);
		}
		if (b.indexOf(S2) != -1) {
			b = b.replace(S2, ES2);
		}
		if (b.indexOf(S3) != -1) {
			b = b.replace(S3, ES3);
		}
		if (b.indexOf(S4) != -1) {
			b = b.replace(S4, ES4);
		}
		if (b.indexOf(S5) != -1) {
			b = b.replace(S5, ES5);
		}
		if (b.indexOf(S6) != -1) {
			b = b.replace(S6, ES6);
		}
		if (b.indexOf(S7) != -1) {
			b = b.replace(S7, ES7);
		}
		// Backslash goes last; the markers inserted before it contain none, so they are left
		// alone.
		if (b.indexOf(S8) != -1) {
			b = b.replace(S8, ES8);
		}

		return b;
	}

	public static String specialCharParse(String value) {

		String b = value;

		if (b.indexOf(ES1) != -1) {
			b = b.replace(ES1, S1);
		}
		if (b.indexOf(ES2) != -1) {
			b = b.replace(ES2, S2);
		}
		if (b.indexOf(ES3) != -1) {
			b = b.replace(ES3, S3);
		}
		if (b.indexOf(ES4) != -1) {
			b = b.replace(ES4, S4);
		}
		if (b.indexOf(ES5) != -1) {
			// The quote marker is restored as a backtick, so #*#5a#*#5 becomes `a`.
			b = b.replace(ES5, "`");
		}
		if (b.indexOf(ES6) != -1) {
			b = b.replace(ES6, S6);
		}
		if (b.indexOf(ES7) != -1) {
			b = b.replace(ES7, S7);
		}
		if (b.indexOf(ES8) != -1) {
			b = b.replace(ES8, S8);
		}

		return b;
	}

}
