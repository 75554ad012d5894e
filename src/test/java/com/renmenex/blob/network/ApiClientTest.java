/*
 * Tests ServerApi and ApiClient against the standin API server. logIn authenticates with an id
 * made fresh by nanoTime, then waits until the login flag and a player level arrive. The tests
 * check that a POST carries the token and that its answer updates AppController, that two
 * overlapping POSTs each reach their own callback, and how ModelParser reads dates and items.
 * NetworkJobsTest reuses await.
 */
package com.renmenex.blob.network;

import com.android.volley.Request;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.LoginType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.StandIns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, about 5 s. Unlike the other awaits it never fails on a
        // timeout, so callers assert afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle delivers a response that arrived during the final sleep.
        shadowOf(getMainLooper()).idle();
    }

    @Before
    public void logIn() throws Exception {
        StandIns.start();
        ApiRequest.authToken = null;
        AppController.isLoggedIn = false;
        // The stand-in refuses a POST without api_ver, pl and a crc over the sorted parameters.
        ServerApi.authenticate("fb-" + System.nanoTime(), LoginType.FB);
        await(() -> AppController.isLoggedIn);
        assertTrue(AppController.isLoggedIn);
        await(() -> AppController.playerData.getLevel() > 0);
    }

    @Test
    public void postCarriesTokenAndUserUpdatesParse() throws Exception {
        // The token goes with the POST: the server spends this user's coins.
        assertEquals(500, AppController.playerData.getXp());
        // An array, so the lambda can set the flag.
        boolean[] done = {false};
        ServerApi.buyItem(2001, msg -> done[0] = true);
        await(() -> done[0] && AppController.playerData.getXp() == 400 && AppController.skinsById.containsKey(2001));
        // Both the server's coin count for this token and the client's getXp must fall from 500 to
        // 400.
        assertEquals(400, ApiServer.coinsOf(ApiRequest.authToken));
        assertEquals(400, AppController.playerData.getXp());
        assertEquals(1, AppController.boosters.size());
        assertTrue(AppController.skinsById.get(2001).owned);
    }

    @Test
    public void overlappingPostsAnswerTheirOwnCallers() throws Exception {
        List<JSONObject> first = new ArrayList<>();
        List<JSONObject> second = new ArrayList<>();
        TreeMap<String, String> skin = new TreeMap<>();
        skin.put("item_id", "215");
        TreeMap<String, String> freeCoins = new TreeMap<>();
        freeCoins.put("item_id", "3001");
        ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/users/buyItem", skin, first::add);
        ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/users/buyItem", freeCoins, second::add);
        await(() -> first.size() + second.size() >= 2);
        // Exactly one answer per list shows the responses were neither swapped nor doubled between
        // the callers.
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        assertTrue(first.get(0).has("error"));
        assertTrue(second.get(0).has("reward_value"));
    }

    @Test
    public void serverDatesAreGmtPlus3() throws Exception {
        // A server time three hours ahead of UTC must parse to midnight UTC, i.e. a fixed +3 zone.
        assertEquals(Date.from(Instant.parse("2021-06-01T00:00:00Z")), ModelParser.parseDate("2021-06-01 03:00:00"));
        // An item without an owned field must parse as not owned.
        assertFalse(ModelParser.parseItem(new JSONObject("{\"id\":2001,\"type_id\":2}")).owned);
    }
}
