package com.training.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The error codes the server sends in {"error": code} that are answers, not failures of the
 * session: E5 is the answer of profile when another user's profile may not be viewed; the others
 * are the answers of add_msg when a private message is refused (each shown with
 * its message_result_eN_text string). The codes are written here only, in the constants below.
 */
public enum ResultResponseError {
	E1("recipient_not_found"),
	E2("message_empty"),
	E3("sender_blacklisted"),
	E4("recipient_vip_only"),
	E5("profile_not_viewable"),
	E6("not_enough_coins"),
	E7("message_to_self"),
	E8("recipient_blacklisted");

	/**
	 * Every code above, so JsonParser.parseJSONError can tell them from other errors.
	 */
	public static final Set<String> ERRORS;

	static {
		Set<String> errors = new HashSet<String>();
		for (ResultResponseError error : values()) {
			errors.add(error.getTextResult());
		}
		ERRORS = Collections.unmodifiableSet(errors);
	}

	private final String textResult;

	ResultResponseError(String textResult) {
		this.textResult = textResult;
	}

	/**
	 * The code as the server sends it.
	 */
	public String getTextResult() {
		return textResult;
	}
}
