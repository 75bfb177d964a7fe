package com.tencent.qq.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.tencent.gqq2010.core.im.QQ;

/**
 * The 107 system emotions and the two forms they take in text. In the input box an emotion is
 * its display text, a slash and three digits ("/f012"). In a sent or stored message it is
 * EMO_MARK followed by one char holding the code (the number). The pictures are the drawables
 * f000 to f106.
 */
public class EmoWindow {

	public static final int EMO_COUNT = 107;

	/**
	 * Starts an emotion in message text; the next char is the code.
	 */
	public static final char EMO_MARK = '\u0014';

	/**
	 * Size of a picture in message lists, in dp.
	 */
	private static final int LIST_EMO_DP = 20;

	/**
	 * Code of the emotion at a position of the grid (0 to 106), -1 outside it.
	 */
	public static int getEmotionCode(int index) {
		return (index >= 0 && index < EMO_COUNT) ? index : -1;
	}

	/**
	 * Display text of an emotion: code 12 gives "/f012". An unknown code gives "".
	 */
	public static String getEmotionText(int code) {
		if (code < 0 || code >= EMO_COUNT) {
			return "";
		}
		return "/f" + (code < 100 ? "0" : "") + (code < 10 ? "0" : "") + code;
	}

	/**
	 * Code written by the display text at pos of text ("/fNNN"), or -1.
	 */
	private static int displayCodeAt(String text, int pos) {
		if (pos + 5 > text.length() || text.charAt(pos) != '/' || text.charAt(pos + 1) != 'f') {
			return -1;
		}
		int code = 0;
		for (int i = pos + 2; i < pos + 5; i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return -1;
			}
			code = code * 10 + (c - '0');
		}
		return code < EMO_COUNT ? code : -1;
	}

	/**
	 * Code written in message form at pos of text, or -1.
	 */
	private static int messageCodeAt(String text, int pos) {
		if (pos + 1 >= text.length() || text.charAt(pos) != EMO_MARK) {
			return -1;
		}
		int code = text.charAt(pos + 1);
		return code < EMO_COUNT ? code : -1;
	}

	/**
	 * Input text to message text: every "/fNNN" becomes EMO_MARK and its code. Other text is
	 * kept.
	 */
	public static String encodeEmotions(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length();) {
			int code = displayCodeAt(text, i);
			if (code >= 0) {
				sb.append(EMO_MARK).append((char) code);
				i += 5;
			} else {
				sb.append(text.charAt(i++));
			}
		}
		return sb.toString();
	}

	/**
	 * Message text to input text, the reverse of encodeEmotions: used where a message is shown or
	 * saved as text, such as a history export or a copy into the input box.
	 */
	public static String convertToText(String message) {
		return replaceCodes(message, null);
	}

	/**
	 * Message text for a notification: each emotion reads "[表情]".
	 */
	public static String toPlainText(String message) {
		return replaceCodes(message, "[表情]");
	}

	/**
	 * Replaces each emotion of message text with its display text, or with label when given.
	 */
	private static String replaceCodes(String message, String label) {
		if (message == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(message.length());
		for (int i = 0; i < message.length();) {
			int code = messageCodeAt(message, i);
			if (code >= 0) {
				sb.append(label != null ? label : getEmotionText(code));
				i += 2;
			} else {
				sb.append(message.charAt(i++));
			}
		}
		return sb.toString();
	}

	/**
	 * Picture of an emotion from the app's drawables, or null when the app has none for it.
	 */
	public static Drawable getEmotionDrawable(Context context, int code) {
		String name = getEmotionText(code);
		if (name.length() == 0) {
			return null;
		}
		int id = context.getResources().getIdentifier(name.substring(1), "drawable",
				context.getPackageName());
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	/**
	 * Message text as a list row shows it: each emotion's display text carries its picture, at
	 * 20 dp times density.
	 */
	public static SpannableString toSpannable(String message, float density,
			Drawable.Callback callback) {
		String text = convertToText(message);
		SpannableString span = new SpannableString(text);
		Context context = QQ.getContext();
		if (context == null) {
			return span;
		}
		int size = (int) (LIST_EMO_DP * density + 0.5f);
		for (int i = 0; i + 5 <= text.length(); i++) {
			int code = displayCodeAt(text, i);
			if (code >= 0) {
				Drawable d = getEmotionDrawable(context, code);
				if (d != null) {
					d.setBounds(0, 0, size, size);
					d.setCallback(callback);
					span.setSpan(new ImageSpan(d), i, i + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				i += 4;
			}
		}
		return span;
	}

	/**
	 * Input text with the pictures put on its "/fNNN" parts, each size pixels square. images
	 * caches the pictures by code and is filled as they are first needed. Null when the text holds
	 * no emotion.
	 */
	public static SpannableString parseEmoticons(String text, Drawable[] images, int size) {
		SpannableString span = null;
		Context context = QQ.getContext();
		for (int i = 0; i + 5 <= text.length(); i++) {
			int code = displayCodeAt(text, i);
			if (code < 0) {
				continue;
			}
			if (span == null) {
				span = new SpannableString(text);
			}
			if (images[code] == null && context != null) {
				images[code] = getEmotionDrawable(context, code);
			}
			if (images[code] != null) {
				images[code].setBounds(0, 0, size, size);
				span.setSpan(new ImageSpan(images[code]), i, i + 5,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			i += 4;
		}
		return span;
	}
}
