package com.melvalin.menu;

/**
 * The user agent a web view loads a page with. MOBILE is the platform's own, given once through
 * initialize; DESKTOP asks for a page's desktop version.
 */
public enum UserAgent {
	MOBILE(null),
	DESKTOP("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36");

	private String mAgent;

	private UserAgent(String agent) {
		mAgent = agent;
	}

	public static void initialize(String defaultUserAgent) {
		MOBILE.mAgent = defaultUserAgent;
	}

	@Override
	public String toString() {
		return mAgent;
	}
}
