/*
 * Names friend events with fixed numeric ids and maps each one to a localized message read through
 * the app context's string resources.
 */
package com.renmenex.blob.Models;

import android.content.Context;

import com.renmenex.blob.AppController;
import com.renmenex.blob.R;

public enum FriendEventType {
    REQUEST(0), 
    FRIEND (1),
    FOLLOWER(2);

    int id;

    FriendEventType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
    /**
     * Each of the three constants picks its own string resource, so the empty starting text is
     * always replaced.
     */
    public String getMessage(){
        Context context = AppController.getAppContext();
        String text = "";
        switch (this){
            case FRIEND:
                text = context.getString(R.string.added_new_friend);
                break;
            case REQUEST:
                text = context.getString(R.string.friend_request_successful);
                break;
            case FOLLOWER:
                text = context.getString(R.string.moved_to_declined);
                break;
        }
        return text;
    }


    @Override
    public String toString() {
        // Yields the id as text, so FOLLOWER prints "2"; use name() to get the constant's name.
        return String.valueOf(id);
    }
}
