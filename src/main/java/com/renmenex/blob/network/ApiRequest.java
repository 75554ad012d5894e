/*
 * Wraps a Volley JSON-object request so that both outcomes reach one JsonResponseListener: a
 * parsed JSONObject goes to onSuccess and a failure goes to onError. The static authToken is
 * shared across the process; ServerApi writes it after authentication and appends it to later
 * query strings.
 */
package com.renmenex.blob.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmenex.blob.callbacks.JsonResponseListener;

import org.json.JSONObject;

public class ApiRequest extends JsonObjectRequest
{
	private static Response.ErrorListener errorListener(final JsonResponseListener listener)
	{
		return	new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					NetworkResponse response = error.networkResponse;

					// Prefer the server's response body as the error message
					if (response != null && response.data != null)
					{
						String json = new String(error.networkResponse.data);
						// The replacement keeps only the message text, so the listener gets no
						// networkResponse or status code from this error.
						error = new VolleyError(json);
					}

					// An exception thrown by the listener is caught and printed here, so it does
					// not reach Volley's delivery code.
					try
					{
						listener.onError(error);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
	}

	// Each request answers its own caller: the listener is bound per request, not shared.
	private static Response.Listener<JSONObject> responseListener(final JsonResponseListener listener)
	{
		return	response -> {
				// A null listener turns success into a no-op.
				if (listener != null)
					listener.onSuccess(response);
			};
	}


	private final JsonResponseListener listener;
	public static String authToken;

	public ApiRequest(int method, String url, JSONObject body, JsonResponseListener listener)
	{
		super(method, url, body, responseListener(listener), errorListener(listener));
		this.listener = listener;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
	{
		return super.parseNetworkResponse(response);
	}
}
