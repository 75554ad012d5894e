/*
 * Edits the custom game theme as a list of ColorOption rows. Each row's switch calls select or
 * reset and redraws its indicator, and a tap on the row selects it if needed and opens its picker.
 * The background and direction pointer rows open image pickers and mirror their on/off state into
 * GameSettings flags. The import/export row opens a two-choice dialog, and the remaining rows use
 * the base color picker. Image picks come back through onActivityResult, and ColorPalette saves
 * the custom colors when the activity is destroyed.
 */
package com.renmenex.blob.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.BackgroundPicker;
import com.renmenex.blob.Drawing.ImageChooser;
import com.renmenex.blob.Models.ColorOption;
import com.renmenex.blob.Other.ColorPalette;
import com.renmenex.blob.Other.CustomThemeDialogs;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomThemeActivity extends BaseActivity {

    private ThemeAdapter adapter;
    /**
     * Row order on screen follows the insertion order in onCreate; adapter positions index this
     * list directly.
     */
    private final ArrayList<ColorOption> items = new ArrayList<>();
    private ImageChooser directionImageChooser;
    private BackgroundPicker backgroundPicker;
    /**
     * Multiplying by white keeps the circle's colors as drawn and replaces any filter set on that
     * drawable earlier.
     */
    final int whiteColor = Color.parseColor("#ffffff");

    /**
     * Selection and notify happen only for an unselected row; the picker opens on every tap.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ColorOption item = (ColorOption) adapter.getItem(position);
        if (!item.selected) {
            item.select();
            adapter.notifyDataSetChanged();
        }
        item.showColorPicker(this, adapter);
    }

    /**
     * Each item recomputes selected from its own source, the image rows from GameSettings. The
     * list is not redrawn here, so an adapter notify must follow.
     */
    public void refreshItems() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).refresh();
        }
    }

    /**
     * Every result reaches both pickers, after super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        backgroundPicker.onImageResult(requestCode, resultCode, data);
        directionImageChooser.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_theme);

        items.add(new BackgroundImageItem(getString(R.string.background_image), 1));
        items.add(new ColorOption(getString(R.string.background_color), 1));
        items.add(new DirectionPointerItem(getString(R.string.show_DirectionPointer), 1));
        items.add(new ColorOption(getString(R.string.grid_title), 2));
        items.add(new ColorOption(getString(R.string.food_title), 3));
        items.add(new ColorOption(getString(R.string.virus_title), 4));
        items.add(new ColorOption(getString(R.string.mother_cell_title), 5));
        items.add(new ColorOption(getString(R.string.eject_title), 6));
        items.add(new ColorOption(getString(R.string.friend_name_title), 7));
        items.add(new ColorOption(getString(R.string.direction_lines), 8));
        items.add(new ImportExportItem(getString(R.string.import_title) + "/" + getString(R.string.export_title), 8));
        
        ListView listView = (ListView) findViewById(R.id.listView);
        // The field is assigned inside this call, so onItemClick and onResume find it set.
        listView.setAdapter(adapter = new ThemeAdapter());
        listView.setOnItemClickListener(this::onItemClick);
        backgroundPicker = new BackgroundPicker(this);
        directionImageChooser = new ImageChooser(this);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy on every destroy, including one caused by a configuration
        // change.
        ColorPalette.getInstance().saveCustomColors();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows when returning from a picker screen or dialog that may have changed
        // their values.
        adapter.notifyDataSetChanged();
    }

    private class ThemeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // New views get a ViewHolder in their tag; recycled views reuse it.
            if (convertView == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.listitem_custom_theme, parent, false);
                holder.toggle = (SwitchButton) view.findViewById(R.id.cb_switcher);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.colorIndicator = (ImageView) view.findViewById(R.id.iv_color_indicator);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            final ColorOption option = items.get(position);
            holder.nameView.setText(option.label);
            option.bindView(holder.colorIndicator);

            // A recycled row still carries the previous row's listener. Clearing it first stops
            // setChecked from resetting or selecting that other option.
            holder.toggle.setOnCheckedChangeListener(null);
            holder.toggle.setChecked(option.selected);
            // INVISIBLE keeps the layout space. The else branch restores both views because a
            // recycled view may have come from the import/export row.
            if (option instanceof ImportExportItem) {
                holder.toggle.setVisibility(View.INVISIBLE);
                holder.colorIndicator.setVisibility(View.INVISIBLE);
            } else {
                holder.toggle.setVisibility(View.VISIBLE);
                holder.colorIndicator.setVisibility(View.VISIBLE);
            }
            // holder is assigned in two branches, so the lambda needs this effectively final copy.
            final ViewHolder finalHolder = holder;
            // Only this row's indicator is rebound; the adapter is not notified.
            holder.toggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (!isChecked)
                    option.reset();
                else
                    option.select();
                option.bindView(finalHolder.colorIndicator);
            });
            return view;
        }

        private class ViewHolder {
            TextView nameView;
            SwitchButton toggle;
            ImageView colorIndicator;
        }
    }

    /**
     * Row with no color: a tap offers import or export through CustomThemeDialogs, and getView
     * hides its switch and indicator.
     */
    private class ImportExportItem extends ColorOption {

        public ImportExportItem(String label, int type) {
            super(label, type);
        }

        private void onImportExportChoice(CustomThemeDialogs dialogs, BaseAdapter adapter, DialogInterface dialog, int which) {
            // which follows the label order in showColorPicker: 0 imports and 1 exports.
            switch (which) {
                case 0:
                    dialogs.showImportDialog(CustomThemeActivity.this, adapter);
                    break;
                case 1:
                    dialogs.exportTheme(CustomThemeActivity.this);
                    break;
            }
        }

        @Override
        public void showColorPicker(Activity context, BaseAdapter adapter) {
            CustomThemeDialogs dialogs = new CustomThemeDialogs();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(new String[] { getString(R.string.import_title), getString(R.string.export_title) }, (dialog, which) -> onImportExportChoice(dialogs, adapter, dialog, which));
            builder.show();
        }
    }

    /**
     * Row for the direction pointer image. Its on/off state is stored in
     * GameSettings.DepthOptions.depthEnabled.
     */
    private class DirectionPointerItem extends ColorOption {
        /**
         * The constructor reads only the flag, while refresh also needs a non-empty image path.
         * With the flag true and an empty path, the row starts selected and becomes unselected
         * after refreshItems.
         */
        public DirectionPointerItem(String label, int type) {
            super(label, type);
            selected = GameSettings.DepthOptions.depthEnabled;
        }

        /**
         * Any pending Picasso load into this recycled view is cancelled first, so it cannot land
         * on another row. A white circle is shown unless the row is selected with an image set.
         */
        @Override
        public void bindView(ImageView view) {
            Picasso.with(AppController.getAppContext()).cancelRequest(view);
            if (selected && !GameSettings.DepthOptions.depthImage.isEmpty()) {
                Picasso.with(AppController.getAppContext()).load(GameSettings.DepthOptions.depthImage).fit().into(view);
            } else {
                view.setImageResource(R.drawable.bg_circle);
                view.getDrawable().setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        @Override
        public void reset() {
            // super runs first, then the GameSettings flag follows the new state; select does the
            // same.
            super.reset();
            GameSettings.DepthOptions.depthEnabled = false;
        }

        @Override
        public void select() {
            super.select();
            GameSettings.DepthOptions.depthEnabled = true;
        }

        @Override
        public void showColorPicker(Activity context, BaseAdapter adapter) {
            // Opens the image chooser instead of a color picker; its result arrives through
            // onActivityResult.
            directionImageChooser.startImageSelection();
        }

        @Override
        public void refresh() {
            selected = GameSettings.DepthOptions.depthEnabled && !GameSettings.DepthOptions.depthImage.isEmpty();
        }
    }

    /**
     * Row for the background image. Its on/off state is stored in
     * GameSettings.BackgroundOptions.backgroundEnabled.
     */
    private class BackgroundImageItem extends ColorOption {
        /**
         * Same rules as the pointer row, using BackgroundOptions and backgroundPicker: it starts
         * from the flag alone, and refresh also needs a non-empty backgroundImage.
         */
        public BackgroundImageItem(String label, int type) {
            super(label, type);
            selected = GameSettings.BackgroundOptions.backgroundEnabled;
        }

        @Override
        public void bindView(ImageView view) {
            Picasso.with(AppController.getAppContext()).cancelRequest(view);
            if (selected && !GameSettings.BackgroundOptions.backgroundImage.isEmpty()) {
                Picasso.with(AppController.getAppContext()).load(GameSettings.BackgroundOptions.backgroundImage).fit().into(view);
            } else {
                view.setImageResource(R.drawable.bg_circle);
                view.getDrawable().setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        @Override
        public void reset() {
            super.reset();
            GameSettings.BackgroundOptions.backgroundEnabled = false;
        }

        @Override
        public void select() {
            super.select();
            GameSettings.BackgroundOptions.backgroundEnabled = true;
        }

        @Override
        public void showColorPicker(Activity context, BaseAdapter adapter) {
            // The pick returns through onActivityResult into BackgroundPicker.onImageResult.
            backgroundPicker.openPicker();
        }

        @Override
        public void refresh() {
            selected = GameSettings.BackgroundOptions.backgroundEnabled && !GameSettings.BackgroundOptions.backgroundImage.isEmpty();
        }
    }
}
