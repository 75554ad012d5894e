/*
 * Something that can be shut down through a single close call.
 */
package com.renmenex.blob.callbacks;

public interface Finishable {
	void close();
}
