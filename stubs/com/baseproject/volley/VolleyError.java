// Stand-in for the base library's Volley fork (com.baseproject.volley.VolleyError): Volley's own
// error, passed on to the fork's image listeners.
package com.baseproject.volley;

public class VolleyError extends com.android.volley.VolleyError {

	public VolleyError(Throwable cause) {
		super(cause);
	}
}
