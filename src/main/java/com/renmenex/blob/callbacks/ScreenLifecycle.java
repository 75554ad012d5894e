/*
 * Three lifecycle hooks a screen implements to start, stop and release itself.
 */
package com.renmenex.blob.callbacks;

public interface ScreenLifecycle {
	void start();

	void stop();

	void release();
}
