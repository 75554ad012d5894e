/*
 * Styles ranges of a Spannable by span type and can clear the spans it applied.
 */
package com.renmenex.blob.callbacks;

import android.text.Spannable;

public interface TextStyler {
	void applySpan(int start, int end, int type, Spannable spannable);
	void clearSpans();
}
