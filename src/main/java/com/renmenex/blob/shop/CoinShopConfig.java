/*
 * Static coin-pack tables: coinPackIds lists the pack ids and coinPackPrices maps each id to an
 * integer price.
 */
package com.renmenex.blob.shop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class CoinShopConfig {

    public static final ArrayList<String> coinPackIds = new ArrayList<String>() {{
        add("coins_1000");
        add("coins_2500");
        add("coins_5000");
        add("coins_10000");
        add("coins_30000");

        // Reversed after filling, so the list runs from coins_30000 down to coins_1000.
        Collections.reverse(this);
    }};

    public static final HashMap<String, Integer> coinPackPrices = new HashMap<String, Integer>() {{
        put("coins_1000", 25);
        put("coins_2500", 30);
        put("coins_5000", 40);
        put("coins_10000", 60);
        put("coins_30000", 65);
    }};
}
