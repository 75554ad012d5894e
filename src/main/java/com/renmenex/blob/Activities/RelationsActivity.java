/*
 * Hosts a tabbed ViewPager of relation pages from FriendsPagerAdapter, kept in step with a spinner
 * in the action bar, plus a menu dialog that opens a user's profile by numeric id. The launching
 * intent's action extra sets the adapter's mode, and action 10 also disables the home button.
 * While the activity is started it receives TypeHolder events from the default EventBus. Each
 * event shows its message, then calls release on the visible page and stop on every other page,
 * while selecting a page calls start on it.
 */
package com.renmenex.blob.Activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.FriendsPagerAdapter;
import com.renmenex.blob.callbacks.ScreenLifecycle;
import com.renmenex.blob.holders.TypeHolder;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.Toaster;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RelationsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    public ViewPager viewPager;
    private FriendsPagerAdapter pagerAdapter;


    /**
     * Non-numeric input, including an empty field or a number beyond int range, ends in
     * NumberFormatException and an error toast instead of opening UserInfoActivity.
     */
    private void searchUserById(EditText etId, SweetAlertDialog sweetAlertDialog) {
        String idString = etId.getText().toString();
        try{
            int id = Integer.parseInt(idString);

            Intent intent = new Intent(this, UserInfoActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }catch (NumberFormatException ex){
            Toaster.showSimple(R.string.error);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyTheme();
        updateBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppController.initGameData();
        // The Holo theme is set before setContentView so the inflated layout picks it up in dark
        // mode.
        if (GameSettings.darkMode) {
            setTheme(android.R.style.Theme_Holo);
        }

        applyTheme();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tops);

        updateBackground();




        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle and a missing key both give action 0.
        int action = bundle != null ? bundle.getInt("action", 0) : 0;



        // Action 10 opens the clan page
        if(action == 10) {
            disableHomeButton();
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The second argument is true only for action 10.
        pagerAdapter = new FriendsPagerAdapter(getSupportFragmentManager(), action == 10);

        viewPager.setAdapter(pagerAdapter);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerTabStrip);

        if (GameSettings.darkMode){
            pagerTabStrip.setTextColor(Color.WHITE);
        } else {
            pagerTabStrip.setTextColor(Color.BLACK);
        }
        pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(this, R.color.pager_strip_color));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.relations_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.game_mode_spinner);
        Spinner spinner = (Spinner) menuItem.getActionView();
        // Each listener below passes its position straight to the other widget, so spinner entry i
        // stands for page i of the pager.
        ArrayList<String> relationTypes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.relation_types_array)));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, relationTypes);
        Analytics.styleSpinnerAdapter(spinnerAdapter, this);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);


        // Attached here because it captures the spinner, which only exists once the menu has been
        // inflated.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Mirrors the page into the spinner and then starts that page's fragment, which
                // has to implement ScreenLifecycle or the cast throws.
                spinner.setSelection(position);

                ((ScreenLifecycle) pagerAdapter.getItem(position)).start();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A spinner choice moves the pager, and the pager's own listener then mirrors the page
        // back into the spinner.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.search_user_by_id) {
            // Builds a centered, digits-only field fixed at nine ems wide as the dialog's custom
            // view; OK hands it to searchUserById.
            EditText etId = new EditText(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            etId.setHint("ID");
            etId.setGravity(Gravity.CENTER);
            params.gravity = Gravity.CENTER;
            etId.setLayoutParams(params);
            etId.setInputType(InputType.TYPE_CLASS_NUMBER);
            etId.setPadding(30,0,30,0);
            etId.setMaxEms(9);
            etId.setMinEms(9);
            SweetAlertDialog alertDialog = new SweetAlertDialog(this);
            alertDialog.setTitleText(getString(R.string.type_user_id));
            alertDialog.setCustomView(etId);
            alertDialog.setConfirmButton(R.string.ok, sweetAlertDialog -> searchUserById(etId, sweetAlertDialog));
            alertDialog.show();
            // Open enter id
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps event delivery to the started
        // period and pairs each register with one unregister.
        EventBus.getDefault().register(this);

    }
    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();

    }

    @Subscribe
    public void updateData(TypeHolder holder) {
        // Every event is shown to the user before the pages are updated.
        Toaster.showInfo(holder.type.getMessage());

        int currentItem = viewPager.getCurrentItem();

        // Each page index is visited once: the current page gets release and all others get stop,
        // so no page is started here.
        for(int i = 0; i < pagerAdapter.getCount(); i++){
            if(i == currentItem){
                ((ScreenLifecycle) pagerAdapter.getItem(currentItem)).release();
            }else{
                ((ScreenLifecycle) pagerAdapter.getItem(i)).stop();

            }
        }

    }


}
