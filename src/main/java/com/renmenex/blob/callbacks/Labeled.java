/*
 * Anything that offers a text label through getLabel.
 */
package com.renmenex.blob.callbacks;

public interface Labeled {
	String getLabel();
}
