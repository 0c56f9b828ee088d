/*
 * Share target whose bundled icon is looked up by package name at construction, null when
 * unmapped.
 */
package app.editor.overlay;

public class SocialItem {
    public String packageName;
    public Integer iconRes;
    public String label;

    public SocialItem(String label, String packageName) {
        this.packageName = packageName;
        this.label = label;
        this.iconRes = SocialIcons.iconsByPackage.get(packageName);
    }

}
