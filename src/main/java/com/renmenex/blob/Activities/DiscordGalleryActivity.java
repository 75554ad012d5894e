/*
 * Shows a grid of image URLs from the server and returns the one the user taps. The "type" extra
 * picks the set: 1 loads backgrounds into three columns, and 2 loads pointers into six. ServerApi
 * receives the list the adapter reads, and its callback notifies the adapter, which also hides the
 * loading indicator. Cells are made square from the grid's measured column width.
 */
package com.renmenex.blob.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renmenex.blob.R;
import com.renmenex.blob.network.ServerApi;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DiscordGalleryActivity extends BaseActivity {

    private ArrayList<String> imageUrls;
    private int columnWidth;
    private RelativeLayout loadingIndicator;
    private GridView gridView;
    private int galleryType = 1;

    /**
     * The URL goes back as the result's data URI with RESULT_OK, for the caller's
     * onActivityResult.
     */
    private void onImageClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.setData(Uri.parse(imageUrls.get(position)));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Posted from onCreate because the column width is only known after layout. Until then
     * columnWidth is 0 and cells get zero height, so all views are rebuilt with the new width.
     */
    private void measureColumnWidth() {
        columnWidth = gridView.getColumnWidth();
        gridView.invalidateViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discord_gallery);
        // The starting intent must carry extras, since getExtras() is dereferenced directly; a
        // missing "type" reads as 0. Any value other than 1 gives six columns, and only 1 or 2
        // starts a load.
        galleryType = getIntent().getExtras().getInt("type");
        imageUrls = new ArrayList<>();
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setNumColumns(galleryType == 1 ? 3 : 6);
        gridView.setOnItemClickListener(this::onImageClick);
        gridView.post(this::measureColumnWidth);
        GalleryAdapter adapter = new GalleryAdapter();
        gridView.setAdapter(adapter);

        if (galleryType == 1) {
            // imageUrls is the same list that getCount and getItem read, so notifying the adapter
            // after the load redraws from it.
            ServerApi.loadBackgrounds(imageUrls, message -> {
                adapter.notifyDataSetChanged();
                return true;
            });
        } else if (galleryType == 2) {
            ServerApi.loadPointers(imageUrls, message -> {
                adapter.notifyDataSetChanged();
                return true;
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown on the first resume, while onCreate's load runs, and hidden by the adapter's next
        // notifyDataSetChanged.
        if (loadingIndicator == null) {
            loadingIndicator = (RelativeLayout) findViewById(R.id.update_indicator);
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    class GalleryAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public GalleryAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.listitem_discord_gallery, parent, false);
            String item = ((String) getItem(position));
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            Picasso.with(getApplicationContext())
                    .load(item)
                    .fit()
                    .into(imageView);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // The height equals the column width, giving square cells once measureColumnWidth has
            // run.
            layoutParams.height = columnWidth;
            view.setLayoutParams(layoutParams);
            return view;
        }

        /**
         * loadingIndicator must already have been found by onResume before this runs.
         */
        @Override
        public void notifyDataSetChanged() {
            loadingIndicator.setVisibility(View.GONE);
            super.notifyDataSetChanged();
        }
    }
}
