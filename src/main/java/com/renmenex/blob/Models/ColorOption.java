/*
 * Links a theme-editor row to a ColorPalette slot. The selected flag is read from
 * ColorPalette.isCustomized at construction and by refresh. reset writes the slot's default colour
 * back. showColorPicker writes every picked colour into the palette immediately and refreshes the
 * list adapter when the dialog closes. The palette holds libGDX Colors, converted to and from
 * Android's packed ARGB ints with argb8888.
 */
package com.renmenex.blob.Models;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.badlogic.gdx.graphics.Color;
import com.madrapps.pikolo.HSLColorPicker;
import com.renmenex.blob.Other.ColorPalette;
import com.renmenex.blob.R;

/**
 * One row of the theme editor: the ColorPalette slot given as type, on while it holds a custom
 * colour.
 */
public class ColorOption {
    public final String label;
    /**
     * Only a flag for the row: select sets it without touching the palette, while reset also
     * restores the colour.
     */
    public boolean selected;
    protected final int type;

    public ColorOption(String label, int type) {
        this.label = label;
        this.type = type;
        // The starting state comes from the palette, so a slot that already holds a custom colour
        // opens on.
        selected = ColorPalette.isCustomized(type);
    }

    public void select() {
        selected = true;
    }

    // Turning a row off puts its slot back to the default colour.
    public void reset() {
        selected = false;
        // The default is wrapped in a new Color before it is stored in the slot.
        ColorPalette.setColor(type, new Color(ColorPalette.getDefaultColor(type)));
    }

    /**
     * Reloads the flag after the palette was changed elsewhere, for example by the picker.
     */
    public void refresh() {
        selected = ColorPalette.isCustomized(type);
    }

    public void bindView(ImageView view) {
        view.setImageResource(R.drawable.bg_circle);
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views built from the same resource.
        view.getDrawable().mutate().setColorFilter(Color.argb8888(ColorPalette.getColor(type)), PorterDuff.Mode.MULTIPLY);
    }

    public void showColorPicker(Activity activity, BaseAdapter adapter) {
        View layout = activity.getLayoutInflater().inflate(R.layout.color_picker_layout, null);
        ImageView indicator = layout.findViewById(R.id.iv_color_indicator);
        HSLColorPicker picker = layout.findViewById(R.id.colorPicker);
        Color current = ColorPalette.getColor(type);
        // A slot without a colour of its own opens the picker on green.
        int color = current.equals(ColorPalette.NO_COLOR) ? android.graphics.Color.GREEN : Color.argb8888(current);
        picker.setColor(color);
        indicator.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // Each change writes straight into the palette, so there is nothing to cancel. The last
        // colour shown stays when the dialog closes.
        picker.setColorSelectionListener(picked -> {
            Color chosen = new Color();
            // Unpacks the picker's packed ARGB int into the fresh libGDX Color.
            Color.argb8888ToColor(chosen, picked);
            ColorPalette.setColor(type, chosen);
            // The drawable was already mutated when the dialog was set up, so this tint stays on
            // the indicator.
            indicator.getDrawable().setColorFilter(picked, PorterDuff.Mode.MULTIPLY);
        });
        SweetAlertDialog dialog = new SweetAlertDialog(activity);
        dialog.setCustomView(layout);
        // On any dismissal the adapter is told to redraw, so the rows repaint with the new colour.
        dialog.setOnDismissListener(d -> adapter.notifyDataSetChanged());
        dialog.show();
    }
}
