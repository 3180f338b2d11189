/*
 * Stand-in for the host app's image-load error (the host's volley fork is not part of this project).
 */
package com.zaltatro.common.volley;

public class VolleyError extends Exception {
	public VolleyError(String message, Throwable cause) {
		super(message, cause);
	}
}
