/*
 * Holds the static skin data that SkinBitmapCache reads: sets of character, locked, hidden and
 * celebrity names, the ordered free skin list, and an id-keyed skin registry. The registry also
 * receives seasonal and size-based entries. Each collection is filled once by an initializer block
 * when the interface is first used. skinRegistry starts with the fixed entries below and gains the
 * free, seasonal and size skins only when the SkinBitmapCache constructor runs. Code that reads it
 * before getInstance therefore sees only the fixed part. skinsByName and skinsById start empty.
 */
package com.renmenex.blob.Other;

import com.badlogic.gdx.utils.IntMap;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.ItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

/**
 * Every field of an interface is implicitly public, static and final. final fixes only the
 * reference, so these sets, lists and maps stay mutable, and the SkinBitmapCache constructor
 * relies on that when it writes into skinRegistry.
 */
public interface SkinConfig {

    //Names of the default character skins
    HashSet<String> characterPrefixes = new HashSet<String>() {{
        // Each new HashSet<String>() {{ ... }} makes an anonymous subclass whose instance
        // initializer runs the adds. isCharacter tests these six strings by exact match only.
        add("pika");
        add("bulba");
        add("squi");
        add("char");
        add("blob");
        add("blobio");
    }};

    //Registered unlockable skins
    HashSet<String> lockedSkins = new HashSet<String>() {{
        // The only locked name. Its flag lives under the preference key "unlock_1cat". A name
        // added here reads as locked until unlock is called for it, and a name removed here reads
        // as unlocked regardless of any stored flag.
        add("1cat");
    }};

    //Celebrity skin names
    HashSet<String> celebrityNames = new HashSet<String>() {{
        // All entries are lowercase, and one holds a space and a hyphen, so a lookup must use that
        // exact spelling.
        add("berlusconi");
        add("blatter");
        add("boris");
        add("bush");
        add("cameron");
        add("chavez");
        add("clinton");
        add("dilma");
        add("fidel");
        add("hillary");
        add("hollande");
        add("kim jong-un");
        add("merkel");
        add("obama");
        add("palin");
        add("putin");
        add("queen");
        add("trump");
        add("tsipras");
        add("jobs");
    }};

    /**
     * Position defines the id. The SkinBitmapCache constructor registers entry i under id i, so
     * "apple" is 0 and "army" is 4. Inserting or reordering entries renumbers every later one. A
     * sixth entry would meet the first sizeNames key, 5.
     */
    ArrayList<String> freeSkinNames = new ArrayList<String>() {{
        add("apple");
        add("appleface");
        add("astronaut");
        add("banana");
        add("army");
    }};

    //Special skins
    String[] packNames = {"p1", "p2", "p3"};

    /**
     * mcNames holds two strings and packNames three; both arrays are copied into hiddenNames
     * below.
     */
    String[] mcNames = {"mc", "mc_active"};

    //Reserved names: virus skins plus the pack and mc names
    HashSet<String> hiddenNames = new HashSet<String>() {{
        // packNames and mcNames are declared above, so they are already set when this initializer
        // runs. If hiddenNames were moved above them, it would see null and throw. The set ends
        // with seven strings.
        add("_virus");
        add("_virus_booster");
        addAll(Arrays.asList(packNames));
        addAll(Arrays.asList(mcNames));
    }};

    //Skin items by id
    IntMap<ShopItem> skinRegistry = new IntMap<ShopItem>() {{
        // Ids here run from 209 to 479 with gaps. They stay apart from the other ids
        // SkinBitmapCache feeds into this same registry: 0 to 4 for free skins, 5 to 125 from
        // sizeNames, and 801 to 1830 for seasonal skins. A new id should stay clear of all of
        // these ranges.
        MapUtil.putItem(this, (new ShopItem(209, "frenchfries")));
        // Each line passes this, the IntMap under construction, to MapUtil.putItem. IntMap uses
        // primitive int keys. The block runs once at interface initialization, before the
        // constructor adds the free, seasonal and size ids.
        MapUtil.putItem(this, (new ShopItem(212, "monster")));
        // Ids rise but skip values: 209 is followed by 212, 215 and 216, so 210, 211, 213 and 214
        // are unused.
        MapUtil.putItem(this, (new ShopItem(215, "mummy")));
        MapUtil.putItem(this, (new ShopItem(216, "badger")));
        MapUtil.putItem(this, (new ShopItem(217, "viper")));
        MapUtil.putItem(this, (new ShopItem(218, "spacehunter")));
        MapUtil.putItem(this, (new ShopItem(220, "chupacabra")));
        MapUtil.putItem(this, (new ShopItem(222, "foxx")));
        MapUtil.putItem(this, (new ShopItem(223, "jellyface")));
        MapUtil.putItem(this, (new ShopItem(224, "werewolf")));
        MapUtil.putItem(this, (new ShopItem(226, "maple")));
        MapUtil.putItem(this, (new ShopItem(227, "tigerpattern")));
        // "sly" also appears at sizeNames key 48, so one name ends up under two ids, 228 and 48.
        MapUtil.putItem(this, (new ShopItem(228, "sly")));
        MapUtil.putItem(this, (new ShopItem(229, "scarecrow")));
        MapUtil.putItem(this, (new ShopItem(230, "sunbath")));
        MapUtil.putItem(this, (new ShopItem(231, "evil")));
        MapUtil.putItem(this, (new ShopItem(232, "faun")));
        MapUtil.putItem(this, (new ShopItem(233, "cactus")));
        MapUtil.putItem(this, (new ShopItem(235, "doge")));
        MapUtil.putItem(this, (new ShopItem(237, "skull_pirate")));
        MapUtil.putItem(this, (new ShopItem(238, "acorn")));
        MapUtil.putItem(this, (new ShopItem(240, "zombie")));
        MapUtil.putItem(this, (new ShopItem(241, "starfish")));
        MapUtil.putItem(this, (new ShopItem(242, "blueberry")));
        MapUtil.putItem(this, (new ShopItem(243, "nuclearr")));
        MapUtil.putItem(this, (new ShopItem(244, "phantom")));
        MapUtil.putItem(this, (new ShopItem(246, "jellyblob")));
        MapUtil.putItem(this, (new ShopItem(248, "joker")));
        MapUtil.putItem(this, (new ShopItem(249, "ufo")));
        MapUtil.putItem(this, (new ShopItem(250, "carrot")));
        MapUtil.putItem(this, (new ShopItem(251, "rocket")));
        MapUtil.putItem(this, (new ShopItem(252, "diver")));
        MapUtil.putItem(this, (new ShopItem(253, "juicecan")));
        MapUtil.putItem(this, (new ShopItem(254, "watermelon")));
        MapUtil.putItem(this, (new ShopItem(256, "greenman")));
        MapUtil.putItem(this, (new ShopItem(259, "frog_fighter")));
        // "bullking" is also the name at sizeNames key 43, so the registry holds it under ids 262
        // and 43. A lookup by name alone cannot tell the two apart.
        MapUtil.putItem(this, (new ShopItem(262, "bullking")));
        MapUtil.putItem(this, (new ShopItem(263, "neila")));
        MapUtil.putItem(this, (new ShopItem(264, "alienx")));
        // Trailing underscores make distinct strings. "wolff_" here and "wolff" at sizeNames key
        // 62 are separate names.
        MapUtil.putItem(this, (new ShopItem(265, "wolff_")));
        MapUtil.putItem(this, (new ShopItem(266, "bbear")));
        MapUtil.putItem(this, (new ShopItem(268, "aprilfool")));
        // "snowman" is a different string from the seasonal "ny_snowman" and "ny_snowman_". All
        // three get their own ids: 270, 822/1822 and 830/1830.
        MapUtil.putItem(this, (new ShopItem(270, "snowman")));
        MapUtil.putItem(this, (new ShopItem(272, "halloween")));
        MapUtil.putItem(this, (new ShopItem(273, "eye")));
        MapUtil.putItem(this, (new ShopItem(274, "angerball")));
        MapUtil.putItem(this, (new ShopItem(276, "hamburguer")));
        MapUtil.putItem(this, (new ShopItem(277, "fallen")));
        MapUtil.putItem(this, (new ShopItem(278, "cia")));
        MapUtil.putItem(this, (new ShopItem(280, "smileface")));
        MapUtil.putItem(this, (new ShopItem(283, "squirrel")));
        MapUtil.putItem(this, (new ShopItem(284, "spacewolf")));
        MapUtil.putItem(this, (new ShopItem(285, "comet")));
        MapUtil.putItem(this, (new ShopItem(288, "cake")));
        MapUtil.putItem(this, (new ShopItem(289, "boar")));
        MapUtil.putItem(this, (new ShopItem(290, "evileye")));
        MapUtil.putItem(this, (new ShopItem(293, "neon_bug")));
        MapUtil.putItem(this, (new ShopItem(294, "crazy")));
        MapUtil.putItem(this, (new ShopItem(295, "zombie_dog")));
        MapUtil.putItem(this, (new ShopItem(297, "power_fighter")));
        MapUtil.putItem(this, (new ShopItem(298, "frankenstein")));
        MapUtil.putItem(this, (new ShopItem(299, "nurse")));
        MapUtil.putItem(this, (new ShopItem(300, "walking_hand")));
        MapUtil.putItem(this, (new ShopItem(301, "tiny_jack")));
        MapUtil.putItem(this, (new ShopItem(302, "archer")));
        MapUtil.putItem(this, (new ShopItem(303, "red_beard")));
        MapUtil.putItem(this, (new ShopItem(304, "dr_cosmos")));
        MapUtil.putItem(this, (new ShopItem(305, "reptilian")));
        MapUtil.putItem(this, (new ShopItem(306, "elf_helper")));
        MapUtil.putItem(this, (new ShopItem(307, "pretty_fighter")));
        MapUtil.putItem(this, (new ShopItem(308, "burnman")));
        MapUtil.putItem(this, (new ShopItem(309, "fighter")));
        MapUtil.putItem(this, (new ShopItem(310, "hulk")));
        MapUtil.putItem(this, (new ShopItem(311, "icefish")));
        MapUtil.putItem(this, (new ShopItem(312, "skull")));
        MapUtil.putItem(this, (new ShopItem(313, "sock")));
        MapUtil.putItem(this, (new ShopItem(314, "tangi")));
        MapUtil.putItem(this, (new ShopItem(315, "trollface")));
        MapUtil.putItem(this, (new ShopItem(316, "wudu")));
        MapUtil.putItem(this, (new ShopItem(317, "potent")));
        MapUtil.putItem(this, (new ShopItem(318, "franky")));
        MapUtil.putItem(this, (new ShopItem(319, "sad_cat")));
        MapUtil.putItem(this, (new ShopItem(320, "dr_static")));
        MapUtil.putItem(this, (new ShopItem(321, "cyber_guard")));
        MapUtil.putItem(this, (new ShopItem(322, "steam_freak")));
        MapUtil.putItem(this, (new ShopItem(323, "tor")));
        // "werewolf_" here and "werewolf" at 224 differ only by the trailing underscore, and
        // exact-string lookups treat them as two skins.
        MapUtil.putItem(this, (new ShopItem(324, "werewolf_")));
        MapUtil.putItem(this, (new ShopItem(325, "anubis")));
        MapUtil.putItem(this, (new ShopItem(326, "banshee")));
        MapUtil.putItem(this, (new ShopItem(327, "psycho")));
        MapUtil.putItem(this, (new ShopItem(328, "skull_samurai")));
        MapUtil.putItem(this, (new ShopItem(329, "giant_human")));
        MapUtil.putItem(this, (new ShopItem(330, "devil")));
        MapUtil.putItem(this, (new ShopItem(331, "mummy_king")));
        MapUtil.putItem(this, (new ShopItem(332, "night_hunter")));
        MapUtil.putItem(this, (new ShopItem(333, "moon_ship")));
        MapUtil.putItem(this, (new ShopItem(334, "gaunt")));
        MapUtil.putItem(this, (new ShopItem(335, "miasma")));
        MapUtil.putItem(this, (new ShopItem(336, "scythe")));
        MapUtil.putItem(this, (new ShopItem(337, "white_owl")));
        MapUtil.putItem(this, (new ShopItem(338, "green_dragon")));
        MapUtil.putItem(this, (new ShopItem(339, "cookie_man")));
        MapUtil.putItem(this, (new ShopItem(340, "insectoid")));
        MapUtil.putItem(this, (new ShopItem(341, "king_of_lions")));
        // Distinct from "viper" at 217 only by the underscore.
        MapUtil.putItem(this, (new ShopItem(342, "viper_")));
        MapUtil.putItem(this, (new ShopItem(343, "wicked_clown")));
        MapUtil.putItem(this, (new ShopItem(344, "burly_man")));
        MapUtil.putItem(this, (new ShopItem(345, "hungry_shark")));
        MapUtil.putItem(this, (new ShopItem(346, "mustang")));
        MapUtil.putItem(this, (new ShopItem(347, "blue_raptor")));
        MapUtil.putItem(this, (new ShopItem(348, "basketball")));
        MapUtil.putItem(this, (new ShopItem(349, "cool_duck")));
        MapUtil.putItem(this, (new ShopItem(350, "dead_smile")));
        MapUtil.putItem(this, (new ShopItem(351, "flying_cork")));
        MapUtil.putItem(this, (new ShopItem(352, "mechatron")));
        MapUtil.putItem(this, (new ShopItem(353, "mega_power")));
        MapUtil.putItem(this, (new ShopItem(355, "sausage")));
        MapUtil.putItem(this, (new ShopItem(356, "toxic")));
        MapUtil.putItem(this, (new ShopItem(357, "toco")));
        MapUtil.putItem(this, (new ShopItem(358, "eagle")));
        MapUtil.putItem(this, (new ShopItem(359, "monkey")));
        MapUtil.putItem(this, (new ShopItem(360, "uganda")));
        MapUtil.putItem(this, (new ShopItem(361, "alone")));
        MapUtil.putItem(this, (new ShopItem(362, "capricorn")));
        MapUtil.putItem(this, (new ShopItem(363, "cave_troll")));
        MapUtil.putItem(this, (new ShopItem(364, "ch_sym")));
        MapUtil.putItem(this, (new ShopItem(365, "coil")));
        MapUtil.putItem(this, (new ShopItem(366, "crazy_eye")));
        // "dragon_" here and "dragon" at sizeNames key 87 differ only by the underscore.
        MapUtil.putItem(this, (new ShopItem(367, "dragon_")));
        MapUtil.putItem(this, (new ShopItem(368, "droid")));
        MapUtil.putItem(this, (new ShopItem(370, "nice_doggy")));
        MapUtil.putItem(this, (new ShopItem(371, "pinhata")));
        MapUtil.putItem(this, (new ShopItem(372, "rage")));
        MapUtil.putItem(this, (new ShopItem(373, "shrieker")));
        MapUtil.putItem(this, (new ShopItem(374, "soul_hunter")));
        MapUtil.putItem(this, (new ShopItem(375, "wacky_egg")));
        MapUtil.putItem(this, (new ShopItem(376, "walrus_art")));
        MapUtil.putItem(this, (new ShopItem(377, "bull_")));
        MapUtil.putItem(this, (new ShopItem(378, "awolf")));
        MapUtil.putItem(this, (new ShopItem(379, "hornet")));
        MapUtil.putItem(this, (new ShopItem(380, "jelly_bear")));
        MapUtil.putItem(this, (new ShopItem(381, "rowdy_shroom")));
        MapUtil.putItem(this, (new ShopItem(382, "silly_griffin")));
        MapUtil.putItem(this, (new ShopItem(383, "sorceress")));
        MapUtil.putItem(this, (new ShopItem(385, "tea_time")));
        MapUtil.putItem(this, (new ShopItem(386, "troldir")));
        MapUtil.putItem(this, (new ShopItem(387, "wolf_s")));
        MapUtil.putItem(this, (new ShopItem(388, "bird_mask")));
        MapUtil.putItem(this, (new ShopItem(389, "geisha")));
        MapUtil.putItem(this, (new ShopItem(390, "king_lux")));
        MapUtil.putItem(this, (new ShopItem(391, "mask")));
        MapUtil.putItem(this, (new ShopItem(392, "nightmare")));
        MapUtil.putItem(this, (new ShopItem(393, "squirto")));
        MapUtil.putItem(this, (new ShopItem(394, "metal_ghoul")));
        MapUtil.putItem(this, (new ShopItem(395, "chip_cookie")));
        MapUtil.putItem(this, (new ShopItem(396, "chirpy_raptor")));
        MapUtil.putItem(this, (new ShopItem(397, "kraken_child")));
        MapUtil.putItem(this, (new ShopItem(398, "orc_warrior")));
        MapUtil.putItem(this, (new ShopItem(399, "spike_flower")));
        MapUtil.putItem(this, (new ShopItem(401, "crazy_tree")));
        MapUtil.putItem(this, (new ShopItem(402, "elven_noble")));
        MapUtil.putItem(this, (new ShopItem(403, "eye_five")));
        MapUtil.putItem(this, (new ShopItem(404, "roller_bot")));
        MapUtil.putItem(this, (new ShopItem(405, "sonic_boom")));
        MapUtil.putItem(this, (new ShopItem(406, "zombie_party")));
        MapUtil.putItem(this, (new ShopItem(407, "bitter")));
        MapUtil.putItem(this, (new ShopItem(408, "forest_spirit")));
        MapUtil.putItem(this, (new ShopItem(409, "happy_cat")));
        MapUtil.putItem(this, (new ShopItem(410, "idea")));
        MapUtil.putItem(this, (new ShopItem(412, "mad_muffin")));
        MapUtil.putItem(this, (new ShopItem(413, "necktie_cat")));
        MapUtil.putItem(this, (new ShopItem(414, "pepe_loco")));
        MapUtil.putItem(this, (new ShopItem(416, "surfin_bird")));
        MapUtil.putItem(this, (new ShopItem(417, "blue_wolf")));
        MapUtil.putItem(this, (new ShopItem(418, "cool_lion")));
        MapUtil.putItem(this, (new ShopItem(419, "ghost_child")));
        MapUtil.putItem(this, (new ShopItem(420, "steamworld")));
        MapUtil.putItem(this, (new ShopItem(421, "bat_ball")));
        MapUtil.putItem(this, (new ShopItem(422, "capn_joe")));
        MapUtil.putItem(this, (new ShopItem(423, "eagle_alien")));
        MapUtil.putItem(this, (new ShopItem(424, "fire_face")));
        MapUtil.putItem(this, (new ShopItem(425, "giant_skull")));
        MapUtil.putItem(this, (new ShopItem(426, "grumpy_frog")));
        MapUtil.putItem(this, (new ShopItem(427, "magician_hat")));
        MapUtil.putItem(this, (new ShopItem(429, "ringmaster")));
        MapUtil.putItem(this, (new ShopItem(430, "another_dragon")));
        MapUtil.putItem(this, (new ShopItem(431, "deadly_piranha")));
        MapUtil.putItem(this, (new ShopItem(432, "dragon_eye")));
        MapUtil.putItem(this, (new ShopItem(433, "graffiti")));
        MapUtil.putItem(this, (new ShopItem(434, "kitty_paint")));
        MapUtil.putItem(this, (new ShopItem(435, "mecha_destroyer")));
        MapUtil.putItem(this, (new ShopItem(436, "sliced")));
        MapUtil.putItem(this, (new ShopItem(437, "techno_ninja")));
        MapUtil.putItem(this, (new ShopItem(438, "wacky_hyena")));
        MapUtil.putItem(this, (new ShopItem(439, "abyss_monster")));
        MapUtil.putItem(this, (new ShopItem(440, "bewitched")));
        MapUtil.putItem(this, (new ShopItem(441, "cool_android")));
        // Separate from "cool_lion" at 418; only the underscore tells them apart.
        MapUtil.putItem(this, (new ShopItem(442, "cool_lion_")));
        MapUtil.putItem(this, (new ShopItem(443, "croco")));
        MapUtil.putItem(this, (new ShopItem(444, "cyber_monk")));
        MapUtil.putItem(this, (new ShopItem(445, "cyber_psychic")));
        MapUtil.putItem(this, (new ShopItem(446, "cyber_punk")));
        MapUtil.putItem(this, (new ShopItem(447, "death_mouse")));
        MapUtil.putItem(this, (new ShopItem(448, "electronic_girl")));
        MapUtil.putItem(this, (new ShopItem(449, "guardian")));
        MapUtil.putItem(this, (new ShopItem(450, "guinea_pig")));
        MapUtil.putItem(this, (new ShopItem(451, "killer_mask")));
        MapUtil.putItem(this, (new ShopItem(452, "mad_jawz")));
        MapUtil.putItem(this, (new ShopItem(453, "monday_worker")));
        MapUtil.putItem(this, (new ShopItem(454, "mops")));
        MapUtil.putItem(this, (new ShopItem(455, "mutant_herb")));
        MapUtil.putItem(this, (new ShopItem(456, "neptunus_spider")));
        MapUtil.putItem(this, (new ShopItem(457, "steam_diver")));
        // "beast" without the underscore is sizeNames key 88.
        MapUtil.putItem(this, (new ShopItem(458, "beast_")));
        MapUtil.putItem(this, (new ShopItem(459, "vamp")));
        MapUtil.putItem(this, (new ShopItem(460, "sad_cookie")));
        MapUtil.putItem(this, (new ShopItem(461, "astral_deer")));
        MapUtil.putItem(this, (new ShopItem(462, "bionic_ram")));
        MapUtil.putItem(this, (new ShopItem(463, "cat_burglar")));
        MapUtil.putItem(this, (new ShopItem(464, "cosmic_horse")));
        MapUtil.putItem(this, (new ShopItem(465, "cybernaut")));
        MapUtil.putItem(this, (new ShopItem(466, "fox_mask")));
        MapUtil.putItem(this, (new ShopItem(467, "guard_dog")));
        MapUtil.putItem(this, (new ShopItem(468, "love_cat")));
        MapUtil.putItem(this, (new ShopItem(469, "mr_goose")));
        MapUtil.putItem(this, (new ShopItem(470, "nutcracker")));
        MapUtil.putItem(this, (new ShopItem(471, "voracious")));
        MapUtil.putItem(this, (new ShopItem(472, "wide_eye")));
        MapUtil.putItem(this, (new ShopItem(473, "jackal")));
        MapUtil.putItem(this, (new ShopItem(474, "baby_trex")));
        MapUtil.putItem(this, (new ShopItem(475, "garold")));
        MapUtil.putItem(this, (new ShopItem(476, "gipno")));
        MapUtil.putItem(this, (new ShopItem(477, "lama")));
        MapUtil.putItem(this, (new ShopItem(478, "pls_feed")));
        // Highest id in this block. No list in this interface uses ids 480 to 800 or 126 to 208,
        // so those ranges are open.
        MapUtil.putItem(this, (new ShopItem(479, "pro_blober")));
    }};

    //Seasonal skins, each registered under two ids
    ArrayList<ShopItem> seasonalSkins = new ArrayList<ShopItem>() {{

        // Each skin appears twice, at id n and at n + 1000. "hangry_pumpkin" is under both 801 and
        // 1801, and both items carry the same name.
        add(new ShopItem(801, "hangry_pumpkin"));
        add(new ShopItem(1801, "hangry_pumpkin"));
        add(new ShopItem(802, "hdevil"));
        add(new ShopItem(1802, "hdevil"));
        add(new ShopItem(803, "hbeast"));
        add(new ShopItem(1803, "hbeast"));
        add(new ShopItem(804, "hwolf"));
        add(new ShopItem(1804, "hwolf"));
        add(new ShopItem(805, "hangry_wolf"));
        add(new ShopItem(1805, "hangry_wolf"));
        add(new ShopItem(806, "hragnarog"));
        add(new ShopItem(1806, "hragnarog"));

        // The first block ends at 806 and this one starts at 821, leaving 807 to 820 and 1807 to
        // 1820 unused.
        add(new ShopItem(821, "ny_champ"));
        add(new ShopItem(1821, "ny_champ"));
        add(new ShopItem(822, "ny_snowman"));
        add(new ShopItem(1822, "ny_snowman"));
        add(new ShopItem(823, "ny_cool_santa"));
        add(new ShopItem(1823, "ny_cool_santa"));
        add(new ShopItem(824, "ny_grinch"));
        add(new ShopItem(1824, "ny_grinch"));
        add(new ShopItem(825, "ny_yeti"));
        add(new ShopItem(1825, "ny_yeti"));
        add(new ShopItem(826, "ny_santa_hat"));
        add(new ShopItem(1826, "ny_santa_hat"));
        add(new ShopItem(827, "ny_deer"));
        add(new ShopItem(1827, "ny_deer"));
        add(new ShopItem(828, "ny_elf"));
        add(new ShopItem(1828, "ny_elf"));
        add(new ShopItem(829, "ny_santa"));
        add(new ShopItem(1829, "ny_santa"));
        // "ny_snowman_" and "ny_snowman" at 822 are separate names despite the shared stem.
        add(new ShopItem(830, "ny_snowman_"));
        add(new ShopItem(1830, "ny_snowman_"));

        // Reverses this list in place after all adds; this is the anonymous ArrayList being built.
        // The registry contents do not change, because every id is distinct. Any walk over
        // seasonalSkins now starts with 1830 "ny_snowman_" and ends with 801 "hangry_pumpkin".
        Collections.reverse(this);

    }};

    TreeMap<Integer, String> sizeNames = new TreeMap<Integer, String>() {
        {
            // Putting an existing key again silently replaces its name, so keys must be unique
            // across both blocks; as written the blocks share none.
            put(5, "fly");
            // Keys become the ShopItem ids. TreeMap keeps them sorted, so the constructor's
            // entrySet loop visits 5, 7, 9, 10, 12 and so on in ascending order, however the two
            // blocks interleave their puts.
            put(10, "spider");
            put(15, "wasp");
            put(20, "lizard");
            put(25, "bat");
            put(35, "fox");
            put(50, "sheep");
            put(55, "bear");
            put(60, "cougar");
            put(65, "panther");
            put(80, "shark");
            put(85, "mammoth");
            put(90, "raptor");
            put(95, "basilisk");
            put(100, "kraken");

            // The first block uses only multiples of five up to 100. This block adds the other
            // keys, plus 45 and the keys above 100 up to 125.
            put(7, "fish");
            put(9, "amber");
            put(12, "small_chick");
            put(13, "carp");
            put(14, "lobster");
            put(17, "chick");
            put(18, "sea_turtle");
            put(19, "octopus");
            put(21, "rabbit");
            put(22, "pug");
            put(23, "mouse");
            put(24, "birdie");
            put(26, "owl");
            put(28, "rooster");
            put(29, "cat");
            put(31, "crow");
            put(32, "parrot");
            put(34, "chihuahua");
            put(37, "pig");
            put(38, "dog");
            put(39, "blackcat");
            put(42, "deer");
            // Same name as registry id 262.
            put(43, "bullking");
            put(45, "fury_cat");
            put(46, "penguin");
            put(47, "blueswirl");
            // Same name as registry id 228.
            put(48, "sly");
            put(49, "husky");
            put(53, "cute_panda");
            put(54, "angry_panda");
            put(56, "bear_");
            // "bear", "bear_" and "bearr" at 55, 56 and 58 are three separate names.
            put(58, "bearr");
            // Matches registry "wolff_" at 265 except for the underscore.
            put(62, "wolff");
            put(63, "spirxo");
            put(64, "angry_panda_");
            put(66, "kempo_tiger");
            put(68, "firebird");
            put(69, "wolf_");
            put(71, "yeti");
            put(72, "lion");
            put(73, "leo");
            put(76, "croc");
            put(81, "colossus");
            put(83, "behemoth");
            put(84, "trex");
            put(86, "elephant");
            put(87, "dragon");
            put(88, "beast");
            put(91, "trex_big");
            put(92, "godzilla");
            put(96, "sentinel");
            // "kraken" at 100 and "kraken_" at 101 are adjacent ids whose names differ by one
            // underscore.
            put(101, "kraken_");
            put(105, "red_fiend");
            put(110, "wendigo");
            put(115, "ice_lord");
            put(118, "medusa");
            put(120, "reaper");
            // Largest key, so the size ids end at 125, below the lowest fixed registry id, 209.
            put(125, "chill_krak");

        }
    };

    /**
     * Starts empty. loadSkinBitmap looks up the exact name passed to getBitmap here. On a miss it
     * starts no load and never calls the callback.
     */
    HashMap<String, ItemInfo> skinsByName = new HashMap<>();
    /**
     * Starts empty. Its keys are boxed Integer ids, unlike the int keys of skinRegistry.
     */
    HashMap<Integer, ItemInfo> skinsById = new HashMap<>();
}
