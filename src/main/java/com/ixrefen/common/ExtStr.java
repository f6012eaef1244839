package com.ixrefen.common;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * String helpers.
 */
public final class ExtStr {

	private ExtStr() {
	}

	/** Null-safe equality: two nulls are equal */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The text with every occurrence of keyword shown in red */
	public static CharSequence paintKeywords(String text, String keyword) {
		SpannableString ss = new SpannableString(text == null ? "" : text);
		if (keyword != null && keyword.length() > 0) {
			String s = ss.toString();
			for (int i = s.indexOf(keyword); i >= 0; i = s.indexOf(keyword, i + keyword.length())) {
				ss.setSpan(new ForegroundColorSpan(Color.RED), i, i + keyword.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}
}
