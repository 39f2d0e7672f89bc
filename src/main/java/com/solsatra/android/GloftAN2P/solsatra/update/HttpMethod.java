/*
 * Chooses GET or POST for the APK download request.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

public enum HttpMethod {
	GET,POST;
	
	/**
	 * valueOf needs the exact constant name, e.g. "POST".
	 */
	public static HttpMethod fromName(String source)	{
		return HttpMethod.valueOf(HttpMethod.class,source);
	}
	
	public static HttpMethod[] copyValues(){
		return HttpMethod.values().clone();
	}
}
