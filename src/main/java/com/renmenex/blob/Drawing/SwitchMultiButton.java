/*
 * A horizontal tab strip built in the constructor from the android:entries text array, one
 * TextView per entry, all sharing the row's width equally. Taps go through onTabClicked, which
 * ignores them when the view is disabled or the tab is already selected. It then repaints the
 * highlight through setSelectedTab and only then notifies the listener. Calling setSelectedTab
 * from code changes the highlight without any callback.
 */
package com.renmenex.blob.Drawing;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs of which one is selected; the tab texts come from android:entries. A tap on another
 * tab selects it and tells the listener, unless the switcher is disabled.
 */
public class SwitchMultiButton extends LinearLayout {
    /**
     * Background of the selected tab; every other tab is painted transparent.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#4DA1C156");
    /**
     * Index of the highlighted tab, which starts at 0 even when no entries exist.
     */
    private int selectedTab = 0;
    private OnSwitchListener listener;

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The entries array is read straight from the attribute set as a resource id. A missing
        // attribute or null attrs gives 0 and a strip with no tabs.
        int entries = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
        if (entries != 0) {
            for (CharSequence text : context.getResources().getTextArray(entries)) {
                TextView tab = new TextView(context);
                tab.setText(text);
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(0, 16, 0, 16);
                // The count is taken before addView, so it equals the index this tab will have:
                // the first tab gets 0, the second 1.
                final int position = getChildCount();
                tab.setOnClickListener(v -> onTabClicked(position));
                // A width of 0 with weight 1 gives each tab an equal share; three tabs take a
                // third each.
                addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        setSelectedTab(0);
    }

    private void onTabClicked(int position) {
        // Returning here means the listener fires only for a real change made by a tap on an
        // enabled strip.
        if (!isEnabled() || position == selectedTab) return;
        setSelectedTab(position);
        if (listener != null)
            listener.onSwitch(position, ((TextView) getChildAt(position)).getText().toString());
    }

    /**
     * The position is not range-checked; an index past the last tab leaves every tab transparent.
     */
    public void setSelectedTab(int position) {
        selectedTab = position;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setBackgroundColor(i == position ? SELECTED_COLOR : Color.TRANSPARENT);
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The half alpha is only the visible sign; taps are blocked by the isEnabled check in
        // onTabClicked.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
