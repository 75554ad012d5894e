/*
 * Maps numeric API error codes to constants, each holding a string resource for its message.
 * fromCode falls back to UNKNOWN, and getLocalizedMessage resolves the resource through the
 * application context, giving an empty string for UNKNOWN.
 */
package com.renmenex.blob.Models;

import com.renmenex.blob.AppController;
import com.renmenex.blob.R;

/**
 * Error codes of the HTTP API ({"error":{"code":N,"message":...}}) with their messages. Codes the
 * client does not know give UNKNOWN, whose message is empty so the server's own message is shown.
 */
public enum ErrorCode {
    /**
     * Code -1 with resource 0; the 0 is what getLocalizedMessage treats as "no message".
     */
    UNKNOWN(-1, 0),
    USER_NOT_FOUND(1, R.string.error_user_not_found),
    TOKEN_EXPIRED_ERROR(2, R.string.error_token_expired),
    NOT_ENOUGH_COINS(3, R.string.error_not_enough_coins),
    ALREADY_OWN_ITEM(4, R.string.error_already_own_item),
    ALREADY_FRIEND_ERROR(5, R.string.error_already_friend),
    REQUEST_ALREADY_SENT_ERROR(6, R.string.error_request_already_sent),
    DEVICE_BLOCKED_ERROR(7, R.string.error_device_blocked),
    ACCOUNT_BUSY_ERROR(8, R.string.error_account_busy),
    ALREADY_PROCESSED_PURCHASED(9, R.string.error_already_processed_purchase);

    private final int code;
    private final int messageRes;

    ErrorCode(int code, int messageRes) {
        this.code = code;
        this.messageRes = messageRes;
    }

    /**
     * For example, 3 gives NOT_ENOUGH_COINS and 42 gives UNKNOWN.
     */
    public static ErrorCode fromCode(int code) {
        for (ErrorCode e : values()) {
            if (e.code == code) return e;
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    public String getLocalizedMessage() {
        // The lookup goes through the app context, so the text follows the device language.
        return messageRes == 0 ? "" : AppController.getAppContext().getString(messageRes);
    }
}
