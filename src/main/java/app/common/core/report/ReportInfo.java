package app.common.core.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The facts a crash report names besides the trace: app version, Android version and device.
 */
public class ReportInfo {

    public String stackTrace;
    public String appVersion;
    public String androidVersion;
    public String deviceModel;

    /**
     * Reads the versions and the device of this install; stackTrace is left for the caller.
     */
    public static ReportInfo create(Context context) {
        ReportInfo info = new ReportInfo();
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.appVersion = pkg.versionName + " (" + pkg.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            info.appVersion = "unknown";
        }
        info.androidVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        info.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        return info;
    }
}
