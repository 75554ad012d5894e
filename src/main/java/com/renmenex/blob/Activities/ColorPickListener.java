package com.renmenex.blob.Activities;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.badlogic.gdx.graphics.Color;
import com.madrapps.pikolo.listeners.OnColorSelectionListener;
import com.renmenex.blob.Other.ColorPalette;

/**
 * Puts the colour picked for an item of CustomColorsActivity into ColorPalette and turns the item
 * on.
 */
class ColorPickListener implements OnColorSelectionListener {
    private final CustomColorsActivity activity;
    private final CustomColorsActivity.ColorItem item;
    private final ImageView indicator;

    ColorPickListener(CustomColorsActivity activity, CustomColorsActivity.ColorItem item, ImageView indicator) {
        this.activity = activity;
        this.item = item;
        this.indicator = indicator;
    }

    @Override
    public void onColorSelected(int color) {
        item.color = new Color();
        Color.argb8888ToColor(item.color, color);
        item.enabled = true;
        ColorPalette.setColor(item.colorId, item.color);
        indicator.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        activity.adapter.notifyDataSetChanged();
    }
}
