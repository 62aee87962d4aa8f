package com.eldara.master.widget;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * User texts travel HTML-escaped: parse turns server text back into displayable text, encode
 * escapes text before it is sent.
 */
public class HtmlUtils {
	/** Line breaks are kept, which fromHtml alone would fold into spaces. */
	public static Spanned parse(String text) {
		return Html.fromHtml(text == null ? "" : text.replace("\n", "<br>"));
	}

	public static String encode(String text) {
		return TextUtils.htmlEncode(text);
	}
}
