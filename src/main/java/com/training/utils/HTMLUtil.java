package com.training.utils;

/**
 * Turns the HTML fragments the server sends (product descriptions and the like) into pages a
 * WebView shows as UTF-8 and fitted to the screen width.
 */
public class HTMLUtil {

	private static final String HEAD = "<!DOCTYPE html>"
			+ "<html><head>"
			+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />"
			+ "<style>img{max-width:100%;height:auto;}</style>"
			+ "</head><body>";
	private static final String FOOT = "</body></html>";

	/**
	 * Wraps the fragment in a whole page; null gives an empty page. Text that is already a whole
	 * page (it has an html element) is returned as it is.
	 */
	public static String buildValidHtml(String html) {
		if (html == null) {
			return HEAD + FOOT;
		}
		if (html.toLowerCase().contains("<html")) {
			return html;
		}
		return HEAD + html + FOOT;
	}
}
