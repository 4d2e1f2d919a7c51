// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: an access token and the time it expires.
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;
	private final long expiresTime;

	/** expiresIn is the lifetime in seconds from now, as text. */
	public Oauth2AccessToken(String accessToken, String expiresIn) {
		token = accessToken;
		expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0
				&& (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public String getToken() {
		return token;
	}
}
