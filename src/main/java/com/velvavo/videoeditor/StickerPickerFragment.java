/*
 * Shows a tabbed picker of sticker images. Six categories are laid out as pages of a ViewPager,
 * with one TabLayout tab per page. Each page is built only when the pager asks for it: its grid
 * holds the drawable ids found by looking up that category's names in the app's resources, and
 * names without a drawable are dropped. The two static tables are aligned by index, so
 * categoryIcons[i] is the icon of tab i and stickerNames[i] supplies the stickers of page i. A tap
 * on the empty area above the grid, or a call to onClose, leads to dismissPicker.
 */
package com.velvavo.videoeditor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solsavex.addtext.AddTextApplication;

import java.util.ArrayList;

import unnamed.AttrIds;
import unnamed.BasePagerAdapter;
import unnamed.DimenIds;
import unnamed.DrawableIds;
import unnamed.DrawableLoader;
import unnamed.GridSpacingDecoration;
import unnamed.ItemClickListener;
import unnamed.LayoutIds;
import unnamed.PickerCloseListener;
import unnamed.ResourceGridAdapter;
import unnamed.StickerGridAdapter;
import unnamed.StickerPickerListener;
import unnamed.ThemeAttributes;
import unnamed.ViewIds;

/**
 * Both tables are static, so every instance of the fragment and its inner adapter reads the same
 * data. The fragment also implements PickerCloseListener, so code holding it through that
 * interface can ask it to close without knowing its concrete type.
 */
public class StickerPickerFragment extends Fragment implements PickerCloseListener
{
    /* Tab icons of the sticker categories */
    public static final int[] categoryIcons = new int[]{
            DrawableIds.cat_nature,
            DrawableIds.cat_foods,
            DrawableIds.cat_activity,
            DrawableIds.cat_travel,
            DrawableIds.cat_symbols,
            DrawableIds.cat_flags
    };
    /**
     * Drawable resource names of the stickers, one array per category.
     */
    public static final String[][] stickerNames = new String[][]
            {
                    {   // Group 0: Animals & Nature
                            "dog",
                            "cat",
                            "mouse",
                            "hamster",
                            "rabbit",
                            "bear",
                            "panda_face",
                            "koala",
                            "tiger",
                            "lion_face",
                            "cow",
                            "pig",
                            "pig_nose",
                            "frog",
                            "octopus",
                            "monkey_face",
                            "see_no_evil",
                            "hear_no_evil",
                            "speak_no_evil",
                            "monkey",
                            "chicken",
                            "penguin",
                            "bird",
                            "baby_chick",
                            "hatching_chick",
                            "hatched_chick",
                            "wolf",
                            "boar",
                            "horse",
                            "unicorn",
                            "bee",
                            "bug",
                            "snail",
                            "beetle",
                            "ant",
                            "spider",
                            "scorpion",
                            "crab",
                            "snake",
                            "turtle",
                            "tropical_fish",
                            "fish",
                            "blowfish",
                            "dolphin",
                            "whale",
                            "whale2",
                            "crocodile",
                            "leopard",
                            "tiger2",
                            "water_buffalo",
                            "ox",
                            "cow2",
                            "dromedary_camel",
                            "camel",
                            "elephant",
                            "goat",
                            "ram",
                            "sheep",
                            "racehorse",
                            "pig2",
                            "rat",
                            "mouse2",
                            "rooster",
                            "turkey",
                            "dove",
                            "dog2",
                            "poodle",
                            "cat2",
                            "rabbit2",
                            "chipmunk",
                            "feet",
                            "dragon",
                            "dragon_face",
                            "cactus",
                            "christmas_tree",
                            "evergreen_tree",
                            "deciduous_tree",
                            "palm_tree",
                            "seedling",
                            "herb",
                            "shamrock",
                            "four_leaf_clover",
                            "bamboo",
                            "tanabata_tree",
                            "leaves",
                            "fallen_leaf",
                            "maple_leaf",
                            "ear_of_rice",
                            "hibiscus",
                            "sunflower",
                            "rose",
                            "tulip",
                            "blossom",
                            "cherry_blossom",
                            "bouquet",
                            "mushroom",
                            "chestnut",
                            "jack_o_lantern",
                            "shell",
                            "spider_web",
                            "earth_americas",
                            "earth_africa",
                            "earth_asia",
                            "full_moon",
                            "waning_gibbous_moon",
                            "last_quarter_moon",
                            "waning_crescent_moon",
                            "new_moon",
                            "waxing_crescent_moon",
                            "first_quarter_moon",
                            "waxing_gibbous_moon",
                            "new_moon_with_face",
                            "full_moon_with_face",
                            "first_quarter_moon_with_face",
                            "last_quarter_moon_with_face",
                            "sun_with_face",
                            "crescent_moon",
                            "star",
                            "star2",
                            "dizzy",
                            "sparkles",
                            "comet",
                            "sunny",
                            "white_sun_small_cloud",
                            "partly_sunny",
                            "white_sun_cloud",
                            "white_sun_rain_cloud",
                            "cloud",
                            "cloud_rain",
                            "thunder_cloud_rain",
                            "cloud_lightning",
                            "zap",
                            "fire",
                            "boom",
                            "snowflake",
                            "cloud_snow",
                            "snowman2",
                            "snowman",
                            "wind_blowing_face",
                            "dash",
                            "cloud_tornado",
                            "fog",
                            "umbrella2",
                            "umbrella",
                            "droplet",
                            "sweat_drops",
                            "ocean",
                            "eagle",
                            "duck",
                            "bat",
                            "shark",
                            "owl",
                            "fox",
                            "butterfly",
                            "deer",
                            "gorilla",
                            "lizard",
                            "rhino",
                            "wilted_rose",
                            "shrimp",
                            "squid",
                    },
                    {   // Group 1: Food & Drink
                            "green_apple",
                            "apple",
                            "pear",
                            "tangerine",
                            "lemon",
                            "banana",
                            "watermelon",
                            "grapes",
                            "strawberry",
                            "melon",
                            "cherries",
                            "peach",
                            "pineapple",
                            "tomato",
                            "eggplant",
                            "hot_pepper",
                            "corn",
                            "sweet_potato",
                            "honey_pot",
                            "bread",
                            "cheese",
                            "poultry_leg",
                            "meat_on_bone",
                            "fried_shrimp",
                            "cooking",
                            "hamburger",
                            "fries",
                            "hotdog",
                            "pizza",
                            "spaghetti",
                            "taco",
                            "burrito",
                            "ramen",
                            "stew",
                            "fish_cake",
                            "sushi",
                            "bento",
                            "curry",
                            "rice_ball",
                            "rice",
                            "oden",
                            "dango",
                            "shaved_ice",
                            "ice_cream",
                            "icecream",
                            "cake",
                            "birthday",
                            "custard",
                            "candy",
                            "lollipop",
                            "chocolate_bar",
                            "popcorn",
                            "doughnut",
                            "cookie",
                            "beer",
                            "beers",
                            "wine_glass",
                            "cocktail",
                            "tropical_drink",
                            "champagne",
                            "sake",
                            "tea",
                            "coffee",
                            "baby_bottle",
                            "fork_and_knife",
                            "fork_knife_plate",
                            "croissant",
                            "avocado",
                            "cucumber",
                            "bacon",
                            "potato",
                            "carrot",
                            "french_bread",
                            "salad",
                            "shallow_pan_of_food",
                            "stuffed_flatbread",
                            "champagne_glass",
                            "tumbler_glass",
                            "spoon",
                            "egg",
                            "milk",
                            "kiwi",
                            "pancakes",
                    },
                    {   // Group 2: Activities
                            "soccer",
                            "basketball",
                            "football",
                            "baseball",
                            "tennis",
                            "volleyball",
                            "rugby_football",
                            "golf",
                            "golfer",
                            "ping_pong",
                            "badminton",
                            "hockey",
                            "field_hockey",
                            "cricket",
                            "ski",
                            "skier",
                            "snowboarder",
                            "ice_skate",
                            "bow_and_arrow",
                            "fishing_pole_and_fish",
                            "rowboat",
                            "swimmer",
                            "surfer",
                            "bath",
                            "basketball_player",
                            "lifter",
                            "bicyclist",
                            "mountain_bicyclist",
                            "horse_racing",
                            "levitate",
                            "trophy",
                            "running_shirt_with_sash",
                            "medal",
                            "military_medal",
                            "reminder_ribbon",
                            "rosette",
                            "ticket",
                            "tickets",
                            "performing_arts",
                            "art",
                            "circus_tent",
                            "microphone",
                            "headphones",
                            "musical_score",
                            "musical_keyboard",
                            "saxophone",
                            "trumpet",
                            "guitar",
                            "violin",
                            "clapper",
                            "video_game",
                            "space_invader",
                            "dart",
                            "game_die",
                            "slot_machine",
                            "bowling",
                            "rowboat_tone1",
                            "rowboat_tone2",
                            "rowboat_tone3",
                            "rowboat_tone4",
                            "rowboat_tone5",
                            "swimmer_tone1",
                            "swimmer_tone2",
                            "swimmer_tone3",
                            "swimmer_tone4",
                            "swimmer_tone5",
                            "surfer_tone1",
                            "surfer_tone2",
                            "surfer_tone3",
                            "surfer_tone4",
                            "surfer_tone5",
                            "bath_tone1",
                            "bath_tone2",
                            "bath_tone3",
                            "bath_tone4",
                            "bath_tone5",
                            "basketball_player_tone1",
                            "basketball_player_tone2",
                            "basketball_player_tone3",
                            "basketball_player_tone4",
                            "basketball_player_tone5",
                            "lifter_tone1",
                            "lifter_tone2",
                            "lifter_tone3",
                            "lifter_tone4",
                            "lifter_tone5",
                            "bicyclist_tone1",
                            "bicyclist_tone2",
                            "bicyclist_tone3",
                            "bicyclist_tone4",
                            "bicyclist_tone5",
                            "mountain_bicyclist_tone1",
                            "mountain_bicyclist_tone2",
                            "mountain_bicyclist_tone3",
                            "mountain_bicyclist_tone4",
                            "mountain_bicyclist_tone5",
                            "horse_racing_tone1",
                            "horse_racing_tone2",
                            "horse_racing_tone3",
                            "horse_racing_tone4",
                            "horse_racing_tone5",
                            "man_dancing_tone1",
                            "man_dancing_tone2",
                            "man_dancing_tone3",
                            "man_dancing_tone4",
                            "man_dancing_tone5",
                            "cartwheel_tone1",
                            "cartwheel_tone2",
                            "cartwheel_tone3",
                            "cartwheel_tone4",
                            "cartwheel_tone5",
                            "wrestlers_tone1",
                            "wrestlers_tone2",
                            "wrestlers_tone3",
                            "wrestlers_tone4",
                            "wrestlers_tone5",
                            "water_polo_tone1",
                            "water_polo_tone2",
                            "water_polo_tone3",
                            "water_polo_tone4",
                            "water_polo_tone5",
                            "handball_tone1",
                            "handball_tone2",
                            "handball_tone3",
                            "handball_tone4",
                            "handball_tone5",
                            "juggling_tone1",
                            "juggling_tone2",
                            "juggling_tone3",
                            "juggling_tone4",
                            "juggling_tone5",
                            "cartwheel",
                            "juggling",
                            "wrestlers",
                            "boxing_glove",
                            "martial_arts_uniform",
                            "water_polo",
                            "handball",
                            "goal",
                            "fencer",
                            "first_place",
                            "second_place",
                            "third_place",
                            "drum",
                    },
                    {   // Group 3: Travel & Places
                            "red_car",
                            "taxi",
                            "blue_car",
                            "bus",
                            "trolleybus",
                            "race_car",
                            "police_car",
                            "ambulance",
                            "fire_engine",
                            "minibus",
                            "truck",
                            "articulated_lorry",
                            "tractor",
                            "motorcycle",
                            "bike",
                            "rotating_light",
                            "oncoming_police_car",
                            "oncoming_bus",
                            "oncoming_automobile",
                            "oncoming_taxi",
                            "aerial_tramway",
                            "mountain_cableway",
                            "suspension_railway",
                            "railway_car",
                            "train",
                            "monorail",
                            "bullettrain_side",
                            "bullettrain_front",
                            "light_rail",
                            "mountain_railway",
                            "steam_locomotive",
                            "train2",
                            "metro",
                            "tram",
                            "station",
                            "helicopter",
                            "airplane_small",
                            "airplane",
                            "airplane_departure",
                            "airplane_arriving",
                            "sailboat",
                            "motorboat",
                            "speedboat",
                            "ferry",
                            "cruise_ship",
                            "rocket",
                            "satellite_orbital",
                            "seat",
                            "anchor",
                            "construction",
                            "fuelpump",
                            "busstop",
                            "vertical_traffic_light",
                            "traffic_light",
                            "checkered_flag",
                            "ship",
                            "ferris_wheel",
                            "roller_coaster",
                            "carousel_horse",
                            "construction_site",
                            "foggy",
                            "tokyo_tower",
                            "factory",
                            "fountain",
                            "rice_scene",
                            "mountain",
                            "mountain_snow",
                            "mount_fuji",
                            "volcano",
                            "japan",
                            "camping",
                            "tent",
                            "park",
                            "motorway",
                            "railway_track",
                            "sunrise",
                            "sunrise_over_mountains",
                            "desert",
                            "beach",
                            "island",
                            "city_sunset",
                            "city_dusk",
                            "cityscape",
                            "night_with_stars",
                            "bridge_at_night",
                            "milky_way",
                            "stars",
                            "sparkler",
                            "fireworks",
                            "rainbow",
                            "homes",
                            "european_castle",
                            "japanese_castle",
                            "stadium",
                            "statue_of_liberty",
                            "house",
                            "house_with_garden",
                            "house_abandoned",
                            "office",
                            "department_store",
                            "post_office",
                            "european_post_office",
                            "hospital",
                            "bank",
                            "hotel",
                            "convenience_store",
                            "school",
                            "love_hotel",
                            "wedding",
                            "classical_building",
                            "church",
                            "mosque",
                            "synagogue",
                            "kaaba",
                            "shinto_shrine",
                            "scooter",
                            "motor_scooter",
                            "canoe",
                    },
                    {   // Group 4: Symbols
                            "heart",
                            "yellow_heart",
                            "green_heart",
                            "blue_heart",
                            "purple_heart",
                            "broken_heart",
                            "heart_exclamation",
                            "two_hearts",
                            "revolving_hearts",
                            "heartbeat",
                            "heartpulse",
                            "sparkling_heart",
                            "cupid",
                            "gift_heart",
                            "heart_decoration",
                            "peace",
                            "cross",
                            "star_and_crescent",
                            "om_symbol",
                            "wheel_of_dharma",
                            "star_of_david",
                            "six_pointed_star",
                            "menorah",
                            "yin_yang",
                            "orthodox_cross",
                            "place_of_worship",
                            "ophiuchus",
                            "aries",
                            "taurus",
                            "gemini",
                            "cancer",
                            "leo",
                            "virgo",
                            "libra",
                            "scorpius",
                            "sagittarius",
                            "capricorn",
                            "aquarius",
                            "pisces",
                            "id",
                            "atom",
                            "u7a7a",
                            "u5272",
                            "radioactive",
                            "biohazard",
                            "mobile_phone_off",
                            "vibration_mode",
                            "u6709",
                            "u7121",
                            "u7533",
                            "u55b6",
                            "u6708",
                            "eight_pointed_black_star",
                            "vs",
                            "accept",
                            "white_flower",
                            "ideograph_advantage",
                            "secret",
                            "congratulations",
                            "u5408",
                            "u6e80",
                            "u7981",
                            "a",
                            "b",
                            "ab",
                            "cl",
                            "o2",
                            "sos",
                            "no_entry",
                            "name_badge",
                            "no_entry_sign",
                            "x",
                            "o",
                            "anger",
                            "hotsprings",
                            "no_pedestrians",
                            "do_not_litter",
                            "no_bicycles",
                            "underage",
                            "no_mobile_phones",
                            "exclamation",
                            "grey_exclamation",
                            "question",
                            "grey_question",
                            "bangbang",
                            "interrobang",
                            "low_brightness",
                            "high_brightness",
                            "trident",
                            "part_alternation_mark",
                            "warning",
                            "children_crossing",
                            "beginner",
                            "recycle",
                            "u6307",
                            "chart",
                            "sparkle",
                            "eight_spoked_asterisk",
                            "negative_squared_cross_mark",
                            "white_check_mark",
                            "diamond_shape_with_a_dot_inside",
                            "cyclone",
                            "loop",
                            "globe_with_meridians",
                            "m",
                            "atm",
                            "sa",
                            "passport_control",
                            "customs",
                            "baggage_claim",
                            "left_luggage",
                            "wheelchair",
                            "no_smoking",
                            "wc",
                            "parking",
                            "potable_water",
                            "mens",
                            "womens",
                            "baby_symbol",
                            "restroom",
                            "put_litter_in_its_place",
                            "cinema",
                            "signal_strength",
                            "koko",
                            "ng",
                            "ok",
                            "up",
                            "cool",
                            "free",
                            "zero",
                            "one",
                            "two",
                            "three",
                            "four",
                            "five",
                            "six",
                            "seven",
                            "eight",
                            "nine",
                            "keycap_ten",
                            "arrow_forward",
                            "pause_button",
                            "play_pause",
                            "stop_button",
                            "record_button",
                            "track_next",
                            "track_previous",
                            "fast_forward",
                            "rewind",
                            "twisted_rightwards_arrows",
                            "repeat",
                            "repeat_one",
                            "arrow_backward",
                            "arrow_up_small",
                            "arrow_down_small",
                            "arrow_double_up",
                            "arrow_double_down",
                            "arrow_right",
                            "arrow_left",
                            "arrow_up",
                            "arrow_down",
                            "arrow_upper_right",
                            "arrow_lower_right",
                            "arrow_lower_left",
                            "arrow_upper_left",
                            "arrow_up_down",
                            "left_right_arrow",
                            "arrows_counterclockwise",
                            "arrow_right_hook",
                            "leftwards_arrow_with_hook",
                            "arrow_heading_up",
                            "arrow_heading_down",
                            "hash",
                            "asterisk",
                            "information_source",
                            "abc",
                            "abcd",
                            "capital_abcd",
                            "symbols",
                            "musical_note",
                            "notes",
                            "wavy_dash",
                            "curly_loop",
                            "heavy_check_mark",
                            "arrows_clockwise",
                            "heavy_plus_sign",
                            "heavy_minus_sign",
                            "heavy_division_sign",
                            "heavy_multiplication_x",
                            "heavy_dollar_sign",
                            "currency_exchange",
                            "copyright",
                            "registered",
                            "tm",
                            "end",
                            "back",
                            "on",
                            "top",
                            "soon",
                            "ballot_box_with_check",
                            "radio_button",
                            "white_circle",
                            "black_circle",
                            "red_circle",
                            "large_blue_circle",
                            "small_orange_diamond",
                            "small_blue_diamond",
                            "large_orange_diamond",
                            "large_blue_diamond",
                            "small_red_triangle",
                            "black_small_square",
                            "white_small_square",
                            "black_large_square",
                            "white_large_square",
                            "small_red_triangle_down",
                            "black_medium_square",
                            "white_medium_square",
                            "black_medium_small_square",
                            "white_medium_small_square",
                            "black_square_button",
                            "white_square_button",
                            "speaker",
                            "sound",
                            "loud_sound",
                            "mute",
                            "mega",
                            "loudspeaker",
                            "bell",
                            "no_bell",
                            "black_joker",
                            "mahjong",
                            "spades",
                            "clubs",
                            "hearts",
                            "diamonds",
                            "flower_playing_cards",
                            "thought_balloon",
                            "anger_right",
                            "speech_balloon",
                            "clock1",
                            "clock2",
                            "clock3",
                            "clock4",
                            "clock5",
                            "clock6",
                            "clock7",
                            "clock8",
                            "clock9",
                            "clock10",
                            "clock11",
                            "clock12",
                            "clock130",
                            "clock230",
                            "clock330",
                            "clock430",
                            "clock530",
                            "clock630",
                            "clock730",
                            "clock830",
                            "clock930",
                            "clock1030",
                            "clock1130",
                            "clock1230",
                            "eye_in_speech_bubble",
                            "speech_left",
                            "eject",
                            "black_heart",
                            "octagonal_sign",
                    },
                    {   // Group 5: Flags
                            "flag_af",    // Afghanistan
                            "flag_al",    // Albania
                            "flag_dz",    // Algeria
                            "flag_ad",    // Andorra
                            "flag_ao",    // Angola
                            "flag_ai",    // Anguilla
                            "flag_ag",    // Antigua & Barbuda
                            "flag_ar",    // Argentina
                            "flag_am",    // Armenia
                            "flag_aw",    // Aruba
                            "flag_au",    // Australia
                            "flag_at",    // Austria
                            "flag_az",    // Azerbaijan
                            "flag_bs",    // Bahamas
                            "flag_bh",    // Bahrain
                            "flag_bd",    // Bangladesh
                            "flag_bb",    // Barbados
                            "flag_by",    // Belarus
                            "flag_be",    // Belgium
                            "flag_bz",    // Belize
                            "flag_bj",    // Benin
                            "flag_bm",    // Bermuda
                            "flag_bt",    // Bhutan
                            "flag_bo",    // Bolivia
                            "flag_ba",    // Bosnia & Herzegovina
                            "flag_bw",    // Botswana
                            "flag_br",    // Brazil
                            "flag_bn",    // Brunei
                            "flag_bg",    // Bulgaria
                            "flag_bf",    // Burkina Faso
                            "flag_bi",    // Burundi
                            "flag_cv",    // Cape Verde
                            "flag_kh",    // Cambodia
                            "flag_cm",    // Cameroon
                            "flag_ca",    // Canada
                            "flag_ky",    // Cayman Islands
                            "flag_cf",    // Central African Republic
                            "flag_td",    // Chad
                            "flag_cl",    // Chile
                            "flag_cn",    // China
                            "flag_co",    // Colombia
                            "flag_km",    // Comoros
                            "flag_cg",    // Congo
                            "flag_cd",    // Congo - Kinshasa
                            "flag_cr",    // Costa Rica
                            "flag_hr",    // Croatia
                            "flag_cu",    // Cuba
                            "flag_cy",    // Cyprus
                            "flag_cz",    // Czech Republic
                            "flag_dk",    // Denmark
                            "flag_dj",    // Djibouti
                            "flag_dm",    // Dominica
                            "flag_do",    // Dominican Republic
                            "flag_ec",    // Ecuador
                            "flag_eg",    // Egypt
                            "flag_sv",    // El Salvador
                            "flag_gq",    // Equatorial Guinea
                            "flag_er",    // Eritrea
                            "flag_ee",    // Estonia
                            "flag_et",    // Ethiopia
                            "flag_fk",    // Falkland Islands
                            "flag_fo",    // Faroe Islands
                            "flag_fj",    // Fiji
                            "flag_fi",    // Finland
                            "flag_fr",    // France
                            "flag_pf",    // French Polynesia
                            "flag_ga",    // Gabon
                            "flag_gm",    // Gambia
                            "flag_ge",    // Georgia
                            "flag_de",    // Germany
                            "flag_gh",    // Ghana
                            "flag_gi",    // Gibraltar
                            "flag_gr",    // Greece
                            "flag_gl",    // Greenland
                            "flag_gd",    // Grenada
                            "flag_gu",    // Guam
                            "flag_gt",    // Guatemala
                            "flag_gn",    // Guinea
                            "flag_gw",    // Guinea-Bissau
                            "flag_gy",    // Guyana
                            "flag_ht",    // Haiti
                            "flag_hn",    // Honduras
                            "flag_hk",    // Hong Kong SAR China
                            "flag_hu",    // Hungary
                            "flag_is",    // Iceland
                            "flag_in",    // India
                            "flag_id",    // Indonesia
                            "flag_ir",    // Iran
                            "flag_iq",    // Iraq
                            "flag_ie",    // Ireland
                            "flag_il",    // Israel
                            "flag_it",    // Italy
                            "flag_ci",    // Côte D’ivoire
                            "flag_jm",    // Jamaica
                            "flag_jp",    // Japan
                            "flag_je",    // Jersey
                            "flag_jo",    // Jordan
                            "flag_kz",    // Kazakhstan
                            "flag_ke",    // Kenya
                            "flag_ki",    // Kiribati
                            "flag_xk",    // Kosovo
                            "flag_kw",    // Kuwait
                            "flag_kg",    // Kyrgyzstan
                            "flag_la",    // Laos
                            "flag_lv",    // Latvia
                            "flag_lb",    // Lebanon
                            "flag_ls",    // Lesotho
                            "flag_lr",    // Liberia
                            "flag_ly",    // Libya
                            "flag_li",    // Liechtenstein
                            "flag_lt",    // Lithuania
                            "flag_lu",    // Luxembourg
                            "flag_mo",    // Macau SAR China
                            "flag_mk",    // Macedonia
                            "flag_mg",    // Madagascar
                            "flag_mw",    // Malawi
                            "flag_my",    // Malaysia
                            "flag_mv",    // Maldives
                            "flag_ml",    // Mali
                            "flag_mt",    // Malta
                            "flag_mh",    // Marshall Islands
                            "flag_mr",    // Mauritania
                            "flag_mu",    // Mauritius
                            "flag_mx",    // Mexico
                            "flag_fm",    // Micronesia
                            "flag_md",    // Moldova
                            "flag_mc",    // Monaco
                            "flag_mn",    // Mongolia
                            "flag_me",    // Montenegro
                            "flag_ms",    // Montserrat
                            "flag_ma",    // Morocco
                            "flag_mz",    // Mozambique
                            "flag_mm",    // Myanmar (Burma)
                            "flag_na",    // Namibia
                            "flag_nr",    // Nauru
                            "flag_np",    // Nepal
                            "flag_nl",    // Netherlands
                            "flag_nc",    // New Caledonia
                            "flag_nz",    // New Zealand
                            "flag_ne",    // Niger
                            "flag_ng",    // Nigeria
                            "flag_nu",    // Niue
                            "flag_kp",    // North Korea
                            "flag_no",    // Norway
                            "flag_om",    // Oman
                            "flag_pk",    // Pakistan
                            "flag_pw",    // Palau
                            "flag_ps",    // Palestinian Territories
                            "flag_pa",    // Panama
                            "flag_pg",    // Papua New Guinea
                            "flag_py",    // Paraguay
                            "flag_pe",    // Peru
                            "flag_ph",    // Philippines
                            "flag_pl",    // Poland
                            "flag_pt",    // Portugal
                            "flag_pr",    // Puerto Rico
                            "flag_qa",    // Qatar
                            "flag_ro",    // Romania
                            "flag_ru",    // Russia
                            "flag_rw",    // Rwanda
                            "flag_sh",    // Saint Helena
                            "flag_kn",    // Saint Kitts & Nevis
                            "flag_lc",    // Saint Lucia
                            "flag_vc",    // St Vincent & Grenadines
                            "flag_ws",    // Samoa
                            "flag_sm",    // San Marino
                            "flag_st",    // São Tomé & Principe
                            "flag_sa",    // Saudi Arabia
                            "flag_sn",    // Senegal
                            "flag_rs",    // Serbia
                            "flag_sc",    // Seychelles
                            "flag_sl",    // Sierra Leone
                            "flag_sg",    // Singapore
                            "flag_sk",    // Slovakia
                            "flag_si",    // Slovenia
                            "flag_sb",    // Solomon Islands
                            "flag_so",    // Somalia
                            "flag_za",    // South Africa
                            "flag_kr",    // South Korea
                            "flag_es",    // Spain
                            "flag_lk",    // Sri Lanka
                            "flag_sd",    // Sudan
                            "flag_sr",    // Suriname
                            "flag_sz",    // Swaziland
                            "flag_se",    // Sweden
                            "flag_ch",    // Switzerland
                            "flag_sy",    // Syria
                            "flag_tw",    // Taiwan
                            "flag_tj",    // Tajikistan
                            "flag_tz",    // Tanzania
                            "flag_th",    // Thailand
                            "flag_tl",    // Timor-Leste
                            "flag_tg",    // Togo
                            "flag_to",    // Tonga
                            "flag_tt",    // Trinidad & Tobago
                            "flag_tn",    // Tunisia
                            "flag_tr",    // Turkey
                            "flag_tm",    // Turkmenistan
                            "flag_tv",    // Tuvalu
                            "flag_ug",    // Uganda
                            "flag_ua",    // Ukraine
                            "flag_ae",    // United Arab Emirates
                            "flag_gb",    // United Kingdom
                            "flag_us",    // United States
                            "flag_vi",    // U.S. Virgin Islands
                            "flag_uy",    // Uruguay
                            "flag_uz",    // Uzbekistan
                            "flag_vu",    // Vanuatu
                            "flag_va",    // Vatican City
                            "flag_ve",    // Venezuela
                            "flag_vn",    // Vietnam
                            "flag_wf",    // Wallis & Futuna
                            "flag_eh",    // Western Sahara
                            "flag_ye",    // Yemen
                            "flag_zm",    // Zambia
                            "flag_zw",    // Zimbabwe
                            "flag_re",    // Reunion
                            "flag_ax",    // Åland Islands
                            "flag_ta",    // Tristan da Cunha
                            "flag_io",    // British Indian Ocean Territory
                            "flag_bq",    // Caribbean Netherlands
                            "flag_cx",    // Christmas Island
                            "flag_cc",    // Cocos (Keeling) Islands
                            "flag_gg",    // Guernsey
                            "flag_im",    // Isle of Man
                            "flag_yt",    // Mayotte
                            "flag_nf",    // Norfolk Island
                            "flag_pn",    // Pitcairn Islands
                            "flag_bl",    // St. Barthélemy
                            "flag_pm",    // St. Pierre & Miquelon
                            "flag_tk",    // Tokelau
                            "flag_bv",    // Bouvet Island
                            "flag_hm",    // Heard & McDonald Islands
                            "flag_sj",    // Svalbard & Jan Mayen
                            "flag_um",    // U.S. Outlying Islands
                            "flag_ic",    // Canary Islands
                            "flag_ea",    // Ceuta & Melilla
                            "flag_cp",    // Clipperton Island
                            "flag_dg",    // Diego Garcia
                            "flag_as",    // American Samoa
                            "flag_aq",    // Antarctica
                            "flag_ck",    // Cook Islands
                            "flag_cw",    // Curaçao
                            "flag_eu",    // European Union
                            "flag_gf",    // French Guiana
                            "flag_tf",    // French Southern Territories
                            "flag_gp",    // Guadeloupe
                            "flag_mq",    // Martinique
                            "flag_mp",    // Northern Mariana Islands
                            "flag_sx",    // Sint Maarten
                            "flag_ss",    // South Sudan
                            "flag_tc",    // Turks & Caicos Islands
                            "flag_mf",    // St. Martin
                    },
            };

    /**
     * Public and mutable, so code outside the class can assign it. Within this class, sticker taps
     * are wired differently: instantiateItem hands the whole fragment to ItemClickListener and
     * never passes this field directly.
     */
    public StickerPickerListener stickerPickerListener;

    /**
     * Entry point for outside close requests. It does nothing unless the fragment still has a host
     * activity and is added, so a request that arrives after the fragment has been detached is
     * silently ignored instead of touching a missing activity.
     */
    @Override
    public final void onClose()
    {
        // Both tests must pass before dismissing. dismissPicker repeats the activity check and
        // also skips an activity that is finishing, so the two guards together cover detachment
        // and a host that is already being torn down.
        if (getActivity() != null && isAdded())
        {
            dismissPicker();
        }
    }

    /**
     * Runs after onCreateView in the fragment lifecycle, so the inflated layout is available here.
     * Setup happens in a fixed order: the empty-space click first, then the pager and its adapter,
     * then linking the tabs to the pager, and finally tinting and decorating the tabs. The icons
     * must come last because linking rebuilds the tabs.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        // The framework checks that the superclass method was called and throws if it was not, so
        // this line must stay and must run before anything else here.
        super.onActivityCreated(savedInstanceState);
        // getView returns what onCreateView returned. Since that method always inflates a layout,
        // this is normally non-null, but the guard below still handles null.
        final View root = getView();
        // The activity is needed only for the guard. The views themselves are looked up from the
        // root, and their contexts are used to load drawables.
        final FragmentActivity act = getActivity();
        // If either value is null, all of the setup below is skipped. The pager then has no
        // adapter, the tabs stay empty, and the empty area has no click handler.
        if (root != null && act != null)
        {
            // The lookup result is used without a null check, so the fragment_sticker_picker
            // layout must contain a view with this id, or a NullPointerException follows. The view
            // argument of the lambda is ignored.
            root.findViewById(ViewIds.sticker_empty_space).setOnClickListener(view -> {
                // Touching the empty space above the stickers closes the picker
                dismissPicker();
            });

            // Same precondition: the layout must provide a ViewPager under ViewIds.viewpager.
            final ViewPager viewPager = root.findViewById(ViewIds.viewpager);
            // A new adapter is created each time this method runs. As an inner class it keeps a
            // reference to this fragment, which instantiateItem uses to reach the activity and to
            // build the click listener.
            StickerPagerAdapter stickerPagerAdapter = new StickerPagerAdapter();
            // Once the adapter is set, the ViewPager starts requesting pages through
            // instantiateItem. By default it builds the current page plus its neighbours, so the
            // resource lookups run for those categories only, not for all six at once.
            viewPager.setAdapter(stickerPagerAdapter);

            // The TabLayout must exist in the inflated layout; it is dereferenced right away.
            final TabLayout tabLayout = root.findViewById(ViewIds.tablayout);
            // Linking to the pager removes any existing tabs and adds one tab per adapter page.
            // Any icon set before this call would be lost, which is why the icon loop runs
            // afterwards.
            tabLayout.setupWithViewPager(viewPager);

            // Tint the tab icons with the theme's element color, if it is set
            int elementColor = ThemeAttributes.resolveResourceId(tabLayout.getContext(), AttrIds.themeElementColor);
            // The code treats -1 as meaning the theme attribute gave no resource. In that case the
            // tint call is skipped and the TabLayout keeps its default icon tint.
            if (elementColor != -1)
            {
                // The resolved resource id, not a color value, is passed, because this setter
                // takes a color resource and resolves it against the TabLayout's context.
                tabLayout.setTabIconTintResource(elementColor);
            }
            /*Add icons to the tabs*/
            for (int i = 0; i < 6; i++)
            {
                // The loop bound of 6 matches the six entries of categoryIcons, so i stays within
                // the array. The drawable is loaded with the TabLayout's context, so
                // theme-dependent resources follow that view's theme.
                Drawable drawable = DrawableLoader.getDrawable(tabLayout.getContext(), categoryIcons[i]);
                // getTabAt returns null for an index outside the tab range, and the tab is used
                // without a check. The loop therefore needs at least six tabs, which means the
                // adapter must report at least six pages after setupWithViewPager.
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // The icon field is written directly rather than through a setter, so the steps
                // that follow, on the tab's parent and its view, run after the new drawable is
                // already stored on the tab.
                tab.icon = drawable;
                // The parent is the TabLayout that owns this tab after setupWithViewPager. It is
                // read from the tab rather than reusing tabLayout, and it is used without a null
                // check.
                TabLayout parent = tab.parent;
                // The call on the parent is made only when its field S equals 1 or its field V
                // equals 2. In every other case the parent is left untouched for this tab.
                if (parent.S == 1 || parent.V == 2)
                {
                    parent.n(true);
                }
                // The tab's view can be absent, so it is read into a local and checked before use.
                TabLayout.TabView tabView = tab.view;
                // When the tab has no view, its step is skipped for this tab, and the new drawable
                // stays only in the tab's icon field.
                if (tabView != null)
                {
                    tabView.e();
                }
            }
        }
    }

    /**
     * Supplies the fragment's whole view hierarchy. The framework calls this before
     * onActivityCreated, which relies on the views inflated here.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. Attaching it here as well would give the view a parent before the
        // framework adds it, and adding it again would then fail.
        return layoutInflater.inflate(LayoutIds.fragment_sticker_picker, container, false);
    }

    /**
     * Pagination support for stickers.
     */
    public final class StickerPagerAdapter extends BasePagerAdapter
    {
        @Override
        public final void refreshCategories()
        {
            int[] icons = StickerPickerFragment.categoryIcons;
        }

        /**
         * Called by the ViewPager when a page moves out of its kept range. The object is the
         * RecyclerView returned by instantiateItem, so the cast to View holds and removing it
         * undoes the addView done there.
         */
        @Override
        public final void destroyItem(ViewPager container, Object object)
        {
            // After removal, the page's grid and its id list are no longer held by the pager.
            // Coming back to this page runs instantiateItem again and repeats the resource
            // lookups.
            container.removeView((View) object);
        }

        /**
         * Builds one page for the category at position: a vertical grid of six columns with
         * spacing, filled with the drawable ids of that category's stickers, with a click listener
         * bound to the same ids. The grid is added to the pager and also returned as the page key,
         * which is what isViewFromObject and destroyItem rely on.
         */
        @Override
        public final Object instantiateItem(ViewPager container, final int position)
        {
            // The enclosing fragment is captured once and used for its activity and as the
            // argument to ItemClickListener.
            final StickerPickerFragment stickerPickerFragment = StickerPickerFragment.this;
            // The activity serves as the context for the new RecyclerView and for reading the
            // margin dimension. It is used without a null check, so this method expects to run
            // while the fragment is attached.
            final Context context = stickerPickerFragment.getActivity();
            // A fresh RecyclerView is created for every page instance; no grid is reused between
            // pages or between visits to the same page.
            RecyclerView recyclerView = new RecyclerView(context);
            // With six columns, rows fill from left to right. For example, a category left with 20
            // valid ids gives three full rows of 6 and a fourth row of 2, so 4 rows in total.
            final int viewHorizontalSpanCount = 6;  // Number of columns in sticker picker grid
            // Constructed with the column count above and the vertical orientation constant, so
            // the grid scrolls up and down while the pager handles left and right swipes.
            recyclerView.setLayoutManager(new GridLayoutManager(viewHorizontalSpanCount, RecyclerView.VERTICAL));
            // The dimension is converted to whole pixels with rounding. For example, a margin of
            // 4dp on a screen with density 2.625 is 10.5 pixels, which becomes 11.
            int stickerMargin = context.getResources().getDimensionPixelSize(DimenIds.stickers_grid_margin);
            // The decoration receives the pixel value computed above, so the spacing between cells
            // follows the dimension resource and the screen density.
            recyclerView.addItemDecoration(new GridSpacingDecoration(stickerMargin));
            // The variable has the base type ResourceGridAdapter, and both setItems and
            // itemClickListener are reached through that type. The concrete StickerGridAdapter is
            // chosen here only.
            final ResourceGridAdapter stickerAdapter = new StickerGridAdapter();
            // Build a list of the drawable resource ids of the stickers in this category

            ArrayList<Integer> stickers_int = new ArrayList<>();
            // position selects the category row, so it must lie between 0 and 5; any other value
            // indexes past stickerNames and throws. Names are visited in their listed order, which
            // becomes the grid order.
            for (String stickerStr : StickerPickerFragment.stickerNames[position])
            {
                // Each sticker name is printed to standard output every time a page is built,
                // including rebuilds after destroyItem.
                System.out.println("Sticker: " + stickerStr);
                // Zero is the starting value. getIdentifier also returns 0 when no resource
                // matches, so a failed lookup and a thrown exception both end with this value and
                // are handled by the same check below.
                int stickerId = 0;
                // A failure here affects only the current name; the loop goes on with the next
                // one.
                try {
                    // Looks the name up as a drawable in the application's own package, using the
                    // application-wide context instead of the page's context. For example,
                    // "green_apple" on page 1 gives its drawable id if a drawable of that name
                    // exists, and 0 if not.
                    stickerId = AddTextApplication.appContext.getResources().getIdentifier(stickerStr,  "drawable", AddTextApplication.appContext.getPackageName());
                } catch (Exception e) {
                    // Only the exception text is printed. stickerId stays 0, so the name is
                    // dropped by the check below.
                    System.out.println("Sticker: " + e.toString());
                }

                // Because missing names are dropped, the grid can have fewer cells than the table
                // has names. For example, if the second of three names has no drawable, the list
                // holds two ids, and grid position 1 shows the third name's sticker.
                if (stickerId != 0)  // Only include the sticker in the list if it has a drawable resource
                { // Store resource ID
                    // Ids are added in table order, so list index i is the sticker shown at grid
                    // position i. The same list is passed to the adapter and to ItemClickListener
                    // below.
                    stickers_int.add(stickerId);
                }
            }
            // Set the data in the sticker adapter
            stickerAdapter.setItems(stickers_int);

            // Handle clicks on the stickers in the grid
            stickerAdapter.itemClickListener = new ItemClickListener(4, stickerPickerFragment, stickers_int);

            // The adapter already holds its items and click listener when it is attached, so the
            // first layout pass shows the complete grid.
            recyclerView.setAdapter(stickerAdapter);
            // Wrap-content parameters are set on the grid before it is added to the pager, so
            // addView receives explicit layout params.
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The pager only lays out pages that are its children, so the page must be added here
            // before it is returned.
            container.addView(recyclerView);
            // The returned object is the view itself. isViewFromObject compares by identity and
            // destroyItem casts it back to View, so all three methods depend on this choice of
            // key.
            return recyclerView;
        }

        /**
         * Lets the ViewPager match a child view to the key returned from instantiateItem.
         */
        @Override
        public final boolean isViewFromObject(View view, Object o)
        {
            // Reference equality is enough because instantiateItem returns the exact RecyclerView
            // it added. For example, the grid built for page 2 is both the child view and the key
            // for page 2.
            return view == o;
        }
    }

    /**
     * Reached from the empty-space tap and from onClose. It acts only while a host activity exists
     * and is not finishing, and it starts a transaction on that activity's support fragment
     * manager with this fragment as the argument.
     */
    public final void dismissPicker()
    {
        // Calls on an activity that is already finishing are skipped, as are calls when the
        // fragment has no activity. In both cases the method returns without creating a
        // transaction.
        if (getActivity() != null && !getActivity().isFinishing())
        {
            // The manager comes from the host activity rather than from this fragment, so the
            // transaction is built against the activity's support fragment manager.
            androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // A transaction object of class a is built around that manager. The two calls below
            // are made on this object in order: first l with this fragment, then e with true.
            androidx.fragment.app.a fragmentTransaction = new androidx.fragment.app.a(fragmentManager);
            fragmentTransaction.l(this);
            fragmentTransaction.e(true);
        }
    }
}
