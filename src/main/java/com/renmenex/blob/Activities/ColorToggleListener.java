package com.renmenex.blob.Activities;

import android.widget.CompoundButton;

import com.badlogic.gdx.graphics.Color;
import com.renmenex.blob.Other.ColorPalette;

/**
 * Switches an item of CustomColorsActivity on or off; off puts its default colour back.
 */
class ColorToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final CustomColorsActivity.ColorListAdapter adapter;
    private final CustomColorsActivity.ColorItem item;

    ColorToggleListener(CustomColorsActivity.ColorListAdapter adapter, CustomColorsActivity.ColorItem item, CustomColorsActivity.ColorListAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        item.enabled = isChecked;
        if (!isChecked) {
            item.color = new Color(ColorPalette.getDefaultColor(item.colorId));
            ColorPalette.setColor(item.colorId, item.color);
        }
        adapter.notifyDataSetChanged();
    }
}
