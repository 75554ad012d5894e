package com.renmenex.blob;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmenex.blob.Activities.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandIns;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the stand-in servers on 127.0.0.1, then AppController and the launcher MenuActivity as
 * Android starts them. The screen goes to target/start.png and its texts are printed.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppController.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        // The package manager's launch intent gives the activity the same intent a launcher tap
        // would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
        // 20 rounds of 100 ms, both real and on the looper clock, so replies posted from network
        // threads are handled before the capture.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = menu.getWindow().getDecorView();
        // The bitmap takes the size the decor view got during setup; native graphics mode makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + menu.getClass().getSimpleName() + " -> " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, and empty texts
        // are not printed. Children are visited in order, depth first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
