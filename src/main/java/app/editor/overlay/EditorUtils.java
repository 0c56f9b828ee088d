package app.editor.overlay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;

import app.core.BaseApplication;
import app.core.CacheManager;
import app.editor.panels.ValueCallback;
import app.geometry.ElementTransform;
import app.geometry.FitTransform;
import app.bravatra.MatrixAdapter;
import app.editor.StorageUtils;
import app.overlay.text.ElementStyle;
import app.overlay.text.Sticker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solsavex.addtext.ui.editor.project.OverlayProjDataDeserializer;
import app.overlay.text.TextOverlay;
import app.editor.ProjectEditor;
import app.overlay.TargetOverlay;
import app.media.player.PlaybackStateListener;
import app.media.player.PositionCallback;
import app.media.player.Refs;
import app.media.player.probe.model.VideoInfo;
import app.storage.StoragePaths;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import app.ui.colorpicker.ColorCallback;
import app.ui.colorpicker.ExtendedSelectionListener;
import app.ui.recycler.SelectableListAdapter;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import app.ui.colorpicker.FontLoadRunnable;
import app.ui.colorpicker.FontTask;
import app.font.FontItem;
import app.ui.animation.AlphaAnimation;
import app.ui.animation.AnimationParams;
import app.ui.animation.BaseAnimation;
import app.ui.animation.FlipAnimation;
import app.ui.animation.ScaleAnimation;
import app.ui.animation.ShimmerAnimation;
import app.ui.animation.SlideDownAnimation;
import app.ui.animation.SlideLeftAnimation;
import app.ui.animation.SlideRightAnimation;
import app.ui.animation.SlideUpAnimation;
import app.ui.animation.SpinAnimation;
import com.solsavex.addtext.video.txtanim.TextAnimView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Static helpers shared by the editor: unit conversion, theme colours, view geometry and
 * keyboard, resource arrays, image bounds/decoding, GL buffers, the text style folder and
 * small network/store helpers.
 */
public final class EditorUtils {

    private EditorUtils() {
    }

    // ---------------------------------------------------------------- units

    /** dp to pixels, rounded to the nearest whole pixel. */
    public static int dpToPixels(float dp) {
        return Math.round(dpToPx(dp));
    }

    /** dp to pixels, unrounded. */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- theme

    /** The colour value of a theme attribute, or 0 when the theme does not define it. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    /** Same as {@link #getThemeColor}: the colour a theme attribute resolves to. */
    public static int resolveColor(Context context, int attr) {
        return getThemeColor(context, attr);
    }

    /** The resource id a theme attribute points at, or -1 when it points at none. */
    public static int resolveThemeAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            return value.resourceId;
        }
        return -1;
    }

    /** The colour resource id of the theme's element colour, or -1. */
    public static int getDefaultThemeColor(Context context) {
        return resolveThemeAttr(context, R.attr.themeElementColor);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // ---------------------------------------------------------------- views

    /**
     * Size of a square view from its two measure specs: the smaller of the two given sizes, or the
     * one that is given when the other is unspecified.
     */
    public static int resolveSize(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            return height;
        }
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            return width;
        }
        return Math.min(width, height);
    }

    /** Detaches the view from its parent, if it has one. */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Position of the view inside its root view: {x, y}. */
    public static int[] getLocationInRoot(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int[] rootLocation = new int[2];
        view.getRootView().getLocationInWindow(rootLocation);
        location[0] -= rootLocation[0];
        location[1] -= rootLocation[1];
        return location;
    }

    /** Position of the view on the screen: {x, y}. */
    public static int[] getScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /** Distance from the view's top edge to the bottom of its root view. */
    public static int getViewBottomOffset(View view) {
        return view.getRootView().getHeight() - getLocationInRoot(view)[1];
    }

    /** Smoothly scrolls the list so the item at the position is centred (or into view). */
    public static void scrollToItem(RecyclerView recyclerView, int position) {
        if (position < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View child = layoutManager != null ? layoutManager.findViewByPosition(position) : null;
        if (child == null || !(layoutManager instanceof LinearLayoutManager)) {
            recyclerView.smoothScrollToPosition(position);
            return;
        }
        if (((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL) {
            int childCenter = (child.getLeft() + child.getRight()) / 2;
            recyclerView.smoothScrollBy(childCenter - recyclerView.getWidth() / 2, 0);
        } else {
            int childCenter = (child.getTop() + child.getBottom()) / 2;
            recyclerView.smoothScrollBy(0, childCenter - recyclerView.getHeight() / 2);
        }
    }

    /** Focuses the view and shows the soft keyboard for it. */
    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Hides the soft keyboard; true when it was shown and is now being hidden. */
    public static boolean hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    // ---------------------------------------------------------------- resources

    /** The colours of an array resource (colour or integer items). */
    public static List<Integer> getIntList(Context context, int arrayRes) {
        TypedArray array = context.getResources().obtainTypedArray(arrayRes);
        List<Integer> list = new ArrayList<>(array.length());
        try {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getColor(i, 0));
            }
        } finally {
            array.recycle();
        }
        return list;
    }

    public static List<Integer> getColorList(Context context, int arrayRes) {
        return getIntList(context, arrayRes);
    }

    public static List<Integer> colorsFromArray(Context context, int arrayRes) {
        return getIntList(context, arrayRes);
    }

    // ---------------------------------------------------------------- images

    /** Opens a path that is either a content/file/android.resource uri or a plain file path. */
    private static InputStream openImage(Context context, String path) throws IOException {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
            return context.getContentResolver().openInputStream(uri);
        }
        return new FileInputStream(uri.getScheme() != null ? uri.getPath() : path);
    }

    /**
     * Decodes the image with the options (with inJustDecodeBounds only its size is filled in).
     * Returns null when the image cannot be read.
     */
    public static Bitmap decodeBitmapFromUri(Context context, String path, BitmapFactory.Options options) {
        try (InputStream in = openImage(context, path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The image's size (outWidth/outHeight; -1 when unreadable) without decoding its pixels. */
    public static BitmapFactory.Options getImageBounds(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeBitmapFromUri(context, path, options);
        return options;
    }

    /** Clockwise rotation in degrees from the image's EXIF orientation (0 when none). */
    public static float getImageOrientation(Context context, String path) {
        try (InputStream in = openImage(context, path)) {
            ExifInterface exif = new ExifInterface(in);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90.0f;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180.0f;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270.0f;
                default:
                    return 0.0f;
            }
        } catch (IOException | RuntimeException e) {
            return 0.0f;
        }
    }

    // ---------------------------------------------------------------- GL

    public static void makeIdentityMatrix(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }

    /** A direct, native-order float buffer holding the values, positioned at 0. */
    public static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    // ---------------------------------------------------------------- export

    /** Bit rate (bits/s) for a video of that size and frame rate: 0.14 bits per pixel per frame. */
    public static long estimateBitrate(int width, int height, int frameRate) {
        return (long) (width * (long) height * frameRate * 0.14);
    }

    // ---------------------------------------------------------------- files

    /** Closes the resource, ignoring a null one and any error. */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // ignored
        }
    }

    /** The folder of saved text styles (one sub-folder per style), created if missing. */
    public static File getSystemDir() {
        File dir = new File(StoragePaths.resolveInBase(".system3/"));
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    /**
     * Clears the entries of an old style folder (the external one) and records that the default
     * styles are set up, so the check in ProjectEditor does not run again.
     */
    public static void markStylesCreated(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        CacheManager.getAddTextPrefs().edit().putBoolean("_n_default_textstyles_created_key", true).apply();
    }

    /**
     * First-run set-up of the text style folder: makes sure it exists and records under the
     * preference key that it is done. No preset styles ship with the app, so the folder starts
     * empty and fills with the styles the user saves.
     */
    public static void createDefaultTextStyles(String prefKey) {
        File dir = getSystemDir();
        if (dir.isDirectory()) {
            CacheManager.getAddTextPrefs().edit().putBoolean(prefKey, true).apply();
        }
    }

    // ---------------------------------------------------------------- saved text styles

    /** Name of the file inside a style folder that holds the style as JSON. */
    public static final String STYLE_FILE = "txt_style.txt";

    private static Gson styleGson;

    /** The Gson that reads and writes saved styles (same adapters as project drafts). */
    private static synchronized Gson getStyleGson() {
        if (styleGson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.enableComplexMapKeySerialization();
            builder.registerTypeAdapter(android.graphics.Matrix.class, new MatrixAdapter());
            builder.registerTypeAdapter(ElementStyle.class, new OverlayProjDataDeserializer());
            styleGson = builder.create();
        }
        return styleGson;
    }

    /**
     * Saves the text overlay as a new style folder (named by the current time, so newer styles
     * sort first) and returns the folder name. The style's font and texture paths are stored as
     * they are; relative ones resolve against the style folder when loaded (copyFiles is not
     * used for styles).
     */
    public static String saveProject(TextOverlay overlay, boolean copyFiles) {
        String name = String.valueOf(System.currentTimeMillis());
        File dir = new File(getSystemDir(), name);
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalStateException("Style folder not created: " + dir);
        }
        StorageUtils.writeUtf8File(getStyleGson().toJson(overlay.toData(), ElementStyle.class), new File(dir, STYLE_FILE));
        return name;
    }

    /** Reads the text overlay saved in a style folder (see {@link #saveProject}). */
    public static TextOverlay loadProject(File dir) {
        String json = StorageUtils.readTextFile(new File(dir, STYLE_FILE));
        if (json == null || json.isEmpty()) {
            throw new IllegalStateException("Style not found: " + dir);
        }
        ElementStyle data = getStyleGson().fromJson(json, ElementStyle.class);
        // Relative paths resolve under the style folder (".system3/<name>/").
        return TextOverlay.fromProjectData(data, dir.getName(), true);
    }

    // ---------------------------------------------------------------- network / store

    private static OkHttpClient httpClient;

    /** One shared HTTP client (30 s timeouts). */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    public static Request buildRequest(String url) {
        return new Request.Builder().url(url).build();
    }

    /** An intent that views this app's store page at the base url (e.g. "market://details"). */
    public static Intent buildStoreIntent(Activity activity, String baseUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + "?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    /** Opens this app's store page in the store app, or in the browser when there is none. */
    public static void openPlayStore(Activity activity) {
        try {
            activity.startActivity(buildStoreIntent(activity, "market://details"));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(buildStoreIntent(activity, "https://play.google.com/store/apps/details"));
        }
    }

    // ---------------------------------------------------------------- progress and dialogs

    /** An indeterminate spinner, 48 dp, centred in a FrameLayout parent. */
    public static ProgressBar createProgressBar(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = dpToPixels(48.0f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        return progressBar;
    }

    /**
     * The request for a family of the Google Fonts provider (Play services). The provider is checked
     * against the certificates in R.array.com_google_android_gms_fonts_certs.
     */
    public static FontRequest googleFontRequest(String familyName) {
        return new FontRequest("com.google.android.gms.fonts", "com.google.android.gms",
                "name=" + familyName, R.array.com_google_android_gms_fonts_certs);
    }

    /**
     * A task that loads the typeface of a Google font: from its cache file, else from the font
     * provider, else (provider has no such family) by downloading font.url into the cache file.
     * With sizeLimited, a download over the size limit is not made. Results reach callback on the
     * main thread.
     */
    public static FontTask createFontLoader(boolean sizeLimited, FontItem font, Context context,
                                            FontsContractCompat.FontRequestCallback callback) {
        return new FontLoadRunnable(font.fontName, font.url, context, sizeLimited, font,
                StoragePaths.getFontCacheFile(font.fontName), new Handler(Looper.getMainLooper()),
                callback, googleFontRequest(font.fontName));
    }

    /**
     * The content Uri of the font file that the Google Fonts provider serves for the family. Blocks
     * while the provider answers; throws when it has no file for the family.
     */
    public static Uri getFontUri(String familyName) throws PackageManager.NameNotFoundException, FileNotFoundException {
        FontsContractCompat.FontFamilyResult result =
                FontsContractCompat.fetchFonts(BaseApplication.appContext, null, googleFontRequest(familyName));
        if (result.getStatusCode() == FontsContractCompat.FontFamilyResult.STATUS_OK && result.getFonts() != null) {
            for (FontsContractCompat.FontInfo info : result.getFonts()) {
                if (info.getResultCode() == FontsContractCompat.Columns.RESULT_CODE_OK) {
                    return info.getUri();
                }
            }
        }
        throw new FileNotFoundException("No font file from the provider for " + familyName);
    }

    /** The cancel button of a font download dialog: stops the download and closes the dialog. */
    public static void confirmDialog(FontTask task, DialogInterface dialog, int which) {
        if (task instanceof FontLoadRunnable) {
            ((FontLoadRunnable) task).cancelFlag[0] = true;
        }
        dialog.dismiss();
    }

    /** The download finished: stops the progress updates posted on the handler and closes the dialog. */
    public static void dismissDialog(Handler handler, DialogInterface dialog, Object result) {
        handler.removeCallbacksAndMessages(null);
        dialog.dismiss();
    }

    // ---------------------------------------------------------------- colour picking

    /**
     * A colour picker panel of the given height (wrap content when not positive): the HSV picker
     * reports each change to listener.onItemAdjusted, and its OK button reports the colour to
     * listener.onItemSelected and closes the panel.
     */
    public static View createColorPickerView(Context context, int height, int color, ExtendedSelectionListener listener) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setClickable(true);
        panel.setBackgroundColor(getThemeColor(context, android.R.attr.colorBackground));
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        panelParams.gravity = Gravity.BOTTOM;
        panel.setLayoutParams(panelParams);
        int padding = dpToPixels(8.0f);
        panel.setPadding(padding, padding, padding, padding);

        ColorPickerView picker = new ColorPickerView(context);
        picker.setColor(color, false);
        picker.setOnColorChangedListener(listener::onItemAdjusted);
        panel.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, height > 0 ? 1.0f : 0.0f));

        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            listener.onItemSelected(picker.getColor());
            removeFromParent(panel);
        });
        LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        doneParams.gravity = Gravity.END;
        panel.addView(done, doneParams);
        return panel;
    }

    /** Opens the colour picker panel over the bottom of the editor (see createColorPickerView). */
    public static void addColorPicker(EditorHost host, int height, int color, ExtendedSelectionListener listener) {
        ProjectEditor editor = (ProjectEditor) host;
        editor.overlayParent.addAnimatedView(createColorPickerView(editor.activity, height, color, listener), true);
    }

    /**
     * Eyedropper: shows a loupe over a snapshot of the editor view; each picked colour clears the
     * swatch selection of the adapter and goes to the listener.
     */
    public static void applyEditorBitmap(EditorHost host, RecyclerView recyclerView, SelectableListAdapter adapter, ColorCallback listener) {
        ProjectEditor editor = (ProjectEditor) host;
        View source = editor.editorView;
        if (source.getWidth() <= 0 || source.getHeight() <= 0) {
            return;
        }
        Bitmap snapshot = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        source.draw(new Canvas(snapshot));
        TargetOverlay bubble = new TargetOverlay(source.getContext());
        bubble.show(snapshot, (picked, moreColors) -> {
            adapter.clearSelection();
            listener.setColor(picked, moreColors);
        });
        editor.overlayParent.addAnimatedView(bubble.overlayView, false);
    }

    // ---------------------------------------------------------------- floating buttons

    /**
     * A floating button (icon and label) at x, y in the root. A click reports true and closes it;
     * if it is closed any other way (for example by a tap outside) false is reported.
     */
    private static TextView createFloatingButton(Context context, int x, int y, String text, int iconRes, ValueCallback<Boolean> callback) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
        button.setCompoundDrawablePadding(dpToPixels(8.0f));
        int padding = dpToPixels(12.0f);
        button.setPadding(padding, padding, padding, padding);
        button.setBackgroundColor(getThemeColor(context, android.R.attr.colorBackground));
        button.setElevation(dpToPx(4.0f));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.leftMargin = Math.max(0, x);
        params.topMargin = Math.max(0, y);
        button.setLayoutParams(params);
        boolean[] reported = new boolean[1];
        button.setOnClickListener(v -> {
            if (!reported[0]) {
                reported[0] = true;
                callback.onValue(true);
            }
            removeFromParent(button);
        });
        button.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (!reported[0]) {
                    reported[0] = true;
                    callback.onValue(false);
                }
            }
        });
        return button;
    }

    /** A one-item menu (icon and label) whose top-left corner is at x, y in the root. */
    public static View createMenuItemView(Context context, int x, int y, String text, int iconRes, ValueCallback<Boolean> callback) {
        return createFloatingButton(context, x, y, text, iconRes, callback);
    }

    // ---------------------------------------------------------------- media probing

    /**
     * Probes a video with a muted player: once its duration and tracks are known (or after
     * timeoutMs, or on an error) the player is released and the callback gets the duration in ms
     * (0 when unknown) and the track info.
     */
    public static void loadVideoSource(Context context, String uri, PositionCallback callback, long timeoutMs) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        player.setVolume(0.0f);
        Handler handler = new Handler(Looper.getMainLooper());
        PlaybackStateListener listener = new PlaybackStateListener(player, new Refs.ValueRef(false), new Refs.ValueRef(0L),
                new Refs.ValueRef(false), handler, callback, new VideoInfo());
        player.addListener(listener);
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        handler.postDelayed(listener::release, timeoutMs);
    }

    // ---------------------------------------------------------------- element sizing

    /**
     * Resets the element's transform so that its larger side is the given size in screen pixels,
     * unrotated and centred in the canvas.
     */
    public static void fitTextToSize(Sticker target, int size) {
        ElementTransform transform = target.transform;
        float width = target.getWidth();
        float height = target.getHeight();
        float longest = Math.max(width, height);
        if (transform == null || longest <= 0) {
            return;
        }
        FitTransform parent = transform.parent;
        // The parent matrix applies after the element's, so screen pixels are divided by its scale.
        float parentScale = parent != null && parent.scaleX != 0 ? parent.scaleX : 1.0f;
        float scale = size / longest / parentScale;
        transform.matrix.reset();
        transform.rotation = 0;
        transform.matrix.setScale(scale, scale);
        if (parent != null) {
            transform.matrix.postTranslate((parent.viewWidth - width * scale) / 2.0f,
                    (parent.viewHeight - height * scale) / 2.0f);
        }
        transform.syncScale();
    }

    /** The starting size of a new layer: see {@link #fitTextToSize}. */
    public static void applyInitialSize(Sticker layer, int size) {
        fitTextToSize(layer, size);
    }

    /** Closes a pop-up panel and reports the picked position. */
    public static void removeViewAndNotify(View panel, ValueCallback<Integer> onSelected, int position) {
        removeFromParent(panel);
        if (onSelected != null) {
            onSelected.onValue(position);
        }
    }

    // ---------------------------------------------------------------- time pickers

    /*
     * A time is edited as an int array {hours, minutes, seconds, milliseconds}. The pickers
     * write into it through the setters below; timeToMillis reads it back.
     */

    public static void setMinutes(int[] time, int minutes) {
        time[1] = minutes;
    }

    public static void setMinutesAlias(int[] time, int minutes) {
        setMinutes(time, minutes);
    }

    public static void setSeconds(int[] time, int seconds) {
        time[2] = seconds;
    }

    public static void setSecondsAlias(int[] time, int seconds) {
        setSeconds(time, seconds);
    }

    /** Sets the milliseconds from a tenths-of-a-second picker position (4 gives 400 ms). */
    public static void setCentiseconds(int[] time, int tenths) {
        time[3] = tenths * 100;
    }

    public static void setCentisecondsAlias(int[] time, int tenths) {
        setCentiseconds(time, tenths);
    }

    /** {h, m, s, ms} to milliseconds. */
    public static long timeToMillis(int[] time) {
        return ((time[0] * 60L + time[1]) * 60L + time[2]) * 1000L + time[3];
    }

    /** A picker of 00..59 (minutes or seconds). */
    public static RecyclerView createSecondsPicker(Context context, IntConsumer listener) {
        return createValuePicker(context, listener, "%02.0f", 60);
    }

    /**
     * A vertical wheel of the values 0..count-1, each shown with the float format; three rows are
     * visible and the middle one is the chosen value, reported to the listener when scrolling
     * stops.
     */
    public static RecyclerView createValuePicker(Context context, IntConsumer listener, String format, int count) {
        return createNumberWheel(context, listener, format, 0, count);
    }

    /** Largest value of the size ruler. */
    public static final int RULER_MAX = 500;

    /**
     * A size ruler: a wheel of the values 1..RULER_MAX, opened at the initial value and placed at
     * the given y in the root (right edge); each value it stops on goes to the listener.
     */
    public static View createFloatRuler(Context context, int initialValue, int top, IntConsumer listener) {
        RecyclerView wheel = createNumberWheel(context, listener, "%.0f", 1, RULER_MAX);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPixels(64.0f), dpToPixels(40.0f) * 3);
        params.gravity = Gravity.END | Gravity.TOP;
        params.topMargin = Math.max(0, top);
        wheel.setLayoutParams(params);
        wheel.setBackgroundColor(getThemeColor(context, android.R.attr.colorBackground));
        wheel.scrollToPosition(Math.max(0, Math.min(RULER_MAX - 1, initialValue - 1)));
        return wheel;
    }

    /** A wheel of count values starting at firstValue (see createValuePicker). */
    private static RecyclerView createNumberWheel(Context context, IntConsumer listener, String format, int firstValue, int count) {
        int rowHeight = dpToPixels(40.0f);
        RecyclerView picker = new RecyclerView(context);
        picker.setLayoutParams(new ViewGroup.LayoutParams(dpToPixels(48.0f), rowHeight * 3));
        picker.setPadding(0, rowHeight, 0, rowHeight);
        picker.setClipToPadding(false);
        picker.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        picker.setLayoutManager(layoutManager);
        picker.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView text = new TextView(parent.getContext());
                text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                return new RecyclerView.ViewHolder(text) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(String.format(Locale.US, format, (float) (firstValue + position)));
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(picker);
        picker.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                View snapped = snapHelper.findSnapView(layoutManager);
                if (snapped != null) {
                    listener.accept(firstValue + layoutManager.getPosition(snapped));
                }
            }
        });
        return picker;
    }

    /** A fixed two-digit number label (the hours beside the pickers). */
    public static TextView createNumberLabel(Context context, int value) {
        return createTextLabel(context, String.format(Locale.US, "%02d", value));
    }

    public static TextView createColonLabel(Context context) {
        return createTextLabel(context, ":");
    }

    public static TextView createTextLabel(Context context, String text) {
        TextView label = new TextView(context);
        label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        label.setPadding(dpToPixels(4.0f), 0, dpToPixels(4.0f), 0);
        label.setText(text);
        return label;
    }

    // ---------------------------------------------------------------- text animations

    /*
     * Animation type ids (AnimationParams.type), as TextAnimPresetView plays them: 0 alpha, 1 in from
     * the left, 2 zoom, 3 in from the right, 4 in from the bottom, 5 in from the top, 6 wipe,
     * 7 reveal, 8 rotate.
     */

    /** The animation for the params' type, or null for an unknown type. */
    public static BaseAnimation createEffect(AnimationParams params) {
        switch (params.type) {
            case 0:
                return new AlphaAnimation(params);
            case 1:
                return new SlideRightAnimation(params);
            case 2:
                return new ScaleAnimation(params);
            case 3:
                return new SlideLeftAnimation(params);
            case 4:
                return new SlideUpAnimation(params);
            case 5:
                return new SlideDownAnimation(params);
            case 6:
                return new ShimmerAnimation(params);
            case 7:
                return new FlipAnimation(params);
            case 8:
                return new SpinAnimation(params);
            default:
                return null;
        }
    }

    /** Fade in from the alpha value (0..255) to opaque. */
    public static BaseAnimation createAlphaEffect(float startAlpha) {
        return createEffect(new AnimationParams(0, startAlpha));
    }

    public static BaseAnimation createFromLeftEffect(float factor) {
        return createEffect(new AnimationParams(1, factor));
    }

    /** Zoom from the scale factor to 1 (below 1 zooms in, above 1 zooms out). */
    public static BaseAnimation createZoomEffect(float factor) {
        return createEffect(new AnimationParams(2, factor));
    }

    public static BaseAnimation createFromRightEffect(float factor) {
        return createEffect(new AnimationParams(3, factor));
    }

    public static BaseAnimation createFromBottomEffect(float factor) {
        return createEffect(new AnimationParams(4, factor));
    }

    /** Wipe with the band at the angle in degrees and the default band size. */
    public static BaseAnimation createDefaultWipeEffect(float angle) {
        return createEffect(new AnimationParams(6, angle));
    }

    /** Rotate from the angle in degrees to 0. */
    public static BaseAnimation createRotateEffect(float angle) {
        return createEffect(new AnimationParams(8, angle));
    }

    /** The TextAnimView type name that previews the params' animation, or null. */
    private static String animViewType(AnimationParams params) {
        switch (params.type) {
            case 0:
                return "alpha";
            case 1:
                return "from_left";
            case 2:
                return params.factor < 1.0f ? "zoom_in" : "zoom_out";
            case 3:
                return "from_right";
            case 4:
                return "from_bottom";
            case 5:
                return "from_top";
            case 6:
                return "wipe";
            case 7:
                return "reveal";
            case 8:
                return "rotate";
            default:
                return null;
        }
    }

    /** The preview button inside the container that shows the params' animation, or null. */
    public static TextAnimView findAnimView(AnimationParams params, ViewGroup container) {
        String type = animViewType(params);
        if (type == null) {
            return null;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextAnimView && type.equals(((TextAnimView) child).type)) {
                return (TextAnimView) child;
            }
            if (child instanceof ViewGroup) {
                TextAnimView found = findAnimView(params, (ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- nested

    /**
     * A small floating button (icon and text) for an overlay host: its top-left corner at (x, y
     * minus its height), in the host's coordinates. onResult gets true when the button is tapped
     * (which also removes it) and false when it goes away untapped.
     */
    public static View createPopupButton(Context context, int x, int y, String text, int iconRes,
                                         java.util.function.Consumer<Boolean> onResult) {
        TextView button = new TextView(context);
        int pad = dpToPixels(8f);
        int height = dpToPixels(40f);
        button.setText(text);
        button.setSingleLine(true);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(pad, 0, pad, 0);
        button.setCompoundDrawablePadding(pad / 2);
        button.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        button.setBackgroundColor(0xEE000000);
        button.setTextColor(0xFFFFFFFF);
        android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.leftMargin = Math.max(0, x);
        lp.topMargin = Math.max(0, y - height);
        button.setLayoutParams(lp);
        final boolean[] done = {false};
        button.setOnClickListener(v -> {
            if (!done[0]) {
                done[0] = true;
                onResult.accept(Boolean.TRUE);
            }
            removeFromParent(v);
        });
        button.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (!done[0]) {
                    done[0] = true;
                    onResult.accept(Boolean.FALSE);
                }
            }
        });
        return button;
    }

    /** A saved text style: its folder (or name) and, once loaded, its overlay. */
    public static class FileEntry {
        public File file;
        public String name;
        public TextOverlay project;

        public FileEntry(File file) {
            this.file = file;
            this.name = file.getName();
        }

        public FileEntry(TextOverlay project, String name) {
            this.project = project;
            this.name = name;
            this.file = new File(getSystemDir(), name);
        }
    }

    /**
     * The app's unlock check: whether this installation is cleared to use the app (a licence
     * check, not a premium or trial state; premium fonts go through TrialChecker). While it is
     * false, a save job that the SaveService has just submitted is cancelled at once, and a click
     * on the font panel does nothing. Nothing passes it here.
     */
    public static boolean isUnlocked() {
        return false;
    }

    /**
     * Whether an export may run: the unlock check, as SaveActivity asks it (the just-submitted job
     * is cancelled while it is false).
     */
    public static boolean canRunExport() {
        return isUnlocked();
    }
}
