/*
 * Abstracts the host screen so other code can look up views, read its size and settings, toggle
 * loading and reach its chat panel.
 */
package com.renmenex.blob.callbacks;

import android.view.View;

import com.renmenex.blob.Drawing.ChatPanel;

public interface ActivityContext {
	<T extends View> T findViewById(int id);

	int getHeight();
	int getWidth();
	int getSkinIndex();
	void setSkinIndex(int skinIndex);

	boolean isFinishing();

	Object getSystemService(String name);

	boolean isSoundOn();

	void setLoading(boolean active);

	ChatPanel getDrawer();
}
