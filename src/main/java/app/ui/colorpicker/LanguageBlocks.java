/*
 * Static tables that tie font language categories to language codes and to Unicode blocks.
 * blocksByLanguage and the per-script lists are filled once in the static block. languageCodes
 * builds a fresh map on each call.
 */
package app.ui.colorpicker;

import app.fontpicker.FontCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageBlocks {
    /**
     * Holds only five categories: Cyrillic, Japanese, Hindu, Thai and Korean. get returns null for
     * Latin, Arabic, Hebrew, Vietnamese and Greek. Values from Arrays.asList are fixed-size and
     * the Thai singleton list is immutable, so add or remove on any value throws
     * UnsupportedOperationException.
     */
    public static HashMap<FontCategory, List<Character.UnicodeBlock>> blocksByLanguage = new HashMap<>();

    /**
     * Returns a new mutable map with ten entries on every call, so a caller may change it without
     * affecting other callers.
     */
    public static Map<FontCategory, String> languageCodes() {
        HashMap<FontCategory, String> langCodes = new HashMap<>();
        langCodes.put(FontCategory.ALL_LANG_LATIN, "en");
        langCodes.put(FontCategory.ALL_LANG_CYRILLIC, "ru");
        langCodes.put(FontCategory.ALL_LANG_ARABIC, "ar");
        langCodes.put(FontCategory.ALL_LANG_HEBREW, "he");
        langCodes.put(FontCategory.ALL_LANG_THAI, "th");
        langCodes.put(FontCategory.ALL_LANG_VIETNAMESE, "vi");
        langCodes.put(FontCategory.ALL_LANG_GREEK, "gr");
        langCodes.put(FontCategory.ALL_LANG_KOREAN, "ko");
        langCodes.put(FontCategory.ALL_LANG_JAPANESE, "ja");
        langCodes.put(FontCategory.ALL_LANG_HINDU, "hi");
        return langCodes;
    }

    //Japanese
    public static List<Character.UnicodeBlock> japaneseBlocks = new ArrayList<>();
    //Korean
    public static List<Character.UnicodeBlock> koreanBlocks = new ArrayList<>();

    //Hindu
    public static List<Character.UnicodeBlock> hinduBlocks = new ArrayList<>();

    //Thai
    public static List<Character.UnicodeBlock> thaiBlocks = new ArrayList<>();

    public static List<Character.UnicodeBlock> cyrillicBlocks = new ArrayList<>();


    static {
        blocksByLanguage.put(FontCategory.ALL_LANG_CYRILLIC, Arrays.asList(Character.UnicodeBlock.CYRILLIC,
                Character.UnicodeBlock.CYRILLIC_SUPPLEMENTARY, Character.UnicodeBlock.CYRILLIC_EXTENDED_A,
                Character.UnicodeBlock.CYRILLIC_EXTENDED_B));
        blocksByLanguage.put(FontCategory.ALL_LANG_JAPANESE, Arrays.asList(Character.UnicodeBlock.HIRAGANA,
                Character.UnicodeBlock.KATAKANA));
        blocksByLanguage.put(FontCategory.ALL_LANG_HINDU, Arrays.asList(Character.UnicodeBlock.DEVANAGARI,
                Character.UnicodeBlock.DEVANAGARI_EXTENDED));
        blocksByLanguage.put(FontCategory.ALL_LANG_THAI, Collections.singletonList(Character.UnicodeBlock.THAI));
        blocksByLanguage.put(FontCategory.ALL_LANG_KOREAN, Arrays.asList(Character.UnicodeBlock.HANGUL_SYLLABLES,
                Character.UnicodeBlock.HANGUL_JAMO, Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO));

        // These growable lists are separate objects from the map values, so editing one leaves the
        // other unchanged. Compared with their map entries, hinduBlocks lacks DEVANAGARI_EXTENDED
        // and koreanBlocks lacks HANGUL_COMPATIBILITY_JAMO.
        cyrillicBlocks.add(Character.UnicodeBlock.CYRILLIC);
        cyrillicBlocks.add(Character.UnicodeBlock.CYRILLIC_SUPPLEMENTARY);
        cyrillicBlocks.add(Character.UnicodeBlock.CYRILLIC_EXTENDED_A);
        cyrillicBlocks.add(Character.UnicodeBlock.CYRILLIC_EXTENDED_B);

        japaneseBlocks.add(Character.UnicodeBlock.HIRAGANA);
        japaneseBlocks.add(Character.UnicodeBlock.KATAKANA);
        hinduBlocks.add(Character.UnicodeBlock.DEVANAGARI);
        thaiBlocks.add(Character.UnicodeBlock.THAI);
        koreanBlocks.add(Character.UnicodeBlock.HANGUL_SYLLABLES);
        koreanBlocks.add(Character.UnicodeBlock.HANGUL_JAMO);
    }
}
