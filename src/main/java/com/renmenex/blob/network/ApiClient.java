/*
 * Sends JSON requests through the app's Volley queue and routes every successful response through
 * one shared error handler before the caller's callback. sendPost adds the API version, the
 * platform id and, when present, the auth token, then signs the parameters with a crc field before
 * queuing. handleApiError reacts to an error object in a response with toasts, a relations reload,
 * a sticky event, a resume of the paused host or the coin shop. The caller's callback still runs
 * afterwards with that same response.
 */
package com.renmenex.blob.network;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmenex.blob.Activities.BuyCoinsActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.ErrorCode;
import com.renmenex.blob.Models.FriendEventType;
import com.renmenex.blob.Models.Platform;
import com.renmenex.blob.callbacks.ActivityHost;
import com.renmenex.blob.callbacks.JsonResponseListener;
import com.renmenex.blob.holders.NameHolder;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.Toaster;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {


    public static void sendGet(String url, final ResponseCallback handler) {
        // The GET carries an empty JSON body. Failures are only printed, and the handler is not
        // called for them.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), response -> {
            handleApiError(response);
            if (handler != null) {
                handler.onResponse(response);
            }
        }, e -> {
            if (e == null || e.getMessage() == null) {
                return;
            }
            System.out.println(e.getMessage());
        });
        AppController.getRequestQueue().add(request);

    }

    protected static void sendPost(int method, String url, TreeMap<String, String> parameters, final ResponseCallback handler) {
        System.gc();
        // These entries are written into the caller's map, so it comes back modified.
        parameters.put("api_ver", "4.7");
        parameters.put("pl", String.valueOf(Platform.ANDROID.getId()));
        if (ApiRequest.authToken != null) {
            parameters.put("token", ApiRequest.authToken);
        }
        // Because the map is a TreeMap, the keys serialize in sorted order and the hash input is
        // stable. org.json writes slashes as \/, and the replace turns them back into / before
        // hashing.
        final JSONObject jsonParameters = new JSONObject(parameters);
        String crcString = jsonParameters.toString().replace("\\/", "/");
        // crc is added after hashing, so it is not part of its own input.
        parameters.put("crc", Analytics.hash(crcString));

        ApiRequest request = new ApiRequest(method, url, new JSONObject(parameters), new JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                System.out.println("onResponse");
                handleApiError(response);
                if (handler != null) {
                    handler.onResponse(response);
                }
            }

            @Override
            public void onError(VolleyError error) {
                System.out.println("onError:" + error.getMessage());
                // On error the handler is skipped; the user only sees the message.
                Toaster.showError(error.getMessage(), 2);
            }
        });
        // 4500 ms timeout and one retry; with a backoff multiplier of 1.0 the retry waits up to
        // 4500 + 4500 * 1.0 = 9000 ms.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(4500, 1, 1.0f));
        AppController.getRequestQueue().add(request);
    }

    private static void handleApiError(JSONObject response) {

        if (response.has("error")) {
            try {
                JSONObject errorData = response.getJSONObject("error");

                // A missing code becomes -1 and is mapped through ErrorCode.fromCode like any
                // other value.
                int errorCode = response.getJSONObject("error").optInt("code", -1);
                switch (ErrorCode.fromCode(errorCode)) {
                    case ALREADY_FRIEND_ERROR:
                        ServerApi.loadRelations(null, FriendEventType.FRIEND, null);
                        Toaster.showMessage(ErrorCode.fromCode(errorCode).getLocalizedMessage(), 2);
                        break;
                    case DEVICE_BLOCKED_ERROR:
                    case ACCOUNT_BUSY_ERROR:
                        // A sticky post keeps the event for subscribers that register later.
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new NameHolder(errorData.optString("message", "")));
                        break;
                    case REQUEST_ALREADY_SENT_ERROR:
                    case USER_NOT_FOUND:
                    case ALREADY_OWN_ITEM:
                        Toaster.showMessage(ErrorCode.fromCode(errorCode).getLocalizedMessage(), 2);
                        break;
                    case TOKEN_EXPIRED_ERROR: {
                        ActivityHost host = AppController.getPauseListener();
                        if (host != null) {
                            host.onResume2();
                        }

                    }
                    break;
                    default:
                        // When no localized text exists, the server's own message is shown, or an
                        // empty string if it sent none.
                        String error = ErrorCode.fromCode(errorCode).getLocalizedMessage();
                        if (error.isEmpty()) {
                            Toaster.showMessage(errorData.optString("message", ""), 2);
                        } else {
                            Toaster.showMessage(error, 2);
                        }
                }

                // This check runs after the switch, so a not-enough-coins error gets whatever
                // message the switch showed and also opens the coin shop. The host is cast to
                // Context to build the intent.
                if (errorCode == ErrorCode.NOT_ENOUGH_COINS.getCode()) {
                    ActivityHost activity = AppController.getPauseListener();
                    if (activity != null) {
                        activity.startActivity(new Intent((Context) activity, BuyCoinsActivity.class));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface ResponseCallback {
        void onResponse(JSONObject response);
    }
}
