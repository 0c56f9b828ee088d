/*
 * Static table of the bundled asset fonts. Each path field names a file under the assets "fonts/"
 * folder, and allFonts pairs these paths with display names through FontItem.createAssetFont. Its
 * first entry uses the "default" path and is also kept in defaultFont. getDisplayName maps a
 * stored path back to its name; FontItem.fromJson uses it for asset fonts saved without a name.
 */
package app.font;

public class FontRegistry {
    /**
     * Paths are relative to the app assets and must match stored fontPath values exactly, since
     * getDisplayName compares them with equals.
     */
    public static String pathJosefinSans = "fonts/font_5.ttf";

    public static String pathOldStandard = "fonts/font_6.ttf";

    public static String pathOswald = "fonts/font_7.ttf";

    public static String pathYanoneKaffeesatz = "fonts/font_12.ttf";
    public static String pathPoiretOne = "fonts/font_13.ttf";

    public static String pathAbrilFatface = "fonts/font_14.ttf";
    public static String pathRighteous = "fonts/font_15.ttf";
    public static String pathChewy = "fonts/font_16.ttf";
    public static String pathPlayball = "fonts/font_17.ttf";

    public static String pathSpecialElite = "fonts/font_18.ttf";
    public static String pathIndieFlower = "fonts/font_19.ttf";
    public static String pathShadowsIntoLight = "fonts/font_20.ttf";
    public static String pathDancingScript = "fonts/font_21.ttf";

    public static String pathArchitectsDaughter = "fonts/font_22.ttf";
    public static String pathComingSoon = "fonts/font_23.ttf";
    public static String pathCourgette = "fonts/font_24.ttf";
    public static String pathInconsolata = "fonts/font_25.ttf";

    public static String pathVT323 = "fonts/font_28.ttf";
    public static String pathCuriveMono = "fonts/font_29.ttf";
    public static String pathShareTechMono = "fonts/font_30.ttf";

    /**
     * Assigned inside the array initializer, so it is the same instance as allFonts[0], not an
     * equal copy.
     */
    public static FontItem defaultFont;

    /**
     * The path fields are declared above this array, so static initialization sets them first;
     * declared below it, they would still be null when the entries are built.
     */
    public static FontItem[] allFonts = new FontItem[]{
            defaultFont = FontItem.createAssetFont("default", "Default"),
            FontItem.createAssetFont(pathJosefinSans, "Josefin Sans"),
            FontItem.createAssetFont(pathOldStandard, "Old Standard"),
            FontItem.createAssetFont(pathOswald, "Oswald"),
            FontItem.createAssetFont(pathYanoneKaffeesatz, "Yanone Kaffeesatz"),

            FontItem.createAssetFont(pathPoiretOne, "Poiret One"),
            FontItem.createAssetFont(pathAbrilFatface, "Abril Fatface"),
            FontItem.createAssetFont(pathRighteous, "Righteous"),
            FontItem.createAssetFont(pathChewy, "Chewy"),
            FontItem.createAssetFont(pathPlayball, "Playball"),

            FontItem.createAssetFont(pathSpecialElite, "Special Elite"),
            FontItem.createAssetFont(pathIndieFlower, "Indie Flower"),
            FontItem.createAssetFont(pathShadowsIntoLight, "Shadows Into Light"),
            FontItem.createAssetFont(pathDancingScript, "Dancing Script"),
            FontItem.createAssetFont(pathArchitectsDaughter, "Architects Daughter"),
            FontItem.createAssetFont(pathComingSoon, "Coming Soon"),
            FontItem.createAssetFont(pathCourgette, "Courgette"),
            FontItem.createAssetFont(pathInconsolata, "Inconsolata"),

            FontItem.createAssetFont(pathVT323, "VT323"),
            FontItem.createAssetFont(pathCuriveMono, "Cutive Mono"),
            FontItem.createAssetFont(pathShareTechMono, "Share Tech Mono"),
    };

    /**
     * "default" returns at once. Other paths are matched by a linear scan, and an unknown path, or
     * null, gives "" because equals(null) is false.
     */
    public static String getDisplayName(String fontPath) {
        if ("default".equals(fontPath))
            return "Default";

        for (FontItem f : allFonts) {
            if (f.filePath.equals(fontPath)) {
                return f.fontName;
            }
        }

        return "";
    }

}
