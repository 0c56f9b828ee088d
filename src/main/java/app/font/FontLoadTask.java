/*
 * Removes a font item from its owning list adapter when run, but only while both the device check
 * and the adapter report that a network connection is available.
 */
package app.font;

import app.util.DeviceUtils;

public class FontLoadTask implements Runnable {
    public final FontListAdapter owner;
    public final FontItem fontInfo;

    public FontLoadTask(FontListAdapter owner, FontItem fontInfo) {
        this.owner = owner;
        this.fontInfo = fontInfo;
    }

    public void run() {
        if (DeviceUtils.isOnline(owner.context)) {
            if (owner.isNetworkAvailable()) {
                owner.removeItem(fontInfo);
            }
        }
    }
}
