package com.renmenex.blob.callbacks;

/**
 * Marks objects that expose a single parameterless reset operation.
 */
public interface Resettable {
	void reset();
}
