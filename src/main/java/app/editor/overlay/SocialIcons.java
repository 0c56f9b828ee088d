/*
 * Fixed map from an app's package name to the bundled icon drawn for it in the share list;
 * SocialItem looks its icon up here, and a package with no entry gets null.
 */
package app.editor.overlay;

import java.util.HashMap;

import com.velvavo.videoeditor.R;

public class SocialIcons {
    public static HashMap<String,Integer> iconsByPackage = new HashMap<>();
    static {
        iconsByPackage
                .put("com.facebook.katana", R.drawable.ic_fb);

        iconsByPackage
                .put("com.instagram.android", R.drawable.ic_insta);

        iconsByPackage
                .put("com.whatsapp", R.drawable.ic_wapp);

        iconsByPackage
                .put("com.facebook.orca", R.drawable.ic_msnger);

        iconsByPackage
                .put("", R.drawable.ic_share_24dp);
    }
}
