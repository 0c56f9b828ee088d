/*
 * Shows a tabbed picker of emoji stickers: one tab per category, each page a six-column grid built
 * only when the pager asks for it. Sticker names are resolved to drawable ids at runtime, and
 * names with no drawable are left out. A tap on a sticker goes through the page's adapter listener
 * to insertSticker, which, if a listener is set and the player is ready, builds a BitmapLayer,
 * appends it to the overlay list, records the move and makes the text tool active. The picker
 * removes itself with a fragment transaction after any pick, on a tap on empty space, or when
 * refresh is called. Views are inflated in onCreateView and wired up in onActivityCreated, which
 * needs both the view and the activity to be present.
 */
package app.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;
import com.google.android.material.tabs.TabLayout;

import app.editor.overlay.EditorUtils;
import app.editor.overlay.OverlayManager;
import app.editor.overlay.StickerAdapter;
import app.ui.recycler.SpacingDecoration;
import app.overlay.text.BitmapLayer;
import app.geometry.ElementTransform;
import app.ui.recycler.ItemAction;

import java.util.ArrayList;
import java.util.List;

/** Fragment for picking a sticker by category. */
public class StickerPickerFragment extends Fragment implements EffectRefreshListener {

	/**
	 * Six inner arrays, one per category; the outer index is both the tab position and the page
	 * position. Each name is looked up as a drawable resource when its page is built, so a new
	 * name only shows up once a drawable of exactly that name exists.
	 */
	public static String[][] emojiNames = new String[][] {
            new String[]{"dog", "cat", "mouse", "hamster", "rabbit", "bear", "panda_face", "koala", "tiger", "lion_face", "cow", "pig", "pig_nose", "frog", "octopus", "monkey_face", "see_no_evil", "hear_no_evil", "speak_no_evil", "monkey", "chicken", "penguin", "bird", "baby_chick", "hatching_chick", "hatched_chick", "wolf", "boar", "horse", "unicorn", "bee", "bug", "snail", "beetle", "ant", "spider", "scorpion", "crab", "snake", "turtle", "tropical_fish", "fish", "blowfish", "dolphin", "whale", "whale2", "crocodile", "leopard", "tiger2", "water_buffalo", "ox", "cow2", "dromedary_camel", "camel", "elephant", "goat", "ram", "sheep", "racehorse", "pig2", "rat", "mouse2", "rooster", "turkey", "dove", "dog2", "poodle", "cat2", "rabbit2", "chipmunk", "feet", "dragon", "dragon_face", "cactus", "christmas_tree", "evergreen_tree", "deciduous_tree", "palm_tree", "seedling", "herb", "shamrock", "four_leaf_clover", "bamboo", "tanabata_tree", "leaves", "fallen_leaf", "maple_leaf", "ear_of_rice", "hibiscus", "sunflower", "rose", "tulip", "blossom", "cherry_blossom", "bouquet", "mushroom", "chestnut", "jack_o_lantern", "shell", "spider_web", "earth_americas", "earth_africa", "earth_asia", "full_moon", "waning_gibbous_moon", "last_quarter_moon", "waning_crescent_moon", "new_moon", "waxing_crescent_moon", "first_quarter_moon", "waxing_gibbous_moon", "new_moon_with_face", "full_moon_with_face", "first_quarter_moon_with_face", "last_quarter_moon_with_face", "sun_with_face", "crescent_moon", "star", "star2", "dizzy", "sparkles", "comet", "sunny", "white_sun_small_cloud", "partly_sunny", "white_sun_cloud", "white_sun_rain_cloud", "cloud", "cloud_rain", "thunder_cloud_rain", "cloud_lightning", "zap", "fire", "boom", "snowflake", "cloud_snow", "snowman2", "snowman", "wind_blowing_face", "dash", "cloud_tornado", "fog", "umbrella2", "umbrella", "droplet", "sweat_drops", "ocean", "eagle", "duck", "bat", "shark", "owl", "fox", "butterfly", "deer", "gorilla", "lizard", "rhino", "wilted_rose", "shrimp", "squid"},
            new String[]{"green_apple", "apple", "pear", "tangerine", "lemon", "banana", "watermelon", "grapes", "strawberry", "melon", "cherries", "peach", "pineapple", "tomato", "eggplant", "hot_pepper", "corn", "sweet_potato", "honey_pot", "bread", "cheese", "poultry_leg", "meat_on_bone", "fried_shrimp", "cooking", "hamburger", "fries", "hotdog", "pizza", "spaghetti", "taco", "burrito", "ramen", "stew", "fish_cake", "sushi", "bento", "curry", "rice_ball", "rice", "oden", "dango", "shaved_ice", "ice_cream", "icecream", "cake", "birthday", "custard", "candy", "lollipop", "chocolate_bar", "popcorn", "doughnut", "cookie", "beer", "beers", "wine_glass", "cocktail", "tropical_drink", "champagne", "sake", "tea", "coffee", "baby_bottle", "fork_and_knife", "fork_knife_plate", "croissant", "avocado", "cucumber", "bacon", "potato", "carrot", "french_bread", "salad", "shallow_pan_of_food", "stuffed_flatbread", "champagne_glass", "tumbler_glass", "spoon", "egg", "milk", "kiwi", "pancakes"},
            new String[]{"soccer", "basketball", "football", "baseball", "tennis", "volleyball", "rugby_football", "golf", "golfer", "ping_pong", "badminton", "hockey", "field_hockey", "cricket", "ski", "skier", "snowboarder", "ice_skate", "bow_and_arrow", "fishing_pole_and_fish", "rowboat", "swimmer", "surfer", "bath", "basketball_player", "lifter", "bicyclist", "mountain_bicyclist", "horse_racing", "levitate", "trophy", "running_shirt_with_sash", "medal", "military_medal", "reminder_ribbon", "rosette", "ticket", "tickets", "performing_arts", "art", "circus_tent", "microphone", "headphones", "musical_score", "musical_keyboard", "saxophone", "trumpet", "guitar", "violin", "clapper", "video_game", "space_invader", "dart", "game_die", "slot_machine", "bowling", "rowboat_tone1", "rowboat_tone2", "rowboat_tone3", "rowboat_tone4", "rowboat_tone5", "swimmer_tone1", "swimmer_tone2", "swimmer_tone3", "swimmer_tone4", "swimmer_tone5", "surfer_tone1", "surfer_tone2", "surfer_tone3", "surfer_tone4", "surfer_tone5", "bath_tone1", "bath_tone2", "bath_tone3", "bath_tone4", "bath_tone5", "basketball_player_tone1", "basketball_player_tone2", "basketball_player_tone3", "basketball_player_tone4", "basketball_player_tone5", "lifter_tone1", "lifter_tone2", "lifter_tone3", "lifter_tone4", "lifter_tone5", "bicyclist_tone1", "bicyclist_tone2", "bicyclist_tone3", "bicyclist_tone4", "bicyclist_tone5", "mountain_bicyclist_tone1", "mountain_bicyclist_tone2", "mountain_bicyclist_tone3", "mountain_bicyclist_tone4", "mountain_bicyclist_tone5", "horse_racing_tone1", "horse_racing_tone2", "horse_racing_tone3", "horse_racing_tone4", "horse_racing_tone5", "man_dancing_tone1", "man_dancing_tone2", "man_dancing_tone3", "man_dancing_tone4", "man_dancing_tone5", "cartwheel_tone1", "cartwheel_tone2", "cartwheel_tone3", "cartwheel_tone4", "cartwheel_tone5", "wrestlers_tone1", "wrestlers_tone2", "wrestlers_tone3", "wrestlers_tone4", "wrestlers_tone5", "water_polo_tone1", "water_polo_tone2", "water_polo_tone3", "water_polo_tone4", "water_polo_tone5", "handball_tone1", "handball_tone2", "handball_tone3", "handball_tone4", "handball_tone5", "juggling_tone1", "juggling_tone2", "juggling_tone3", "juggling_tone4", "juggling_tone5", "cartwheel", "juggling", "wrestlers", "boxing_glove", "martial_arts_uniform", "water_polo", "handball", "goal", "fencer", "first_place", "second_place", "third_place", "drum"},
            new String[]{"red_car", "taxi", "blue_car", "bus", "trolleybus", "race_car", "police_car", "ambulance", "fire_engine", "minibus", "truck", "articulated_lorry", "tractor", "motorcycle", "bike", "rotating_light", "oncoming_police_car", "oncoming_bus", "oncoming_automobile", "oncoming_taxi", "aerial_tramway", "mountain_cableway", "suspension_railway", "railway_car", "train", "monorail", "bullettrain_side", "bullettrain_front", "light_rail", "mountain_railway", "steam_locomotive", "train2", "metro", "tram", "station", "helicopter", "airplane_small", "airplane", "airplane_departure", "airplane_arriving", "sailboat", "motorboat", "speedboat", "ferry", "cruise_ship", "rocket", "satellite_orbital", "seat", "anchor", "construction", "fuelpump", "busstop", "vertical_traffic_light", "traffic_light", "checkered_flag", "ship", "ferris_wheel", "roller_coaster", "carousel_horse", "construction_site", "foggy", "tokyo_tower", "factory", "fountain", "rice_scene", "mountain", "mountain_snow", "mount_fuji", "volcano", "japan", "camping", "tent", "park", "motorway", "railway_track", "sunrise", "sunrise_over_mountains", "desert", "beach", "island", "city_sunset", "city_dusk", "cityscape", "night_with_stars", "bridge_at_night", "milky_way", "stars", "sparkler", "fireworks", "rainbow", "homes", "european_castle", "japanese_castle", "stadium", "statue_of_liberty", "house", "house_with_garden", "house_abandoned", "office", "department_store", "post_office", "european_post_office", "hospital", "bank", "hotel", "convenience_store", "school", "love_hotel", "wedding", "classical_building", "church", "mosque", "synagogue", "kaaba", "shinto_shrine", "scooter", "motor_scooter", "canoe"},
            new String[]{"heart", "yellow_heart", "green_heart", "blue_heart", "purple_heart", "broken_heart", "heart_exclamation", "two_hearts", "revolving_hearts", "heartbeat", "heartpulse", "sparkling_heart", "cupid", "gift_heart", "heart_decoration", "peace", "cross", "star_and_crescent", "om_symbol", "wheel_of_dharma", "star_of_david", "six_pointed_star", "menorah", "yin_yang", "orthodox_cross", "place_of_worship", "ophiuchus", "aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra", "scorpius", "sagittarius", "capricorn", "aquarius", "pisces", "id", "atom", "u7a7a", "u5272", "radioactive", "biohazard", "mobile_phone_off", "vibration_mode", "u6709", "u7121", "u7533", "u55b6", "u6708", "eight_pointed_black_star", "vs", "accept", "white_flower", "ideograph_advantage", "secret", "congratulations", "u5408", "u6e80", "u7981", "a", "b", "ab", "cl", "o2", "sos", "no_entry", "name_badge", "no_entry_sign", "x", "o", "anger", "hotsprings", "no_pedestrians", "do_not_litter", "no_bicycles", "underage", "no_mobile_phones", "exclamation", "grey_exclamation", "question", "grey_question", "bangbang", "interrobang", "low_brightness", "high_brightness", "trident", "part_alternation_mark", "warning", "children_crossing", "beginner", "recycle", "u6307", "chart", "sparkle", "eight_spoked_asterisk", "negative_squared_cross_mark", "white_check_mark", "diamond_shape_with_a_dot_inside", "cyclone", "loop", "globe_with_meridians", "m", "atm", "sa", "passport_control", "customs", "baggage_claim", "left_luggage", "wheelchair", "no_smoking", "wc", "parking", "potable_water", "mens", "womens", "baby_symbol", "restroom", "put_litter_in_its_place", "cinema", "signal_strength", "koko", "ng", "ok", "up", "cool", "free", "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "keycap_ten", "arrow_forward", "pause_button", "play_pause", "stop_button", "record_button", "track_next", "track_previous", "fast_forward", "rewind", "twisted_rightwards_arrows", "repeat", "repeat_one", "arrow_backward", "arrow_up_small", "arrow_down_small", "arrow_double_up", "arrow_double_down", "arrow_right", "arrow_left", "arrow_up", "arrow_down", "arrow_upper_right", "arrow_lower_right", "arrow_lower_left", "arrow_upper_left", "arrow_up_down", "left_right_arrow", "arrows_counterclockwise", "arrow_right_hook", "leftwards_arrow_with_hook", "arrow_heading_up", "arrow_heading_down", "hash", "asterisk", "information_source", "abc", "abcd", "capital_abcd", "symbols", "musical_note", "notes", "wavy_dash", "curly_loop", "heavy_check_mark", "arrows_clockwise", "heavy_plus_sign", "heavy_minus_sign", "heavy_division_sign", "heavy_multiplication_x", "heavy_dollar_sign", "currency_exchange", "copyright", "registered", "tm", "end", "back", "on", "top", "soon", "ballot_box_with_check", "radio_button", "white_circle", "black_circle", "red_circle", "large_blue_circle", "small_orange_diamond", "small_blue_diamond", "large_orange_diamond", "large_blue_diamond", "small_red_triangle", "black_small_square", "white_small_square", "black_large_square", "white_large_square", "small_red_triangle_down", "black_medium_square", "white_medium_square", "black_medium_small_square", "white_medium_small_square", "black_square_button", "white_square_button", "speaker", "sound", "loud_sound", "mute", "mega", "loudspeaker", "bell", "no_bell", "black_joker", "mahjong", "spades", "clubs", "hearts", "diamonds", "flower_playing_cards", "thought_balloon", "anger_right", "speech_balloon", "clock1", "clock2", "clock3", "clock4", "clock5", "clock6", "clock7", "clock8", "clock9", "clock10", "clock11", "clock12", "clock130", "clock230", "clock330", "clock430", "clock530", "clock630", "clock730", "clock830", "clock930", "clock1030", "clock1130", "clock1230", "eye_in_speech_bubble", "speech_left", "eject", "black_heart", "octagonal_sign"},
            new String[] {"flag_af", "flag_al", "flag_dz", "flag_ad", "flag_ao", "flag_ai", "flag_ag", "flag_ar", "flag_am", "flag_aw", "flag_au", "flag_at", "flag_az", "flag_bs", "flag_bh", "flag_bd", "flag_bb", "flag_by", "flag_be", "flag_bz", "flag_bj", "flag_bm", "flag_bt", "flag_bo", "flag_ba", "flag_bw", "flag_br", "flag_bn", "flag_bg", "flag_bf", "flag_bi", "flag_cv", "flag_kh", "flag_cm", "flag_ca", "flag_ky", "flag_cf", "flag_td", "flag_cl", "flag_cn", "flag_co", "flag_km", "flag_cg", "flag_cd", "flag_cr", "flag_hr", "flag_cu", "flag_cy", "flag_cz", "flag_dk", "flag_dj", "flag_dm", "flag_do", "flag_ec", "flag_eg", "flag_sv", "flag_gq", "flag_er", "flag_ee", "flag_et", "flag_fk", "flag_fo", "flag_fj", "flag_fi", "flag_fr", "flag_pf", "flag_ga", "flag_gm", "flag_ge", "flag_de", "flag_gh", "flag_gi", "flag_gr", "flag_gl", "flag_gd", "flag_gu", "flag_gt", "flag_gn", "flag_gw", "flag_gy", "flag_ht", "flag_hn", "flag_hk", "flag_hu", "flag_is", "flag_in", "flag_id", "flag_ir", "flag_iq", "flag_ie", "flag_il", "flag_it", "flag_ci", "flag_jm", "flag_jp", "flag_je", "flag_jo", "flag_kz", "flag_ke", "flag_ki", "flag_xk", "flag_kw", "flag_kg", "flag_la", "flag_lv", "flag_lb", "flag_ls", "flag_lr", "flag_ly", "flag_li", "flag_lt", "flag_lu", "flag_mo", "flag_mk", "flag_mg", "flag_mw", "flag_my", "flag_mv", "flag_ml", "flag_mt", "flag_mh", "flag_mr", "flag_mu", "flag_mx", "flag_fm", "flag_md", "flag_mc", "flag_mn", "flag_me", "flag_ms", "flag_ma", "flag_mz", "flag_mm", "flag_na", "flag_nr", "flag_np", "flag_nl", "flag_nc", "flag_nz", "flag_ne", "flag_ng", "flag_nu", "flag_kp", "flag_no", "flag_om", "flag_pk", "flag_pw", "flag_ps", "flag_pa", "flag_pg", "flag_py", "flag_pe", "flag_ph", "flag_pl", "flag_pt", "flag_pr", "flag_qa", "flag_ro", "flag_ru", "flag_rw", "flag_sh", "flag_kn", "flag_lc", "flag_vc", "flag_ws", "flag_sm", "flag_st", "flag_sa", "flag_sn", "flag_rs", "flag_sc", "flag_sl", "flag_sg", "flag_sk", "flag_si", "flag_sb", "flag_so", "flag_za", "flag_kr", "flag_es", "flag_lk", "flag_sd", "flag_sr", "flag_sz", "flag_se", "flag_ch", "flag_sy", "flag_tw", "flag_tj", "flag_tz", "flag_th", "flag_tl", "flag_tg", "flag_to", "flag_tt", "flag_tn", "flag_tr", "flag_tm", "flag_tv", "flag_ug", "flag_ua", "flag_ae", "flag_gb", "flag_us", "flag_vi", "flag_uy", "flag_uz", "flag_vu", "flag_va", "flag_ve", "flag_vn", "flag_wf", "flag_eh", "flag_ye", "flag_zm", "flag_zw", "flag_re", "flag_ax", "flag_ta", "flag_io", "flag_bq", "flag_cx", "flag_cc", "flag_gg", "flag_im", "flag_yt", "flag_nf", "flag_pn", "flag_bl", "flag_pm", "flag_tk", "flag_bv", "flag_hm", "flag_sj", "flag_um", "flag_ic", "flag_ea", "flag_cp", "flag_dg", "flag_as", "flag_aq", "flag_ck", "flag_cw", "flag_eu", "flag_gf", "flag_tf", "flag_gp", "flag_mq", "flag_mp", "flag_sx", "flag_ss", "flag_tc", "flag_mf"},
    };

	/**
	 * Parallel to emojiNames: entry i is the tab icon for category i. The icon loop in
	 * onActivityCreated calls getTabAt for every entry, so this array must not have more entries
	 * than emojiNames has categories.
	 */
	public static int[] categoryIcons = new int[] {
            R.drawable.cat_nature,
            R.drawable.cat_foods,
            R.drawable.cat_activity,
            R.drawable.cat_travel,
            R.drawable.cat_symbols,
            R.drawable.cat_flags,
    };

    /**
     * May be null, and then nothing is added when a sticker is picked. When set, it must be a
     * ClipSourcePair, because both the empty-space click and insertSticker cast it to that
     * type.
     */
    public StickerListener stickerListener;

    /**
     * Only inflates the layout; attachToRoot is false because the fragment manager adds the
     * returned view itself. All listeners and adapters are set up later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_picker, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		View view = getView();
		FragmentActivity activity = getActivity();
		// Setup needs the inflated view and a host activity; without them, nothing is wired.
		if (view == null || activity == null) return;

		// dismiss on clicking empty space
		View dismiss = view.findViewById(R.id.sticker_empty_space);
		// Closing without a pick clears the clip source's activeTool, so no tool stays selected; a
		// pick instead sets it to the text tool.
		dismiss.setOnClickListener(v -> {
			dismissPicker();
			if (stickerListener != null) {
				((ClipSourcePair) stickerListener).clipSource.activeTool = null;
			}
		});

		// set up view pager
		ViewPager viewPager = view.findViewById(R.id.viewpager);
		// Setting the adapter first matters, because setupWithViewPager builds the tabs from the
		// adapter's count and the icon loop below needs those tabs.
		viewPager.setAdapter(new StickerPagerAdapter());

		// set up tab layout
		TabLayout tabLayout = view.findViewById(R.id.tablayout);
		// Tabs are created here, one per page, with titles from the adapter (this adapter gives
		// none), so icons are the only tab labels.
		tabLayout.setupWithViewPager(viewPager);
		Context context = tabLayout.getContext();
		// The result is passed on as a resource id; -1 means no theme color, and then the default
		// tint is kept.
		int color = EditorUtils.getDefaultThemeColor(context);
		if (color != -1) {
			tabLayout.setTabIconTintResource(color);
		}
		// Sets tab icons by index, relying on the same ordering as emojiNames; e.g. tab 2 gets
		// cat_activity and shows the third category.
		for (int i = 0; i < categoryIcons.length; i++) {
			// AppCompatResources is used so the icon resources load through AppCompat on every API
			// level.
			Drawable icon = AppCompatResources.getDrawable(context, categoryIcons[i]);
			tabLayout.getTabAt(i).setIcon(icon);
		}
	}

    /**
     * A non-static inner class, so each page's item listener can call insertSticker on this
     * fragment instance.
     */
    public class StickerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // One page per category, so the count follows emojiNames.
            return emojiNames.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the RecyclerView returned by instantiateItem, so removing it undoes the
            // addView there.
            container.removeView((View) object);
        }

        /**
         * Builds one page: a grid of all stickers of the category at position, skipping names
         * that have no drawable.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds a new grid; the pager removes it again in destroyItem when the page
            // leaves its retained range.
            Context context = container.getContext();
            RecyclerView recyclerView = new RecyclerView(context);
            // Number of columns in the sticker grid
            recyclerView.setLayoutManager(new GridLayoutManager(context, 6, RecyclerView.VERTICAL, false));
            // The grid spacing comes from a dimension resource, converted to whole pixels.
            int stickerMargin = context.getResources().getDimensionPixelSize(R.dimen.stickers_grid_margin);
            recyclerView.addItemDecoration(new SpacingDecoration(stickerMargin));
            StickerAdapter stickerAdapter = new StickerAdapter();
            // The drawable resource ids of the stickers in this category. Names with no matching
            // drawable are dropped, so grid positions index this filtered list.
            ArrayList<Integer> stickers = new ArrayList<>();
            // Resolves names in array order, so the grid order follows emojiNames order minus the
            // names that were dropped.
            for (String stickerStr : emojiNames[position]) {
                // getIdentifier returns 0 when no drawable of that name exists in this package;
                // e.g. if the first name had no drawable, grid position 0 would show the second
                // name.
                int stickerId = context.getResources().getIdentifier(stickerStr, "drawable", context.getPackageName());
                if (stickerId != 0) {
                    stickers.add(stickerId);
                }
            }
            stickerAdapter.setItems(stickers);
            // The lambda captures this page's filtered list, so itemPosition is looked up in the
            // same list that feeds the adapter and not in emojiNames.
            stickerAdapter.listener = (itemPosition, action, args) -> insertSticker(stickers, itemPosition, action, args);
            recyclerView.setAdapter(stickerAdapter);
            // The grid fills the whole page.
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The view must be added to the container here; the returned object is then matched
            // back to it in isViewFromObject.
            container.addView(recyclerView);
            return recyclerView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the very view it added.
            return view == o;
        }
    }

    /** Adds the picked sticker as a new layer, then closes the picker. */
    public void insertSticker(List list, int position, ItemAction action, Object[] args) {
        // Does nothing but close the picker when no listener is set, or when the player is not
        // ready.
        StickerListener listener = stickerListener;
        if (listener != null) {
            // position indexes the filtered list built in instantiateItem, so the value is the
            // drawable id itself and not an index into emojiNames.
            int stickerRes = (Integer) list.get(position);
            ClipSourcePair clipListener = (ClipSourcePair) listener;
            if (clipListener.clipSource.isPlayerReady()) {
                // The text tool must exist before the next lines read clipSource.textTool; this
                // call is made before any use of it.
                clipListener.clipSource.ensureTextTool();
                // Reports the text tool to the audio source under ADD_TEXT before the new layer is
                // built.
                clipListener.audioSource.onItemChangedIn(EditorTool.ADD_TEXT, clipListener.clipSource.textTool);
                ((ProjectEditor) clipListener.clipSource.toolHost).stateHolder.initPanels();
                OverlayManager overlayManager = ((ProjectEditor) clipListener.clipSource.toolHost).editorModel;
                // The transform starts from the overlay manager's camera state; the layer is
                // created with it and then linked back through transform.element, so each refers
                // to the other.
                ElementTransform transform = new ElementTransform(overlayManager.cameraState);
                BitmapLayer layer = new BitmapLayer(stickerRes, transform, overlayManager.projectDir);
                transform.element = layer;
                // Gives the new layer its starting size from the sticker_initial_size dimension,
                // read in pixels from the host activity's resources.
                EditorUtils.applyInitialSize(layer, ((ProjectEditor) overlayManager.host).activity.getResources()
                        .getDimensionPixelSize(com.velvavo.videoeditor.R.dimen.sticker_initial_size));
                // Inserting at overlays.size() appends the layer after every existing overlay;
                // e.g. with 3 overlays it goes to index 3.
                overlayManager.insertOverlay(layer, true, overlayManager.overlays.size(), false);
                ((ProjectEditor) overlayManager.host).sessionManager.recordMove(layer, overlayManager.overlays.size() - 1);
                // Refreshes the text tool's overlay view so that the new layer is drawn.
                clipListener.clipSource.textTool.updateOverlayView(false);
                EditorToolsPanel clipSource = clipListener.clipSource;
                // Leaves the text tool as the active tool, so the next edits go to the newly added
                // layer.
                clipSource.activeTool = clipSource.textTool;
            }
        }
        // Runs whether or not a layer was added, so every pick closes the picker.
        dismissPicker();
    }

    /**
     * Called as an EffectRefreshListener; the picker closes only while it is still attached to an
     * activity.
     */
    @Override
    public void refresh() {
        if (getActivity() != null && isAdded())
            dismissPicker();
    }

    /**
     * Skips the removal when there is no activity or the activity is finishing. commit schedules
     * the removal instead of running it at once, so the fragment stays in place until the
     * transaction executes.
     */
    public final void dismissPicker() {
        if (getActivity() != null && !getActivity().isFinishing()) {
			FragmentManager manager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.remove(this);
			transaction.commit();
		}
    }

	/**
	 * This interface has no members. Callers in this class always cast it to ClipSourcePair
	 * to reach the clip source.
	 */
	public interface StickerListener {}
}
