/*
 * Host hooks for secondary resume and pause calls and for starting activities by intent.
 */
package com.renmenex.blob.callbacks;

import android.content.Intent;

public interface ActivityHost {
	void onResume2();
	void onPause2();
	void startActivity(Intent intent);
}
