package com.renmenex.blob.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.TopPagerAdapter;
import com.renmenex.blob.callbacks.Finishable;

/**
 * Leaderboards: one tab per TopPagerAdapter page. The info item asks the shown tab to explain
 * itself (the week tab shows the time left).
 */
public class TopsActivity extends BaseActivity {

    private ViewPager viewPager;
    private TopPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.initGameData();
        if (GameSettings.darkMode) {
            setTheme(android.R.style.Theme_Holo);
        }
        applyTheme();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tops);
        updateBackground();

        viewPager = findViewById(R.id.viewpager);
        pagerAdapter = new TopPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        PagerTabStrip pagerTabStrip = findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setTextColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);
        pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(this, R.color.pager_strip_color));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tops_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            ((Finishable) pagerAdapter.getItem(viewPager.getCurrentItem())).close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
