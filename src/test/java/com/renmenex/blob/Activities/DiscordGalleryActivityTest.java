/*
 * Checks that the gallery returns the tapped image to the custom theme screen: as the background
 * for type 1 and as the pointer image for type 2. pick opens the gallery, waits for its images and
 * returns the result intent. The test then feeds that intent to
 * CustomThemeActivity.onActivityResult.
 */
package com.renmenex.blob.Activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscordGalleryActivityTest {

    private static Intent pick(int type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscordGalleryActivity.class).putExtra("type", type);
        ActivityController<DiscordGalleryActivity> controller = Robolectric.buildActivity(DiscordGalleryActivity.class, intent).setup();
        DiscordGalleryActivity gallery = controller.get();
        GridView grid = gallery.findViewById(R.id.gridView);
        // Polls up to 50 × 100 ms, about five seconds, idling the main looper each round so loaded
        // images reach the adapter.
        for (int i = 0; i < 50 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        // Left and returned to after the images came: no load runs, so no loading indicator shows.
        controller.pause().stop().restart().resume();
        assertEquals(View.GONE, gallery.findViewById(R.id.update_indicator).getVisibility());
        // The clicked row's item string becomes the result URI, returned with RESULT_OK.
        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(grid.getAdapter().getItem(0), shadowOf(gallery).getResultIntent().getData().toString());
        return shadowOf(gallery).getResultIntent();
    }

    @Test
    public void tappedImageBecomesThemeBackgroundOrPointer() throws Exception {
        StandIns.start();
        CustomThemeActivity theme = Robolectric.buildActivity(CustomThemeActivity.class).setup().get();

        Intent background = pick(1);
        // Request code 114 routes the result to backgroundImage and 113 to depthImage. Each stores
        // the returned URI string.
        theme.onActivityResult(114, Activity.RESULT_OK, background);
        assertEquals(background.getData().toString(), GameSettings.BackgroundOptions.backgroundImage);

        Intent pointer = pick(2);
        theme.onActivityResult(113, Activity.RESULT_OK, pointer);
        assertEquals(pointer.getData().toString(), GameSettings.DepthOptions.depthImage);
    }
}
