/*
 * Receives a Volley request's JSON object on success, or its error otherwise.
 */
package com.renmenex.blob.callbacks;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface JsonResponseListener {
	void onSuccess(JSONObject response);
	void onError(VolleyError error);
}
