/*
 * Widens a TextView's letter spacing by putting a horizontally scaled non-breaking space between
 * characters.
 */
package com.calberen.baselibrary.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.widget.TextView;

/**
 * TextView 工具
 */
public class TextViewUtils {

	/**
	 * 加大字间距: 字与字之间插入一个不换行空格, 按 (letterSpacing + 1) / 10 横向缩放该空格
	 */
	public static void applyLetterSpacing(TextView textView, float letterSpacing) {
		CharSequence text = textView.getText();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			builder.append(text.charAt(i));
			if (i + 1 < text.length()) {
				// A non-breaking space, so the inserted gaps are not line-break points.
				builder.append('\u00A0');
			}
		}
		SpannableString spaced = new SpannableString(builder.toString());
		// The spaces sit at odd indices: "abc" becomes five characters with spaces at 1 and 3, and
		// letterSpacing 1 scales each space to 0.2 of its width.
		for (int i = 1; i < builder.length(); i += 2) {
			spaced.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spaced, TextView.BufferType.SPANNABLE);
	}
}
