/*
 * Runs ServerFetchThread and the ping jobs against the standin servers. The lookup test calls
 * run() on the test thread, so each address is set before its assert without waiting. The ping
 * test lays out one TextView per region and expects PingMonitor to fill each with a time in ms,
 * while a monitor stopped at once must leave its views empty.
 */
package com.renmenex.blob.network;

import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.PingMonitor;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.ServerFetchThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import standin.StandIns;

import static com.renmenex.blob.network.ApiClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    @Before
    public void setUp() {
        StandIns.start();
    }

    @Test
    public void lobbyLookupFallsBackToTheRegionHost() {
        Handler handler = new Handler(Looper.getMainLooper());
        AppController.gameMode = GameMode.TEAMS;
        // Calling run() rather than start() does the lookup synchronously on this thread.
        new ServerFetchThread(Region.NA, handler).run();
        assertEquals("na.game.example:4401", AppController.serverAddress);
        // The lobby service knows no server for this mode: the region's host and the mode's port.
        AppController.gameMode = GameMode.FFA;
        new ServerFetchThread(Region.UNKNOWN, handler).run();
        assertEquals("eu.game.example:4301", AppController.serverAddress);
        AppController.gameMode = GameMode.UNKNOWN;
        new ServerFetchThread(Region.AS, handler).run();
        // An unknown mode is expected to give the loopback host with the same port as FFA.
        assertEquals("127.0.0.1:4301", AppController.serverAddress);
    }

    @Test
    public void regionsArePingedOnceTheServersAreKnown() throws Exception {
        // A direct ping of count 2 must report a positive time.
        assertTrue(PingRequest.forHost("eu.game.example").setCount(2).ping().timeMillis > 0);
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LinearLayout list = new LinearLayout(screen);
        screen.setContentView(list);
        Region[] regions = {Region.EU, Region.NA, Region.AS};
        for (Region ignored : regions) list.addView(new TextView(list.getContext()));
        // A monitor stopped (its dialog closed) before the server list has come never pings.
        LinearLayout closed = new LinearLayout(screen);
        screen.addContentView(closed, new LinearLayout.LayoutParams(-1, -1));
        for (Region ignored : regions) closed.addView(new TextView(screen));
        // Stopped right after it is built, before the looper is idled or any server list arrives.
        new PingMonitor(closed, regions).stop();
        PingMonitor monitor = new PingMonitor(list, regions);
        // Waits on the last row only; the loop below then requires every row to show digits
        // followed by ms.
        await(() -> ((TextView) list.getChildAt(2)).getText().toString().endsWith("ms"));
        monitor.stop();
        for (int i = 0; i < regions.length; i++) {
            assertTrue(((TextView) list.getChildAt(i)).getText().toString().matches("\\d+ms"));
        }
        // One second of real time, then an idle, gives the stopped monitor time to post a late
        // update; its third row must still be empty.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertEquals("", ((TextView) closed.getChildAt(2)).getText().toString());
    }
}
