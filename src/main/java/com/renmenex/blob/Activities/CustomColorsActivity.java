/*
 * Lists seven customisable game colours, each row with a name, a colour swatch and an on/off
 * switch, and opens an HSL colour picker dialog when a row is tapped. Each ColorItem reads its
 * enabled flag and colour from ColorPalette by a numeric id when it is created. The picker and
 * switch changes go through ColorPickListener and ColorToggleListener, which receive the item and
 * the views to update. The palette is saved when a picker dialog closes and again in onDestroy.
 */
package com.renmenex.blob.Activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.R;
import com.renmenex.blob.Other.ColorPalette;
import com.kyleduo.switchbutton.SwitchButton;
import com.madrapps.pikolo.HSLColorPicker;

import java.util.ArrayList;

public class CustomColorsActivity extends BaseActivity {

    /**
     * Fully transparent white: with MULTIPLY its zero alpha makes the swatch of a disabled row
     * invisible.
     */
    final int transparentColor = Color.parseColor("#00ffffff");
    ColorListAdapter adapter;
    private final ArrayList<ColorItem> colorItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_colors);

        // The ids 1 to 7 are passed to ColorPalette, and the order of these adds sets the row
        // order in the list.
        colorItems.add(new ColorItem(getString(R.string.background_title), 1));
        colorItems.add(new ColorItem(getString(R.string.grid_title), 2));
        colorItems.add(new ColorItem(getString(R.string.food_title), 3));
        colorItems.add(new ColorItem(getString(R.string.virus_title), 4));
        colorItems.add(new ColorItem(getString(R.string.mother_cell_title), 5));
        colorItems.add(new ColorItem(getString(R.string.eject_title), 6));
        colorItems.add(new ColorItem(getString(R.string.friend_name_title), 7));
        final ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ColorListAdapter();
        listView.setAdapter(adapter);
        // The row position is used directly as the index into colorItems, the same list the
        // adapter reads.
        listView.setOnItemClickListener((parent, view, position, id) -> showColorPicker(colorItems.get(position)));
    }

    private void showColorPicker(final ColorItem colorItem) {
        final SweetAlertDialog dialog = new SweetAlertDialog(CustomColorsActivity.this);
        View layout = getLayoutInflater().inflate(R.layout.color_picker_layout, null);
        final ImageView colorIndicator = (ImageView) layout.findViewById(R.id.iv_color_indicator);
        HSLColorPicker colorPicker = (HSLColorPicker) layout.findViewById(R.id.colorPicker);
        int color;
        // An item with no colour opens the picker at green; otherwise the libGDX colour is
        // converted to an Android ARGB int for the picker and the swatch.
        if (colorItem.color.equals(ColorPalette.NO_COLOR)) {
            color = Color.GREEN;
        } else {
            color = com.badlogic.gdx.graphics.Color.argb8888(colorItem.color);
        }
        colorPicker.setColor(color);
        colorIndicator.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // The listener gets the item and this dialog's swatch so that it can update both as the
        // selection changes.
        colorPicker.setColorSelectionListener(new ColorPickListener(this, colorItem, colorIndicator));
        dialog.setCustomView(layout);
        // Saving on every dismiss keeps picks even if the activity is never destroyed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ColorPalette.getInstance().saveCustomColors();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Saved again here, as the activity can be destroyed without a picker dialog having been
        // dismissed.
        ColorPalette.getInstance().saveCustomColors();
        super.onDestroy();
    }

    class ColorListAdapter extends BaseAdapter {

        private ColorListAdapter() {
        }

        @Override
        public int getCount() {
            return colorItems.size();
        }

        @Override
        public Object getItem(int position) {
            return colorItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // check if the view already exists
            if (convertView == null) {
                // create a new view
                h = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.listitem_custom_color, parent, false);
                h.toggle = (SwitchButton) convertView.findViewById(R.id.cb_switcher);
                h.nameView = (TextView) convertView.findViewById(R.id.name);
                h.colorIndicator = (ImageView) convertView.findViewById(R.id.iv_color_indicator);
                convertView.setTag(h);
            } else {
                // get the view holder from the recycled view
                h = (ViewHolder) convertView.getTag();
            }

            // setup the content for the row
            final ColorItem colorItem = colorItems.get(position);
            h.nameView.setText(colorItem.name);
            // Enabled rows tint the swatch with the item's colour; disabled rows use the
            // transparent colour, which hides the swatch.
            h.colorIndicator.getDrawable().setColorFilter(colorItem.enabled ? com.badlogic.gdx.graphics.Color.argb8888(colorItem.color) : transparentColor, PorterDuff.Mode.MULTIPLY);

            // The old listener is removed before setChecked, because a recycled row still carries
            // the listener of its previous item and would otherwise fire it with this row's state;
            // a new listener is attached afterwards.
            h.toggle.setOnCheckedChangeListener(null);
            h.toggle.setChecked(colorItem.enabled);
            h.toggle.setOnCheckedChangeListener(new ColorToggleListener(this, colorItem, h));
            return convertView;
        }

        class ViewHolder {
            SwitchButton toggle;
            TextView nameView;
            ImageView colorIndicator;

            private ViewHolder() {
            }
        }
    }

    /**
     * One row's state, taken from ColorPalette when it is created; colorId is the key passed to
     * ColorPalette.
     */
    class ColorItem {
        boolean enabled;
        String name;
        final int colorId;
        /**
         * A libGDX colour, converted with argb8888 wherever Android needs an int.
         */
        com.badlogic.gdx.graphics.Color color;

        public ColorItem(String name, int id) {
            enabled = ColorPalette.isCustomized(id);
            this.name = name;
            this.colorId = id;
            color = ColorPalette.getColor(id);
        }
    }
}
