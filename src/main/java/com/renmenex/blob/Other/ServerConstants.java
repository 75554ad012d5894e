/*
 * Constants shared through an interface: the replay folder under the app's external files
 * directory, a fixed set of four known server addresses, and the store link prefix.
 */
package com.renmenex.blob.Other;

import com.renmenex.blob.AppController;

import java.util.HashSet;

public interface ServerConstants {
    /**
     * Built once when the interface initializes, so AppController's context must exist by then.
     */
    String replayDirectory = AppController.getAppContext().getExternalFilesDir(null) + "/replays/";

    private static HashSet<String> createKnownServerIps() {
        return new HashSet<String>() {
            {
                add("203.0.113.1");
                add("203.0.113.2");
                add("203.0.113.3");
                add("203.0.113.4");
            }
        };
    }

    HashSet<String> knownServerIps = createKnownServerIps();

    interface StoreLinks {
        String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";
    }
}
