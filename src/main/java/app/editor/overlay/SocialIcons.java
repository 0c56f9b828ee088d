package app.editor.overlay;

import java.util.HashMap;

import app.core.AppResources;

public class SocialIcons {
    /**
     * Maps a package name to its bundled icon. get returns null for packages not listed here, and
     * SocialItem keeps that null as iconRes.
     */
    public static HashMap<String,Integer> iconsByPackage = new HashMap<>();
    static {
        iconsByPackage
                .put("com.facebook.katana", AppResources.DrawableRes.ic_fb);

        iconsByPackage
                .put("com.instagram.android", AppResources.DrawableRes.ic_insta);

        iconsByPackage
                .put("com.whatsapp", AppResources.DrawableRes.ic_wapp);

        iconsByPackage
                .put("com.facebook.orca", AppResources.DrawableRes.ic_msnger);

        iconsByPackage
                .put("", AppResources.DrawableRes.ic_share_24dp);
    }
}
