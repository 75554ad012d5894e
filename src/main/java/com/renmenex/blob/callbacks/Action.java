/*
 * A callback that takes no arguments and returns nothing.
 */
package com.renmenex.blob.callbacks;

public interface Action {
	void run();
}
