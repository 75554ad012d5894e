/*
 * Robolectric tests of screens opened from outside the shop: the VIP dialog's preview of bundled
 * premium skins, and the animated skin preview and customize screens. Each test starts from a
 * plain host activity or an intent with extras, follows the started intent into the next screen
 * and checks its list and buttons. names reads every NamedItem2 in a list adapter so the listed
 * skins can be compared as strings.
 */
package com.renmenex.blob;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.AnimSkinCustomizeActivity;
import com.renmenex.blob.Activities.AnimSkinPreviewActivity;
import com.renmenex.blob.Models.NamedItem2;
import com.renmenex.blob.Other.DialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BorderPreviewActivityTest {

    /**
     * Every item must be a NamedItem2, or the cast throws.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((NamedItem2) adapter.getItem(i)).getName());
        return names;
    }

    @Test
    public void vipDialogOpensThePreviewOfTheBundledPremiumSkins() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The dismiss callback is empty, because only the cell click matters here.
        DialogHelper.showVipDialog(host, false, dialog -> { });
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_vip_cell).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(BorderPreviewActivity.class.getName(), started.getComponent().getClassName());

        BorderPreviewActivity preview = Robolectric.buildActivity(BorderPreviewActivity.class, started).setup().get();
        ListView skins = preview.findViewById(R.id.listView);
        List<String> listed = names(skins.getAdapter());
        // Registered skins whose picture is bundled under prem_skins, the built-in free and size skins too.
        assertTrue(listed.containsAll(List.of("frenchfries", "monster", "mummy", "apple", "fly")));

        int pos = listed.indexOf("monster");
        // Selects monster by its index in listed, which matches its adapter position.
        skins.performItemClick(skins.getAdapter().getView(pos, null, skins), pos, pos);
        ((EditText) preview.findViewById(R.id.et_nickname)).setText("Bob");
        preview.findViewById(R.id.btn_ok).performClick();
        // Idling runs whatever the OK button posted before the finishing check. With a skin and a
        // nickname chosen, the preview stays open.
        shadowOf(getMainLooper()).idle();
        assertFalse(preview.isFinishing());
    }

    @Test
    public void animatedSkinScreensRunWhenStarted() {
        // The preview is opened with the skin name and item id extras it reads.
        Intent open = new Intent().putExtra("name", "pika").putExtra("itemID", 3);
        AnimSkinPreviewActivity preview = Robolectric.buildActivity(AnimSkinPreviewActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.customize).getVisibility());
        preview.findViewById(R.id.customize).performClick();
        Intent customize = shadowOf(preview).getNextStartedActivity();
        assertEquals(AnimSkinCustomizeActivity.class.getName(), customize.getComponent().getClassName());

        AnimSkinCustomizeActivity editor = Robolectric.buildActivity(AnimSkinCustomizeActivity.class, customize).setup().get();
        // Idling lets the editor fill its list of parts before the count is read.
        shadowOf(getMainLooper()).idle();
        ListView parts = editor.findViewById(R.id.listView);
        assertTrue(parts.getAdapter().getCount() >= 3);
        editor.findViewById(R.id.btn_ok).performClick();
        assertEquals(true, editor.isFinishing());

        preview.findViewById(R.id.cancel_button).performClick();
        assertEquals(true, preview.isFinishing());
    }
}
