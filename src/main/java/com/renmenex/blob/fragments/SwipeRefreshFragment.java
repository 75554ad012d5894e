/*
 * Base for list screens with pull-to-refresh. Once the activity is created, it finds the
 * swiperefresh view, colors it and listens for pulls. A pull shows the spinner and calls the
 * subclass's loadData, and the subclass calls stopRefreshing when its data is in.
 */
package com.renmenex.blob.fragments;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renmenex.blob.R;

public abstract class SwipeRefreshFragment extends Fragment {

    protected SwipeRefreshLayout swipeRefresh;

    private void onRefreshRequested() {
        swipeRefresh.setRefreshing(true);
        loadData();
    }

    protected abstract void loadData();

    /**
     * Subclasses override this to also put the loaded data on screen, calling super so the spinner
     * stops.
     */
    protected void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The subclass layout must contain a SwipeRefreshLayout with id swiperefresh. It is looked
        // up here because getView only returns the view after onCreateView.
        swipeRefresh = getView().findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.pager_strip_color));
        swipeRefresh.setOnRefreshListener(() -> {
            onRefreshRequested();
        });
    }
}
