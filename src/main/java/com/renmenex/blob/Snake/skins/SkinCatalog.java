/*
 * Shared registry of snake skins keyed by skin name, kept in key order by the TreeMap and filled
 * once by an anonymous subclass initializer when the interface is first used.
 */
package com.renmenex.blob.Snake.skins;

import java.util.TreeMap;

public interface SkinCatalog {

    TreeMap<String, SnakeSkin> skins = new TreeMap<String, SnakeSkin>() {{
        put("def", new SnakeSkin("def", 2, false));
        // Two textures used in the order 1, 2, 2, 2, giving a four-step segment cycle.
        put("bdragon", new SnakeSkin("bdragon",2, false, new int[]{0,1,1,1}));
        put("panda", new SnakeSkin("panda",2, false));
        put("owl", new SnakeSkin("owl",1, false));
        put("rhino", new SnakeSkin("rhino",1, false));
        put("giraffe", new SnakeSkin("giraffe",1, false));
        put("robo", new SnakeSkin("robo",1, false));
    }};

}
