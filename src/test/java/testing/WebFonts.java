package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.core.provider.FontsContractCompat;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.core.CacheManager;
import app.editor.panels.TrialChecker;
import app.storage.StoragePaths;
import app.typeface.TypefaceCache;
import app.font.FavoritesStore;
import app.font.FontUtils;
import app.font.GoogleFontsManager;
import webfonts.WebFontServer;

/**
 * The web fonts around the app in tests: the replacement font server (stubs/webfonts) on a
 * loopback port, serving copies of this machine's DejaVu fonts (Debian's fonts-dejavu-core) under
 * the families asked for, and named by the app's "web_fonts_url" setting; and the device's Google
 * Play services font provider, which knows none of these families (FONT_NOT_FOUND), so the app
 * downloads their files from the URLs of the list.
 */
public final class WebFonts {

    static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu");

    public final File folder;
    public final WebFontServer server;

    private WebFonts(File folder) throws IOException {
        this.folder = folder;
        this.server = WebFontServer.start(folder, 0);
    }

    /**
     * Starts a server whose folder holds the given fonts ("category/Family", e.g. "display/Lobster"),
     * padded with "Sample N" families to 501 fonts: the app keeps only lists of more than 500.
     */
    public static WebFonts start(String... fonts) throws IOException {
        File folder = Files.createTempDirectory("webfonts").toFile();
        File sans = new File(DEJAVU, "DejaVuSans.ttf");
        for (String font : fonts) {
            File file = new File(folder, font + ".ttf");
            file.getParentFile().mkdirs();
            String source = font.startsWith("serif/") ? "DejaVuSerif.ttf" : font.startsWith("monospace/") ? "DejaVuSansMono.ttf" : "DejaVuSans.ttf";
            Files.copy(new File(DEJAVU, source).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new File(folder, "sans-serif").mkdirs();
        for (int i = fonts.length; i < 501; i++) {
            Files.createSymbolicLink(new File(folder, "sans-serif/Sample " + i + ".ttf").toPath(), sans.toPath());
        }
        WebFonts web = new WebFonts(folder);
        CacheManager.getAddTextPrefs().edit().putString("web_fonts_url", web.server.listUrl()).commit();
        installFontProvider();
        return web;
    }

    public void stop() {
        server.stop();
    }

    /** The app's process-wide font state, which a new Application of the next test must not see. */
    public static void resetAppState() {
        StoragePaths.baseDir = null;
        FontUtils.cachedGoogleFonts = null;
        FontUtils.typefaceCache.clear();
        GoogleFontsManager.fontsBySubset.clear();
        GoogleFontsManager.httpClient = null;
        FavoritesStore.favorites = null;
        TrialChecker.trialState = -1;
        TypefaceCache.INSTANCE.lruCache.evictAll();
    }

    /** Google Play services' font provider on the device, signed as the app's certificate list asks. */
    public static void installFontProvider() {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.gms.fonts";
        provider.packageName = "com.google.android.gms";
        provider.name = FontProvider.class.getName();
        PackageInfo gms = new PackageInfo();
        gms.packageName = provider.packageName;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = provider.packageName;
        provider.applicationInfo = gms.applicationInfo;
        gms.providers = new ProviderInfo[]{provider};
        gms.signatures = new Signature[0];
        shadowOf(Device.app().getPackageManager()).installPackage(gms);
        Robolectric.setupContentProvider(FontProvider.class, provider.authority);
    }

    /** Answers every family with FONT_NOT_FOUND. */
    public static class FontProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{FontsContractCompat.Columns._ID,
                    FontsContractCompat.Columns.RESULT_CODE});
            cursor.addRow(new Object[]{1, FontsContractCompat.Columns.RESULT_CODE_FONT_NOT_FOUND});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
