// Stand-in for the Facebook SDK's CallbackManager: the stand-in login and share answer their callbacks directly, so
// activity results carry nothing for it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always returns false, while the SDK's manager passes the result on to its registered
            // callbacks.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
