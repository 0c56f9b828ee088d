/*
 * Static helpers the editor uses for media storage, permission checks, sharing and the media
 * picker on Android. The MediaStore listing helpers page through audio, video and image rows. From
 * Android 10 on they pass a query Bundle built by buildQueryArgs, and before that they put LIMIT
 * and OFFSET in the sort string; rows whose file path is gone are dropped. Output locations come
 * from getOutputDir, which tries the app folder under Movies, then Movies, then Downloads; content
 * targets get a relative path instead. Picker results go through toMediaData into MediaData clips,
 * and handlePickResult swaps one clip in a ProjectEditor and pushes a history command. Shared
 * state is limited to the asset text cache and the application instances the helpers read.
 */
package app.editor;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import android.graphics.BitmapFactory;

import app.core.ThemeHelper;

import bolts.Task;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.CropParams;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.save.SaveService;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;

import app.ads.NativeAdLoader;
import app.media.player.MimeTypes;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.Item;
import app.edit.MediaInsertCommand;
import app.edit.ProjectEditor;
import app.core.BaseApplication;
import app.editor.overlay.EditorUtils;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and reaches resources through App.instance or BaseApplication.instance,
 * so the application object must exist before any helper runs.
 */
public class StorageUtils {

  /**
   * Converts DP value to pixels
   * @param dp DP Value
   * @return pixel, based on current screen density
   */
  public static int dpToPx(float dp) {
    // Uses the application's display metrics, so the result follows the screen density and not any
    // per-activity configuration.
    return dpToPx(App.instance, dp);
  }

  public static int dpToPx(Context context, float dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds to the nearest pixel for positive input. For example,
    // 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px, and 32 dp at 2.75 gives 88.5, so 88 px.
    return (int) (dp * density + 0.5f);
  }

  /**
   * Process-wide map from asset path to its full UTF-8 text, filled by readAssetText and never
   * cleared, so each asset is read from disk at most once while it keeps succeeding.
   */
  public static final Map<String, String> assetCache = new HashMap<>();

  public static String readAssetText(String file) {
    String result = assetCache.get(file);
    // A cache hit returns the stored text directly without touching the AssetManager.
    if (result != null) return result;

    AssetManager am = App.instance.getAssets();
    BufferedSource source = null;
    try {
      source = Okio.buffer(Okio.source(am.open(file)));
      result = source.readString(StandardCharsets.UTF_8);
      // Only a successful read is stored, so the cache never holds failure results.
      assetCache.put(file, result);
    } catch (IOException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      // A missing or unreadable asset yields an empty string after the exception is reported;
      // since nothing is cached, the next call tries to read the asset again.
      result = "";
    } finally {
      EditorUtils.closeQuietly(source);
    }
    return result;
  }

  /**
   * On Android 13 and later both the video and the image read permissions must be granted, because
   * the picker can show either type; 0 is the granted status.
   */
  public static boolean hasVideoPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      return ContextCompat.checkSelfPermission(BaseApplication.instance, Manifest.permission.READ_MEDIA_VIDEO) == 0
              && ContextCompat.checkSelfPermission(BaseApplication.instance, Manifest.permission.READ_MEDIA_IMAGES) == 0;
    }
    // Below Android 6 permissions are granted at install time, so the check always passes there;
    // otherwise the legacy external storage read permission decides.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
        ContextCompat.checkSelfPermission(BaseApplication.instance, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Below Android 13 this returns true without any check. On 13 and later a missing audio
   * permission is requested only when the context is an Activity, and false is returned in both
   * missing cases, so callers must retry after the permission result arrives.
   */
  public static boolean checkAudioPermission(Context context){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      boolean granted= ContextCompat.checkSelfPermission(BaseApplication.instance, Manifest.permission.READ_MEDIA_AUDIO) == 0;
      if (granted){
        return true;
      }
      if (context instanceof Activity){
        // The grant result reaches the activity's permission callback under request code 7771,
        // which is the code that callback must match.
        ActivityCompat.requestPermissions((Activity)context,new String[]{Manifest.permission.READ_MEDIA_AUDIO}, 7771);
        return false;
      }
      return false;
    }
   return true;
  }

  public static boolean isScopedStorage() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }

  /**
   * True below Android 6 and from Android 10 on, where isScopedStorage holds; only in between is
   * the write permission actually checked.
   */
  public static boolean hasStoragePermission() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isScopedStorage() ||
        ContextCompat.checkSelfPermission(BaseApplication.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Folder name under the public Movies directory, used by getMoviesDir, getOutputPath and
   * getMoviesPath.
   */
  private final static String DIRECTORY_VU = "Video-Editor";
  
  public static void sendFeedbackEmail(Context context) {
    Intent intentEmail = new Intent(Intent.ACTION_SEND);
    intentEmail.setType("plain/text");
    String[] email = { "feedback@mail.example" };
    intentEmail.putExtra(Intent.EXTRA_EMAIL,
        email);
    // The subject is device manufacturer, model and OS release separated by single spaces, then
    // two spaces and the localized subject text, so feedback arrives tagged with the sender's
    // device.
    String subject = new StringBuilder().append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" ").append(Build.VERSION.RELEASE).append("  ").append(context.getString(R.string.gen_email_subject)).toString();
    intentEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
    intentEmail.putExtra(Intent.EXTRA_TEXT, "");

    context.startActivity(Intent.createChooser(intentEmail, context.getString(R.string.gen_choose_email_client)));
  }

  public static void shareApp(Context context) {
    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("text/plain");

    // Links to the app's own store page, built from the running package name so it works for any
    // build variant's package.
    i.putExtra(Intent.EXTRA_TEXT,
        "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    context.startActivity(
        Intent.createChooser(i, context.getString(R.string.gen_invite_friends_select_app)));
  }

  public static void startSaveService(Context context) {
    // The intent targets SaveService through the application context, while the caller's context
    // starts it.
    context.startService(new Intent(App.instance, SaveService.class));
  }

  public static File getInternalFile(String name) {
    return new File(App.instance.getFilesDir(), name);
  }

  /**
   * Returns -1 when the cursor has no such column; callers treat non-positive ids as absent rows.
   */
  public static long getLongColumn(Cursor c, String name) {
    int columnIndex = c.getColumnIndex(name);
    if( columnIndex!=-1 ){
      return c.getLong(columnIndex);
    }
    return -1;
  }

  /**
   * An absent column gives an empty string instead of null, so callers test with
   * TextUtils.isEmpty.
   */
  public static String getStringColumn(Cursor c, String name) {
    int columnIndex = c.getColumnIndex(name);
    if( columnIndex!=-1 ){
      return c.getString(columnIndex);
    }
    return "";
  }

  public static int getIntColumn(Cursor c, String name) {
    int columnIndex = c.getColumnIndex(name);
    if(columnIndex!=-1){
      return c.getInt(columnIndex);
    }
    return -1;
  }


  /**
   * Reads the size column of the given content
   * @return size in bytes, or -1 when it cannot be read
   */

  public static long getFileSize(Context context, Uri path) {
    // Stays at -1 when the cursor is null or empty or when any exception occurs, including a
    // missing size column, which getColumnIndexOrThrow reports as an exception.
    long result = -1;
    Cursor mCursor = null;
    try {
      mCursor = context.getContentResolver().query(path,
              new String[]{OpenableColumns.SIZE}, null, null, null);
      if (mCursor != null && mCursor.moveToFirst()) {
        int idx = mCursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
        result = mCursor.getLong(idx);
      } else {
        return result;
      }
    } catch (Exception e) {
      return result;
    } finally {
      EditorUtils.closeQuietly(mCursor);
    }
    return result;
  }

  /**
   * Return whether file can be modified
   * @param file target file
   * @return true when all conditions passed
   */

  public static boolean canWriteFile(File file) {
    try {
      // Null input and a file that does not exist both give false; a SecurityException from the
      // checks also maps to false.
      return file != null && file.exists() && file.canWrite();
    } catch (SecurityException e) {
      return false;
    }
  }

  /**
   * Returns null for a null or missing file, or when the video table has no row for its path.
   */
  public static Uri findVideoUri(Context context, File file) {
    if (file == null || !file.exists()) return null;

    long id = -1;
    ContentResolver contentResolver = context.getContentResolver();
    String[] projection = new String[]{MediaStore.Video.Media._ID};
    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    // Matches the row whose stored data path equals the file's absolute path exactly; only the
    // first match is used.
    Cursor cursor = contentResolver.query(uri,  projection, MediaStore.Video.Media.DATA + " = ?", new String[]{ file.getAbsolutePath() }, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        id = getLongColumn(cursor, MediaStore.Video.Media._ID);
      }
      cursor.close();
    }
    // A non-positive id (-1 from no row or no column) yields null instead of a content uri.
    if (id > 0) {
      return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }
    return null;
  }

  @NonNull
  public static String[] concatArrays(@NonNull String[] a, @NonNull String[] b) {
    final int lenA = a.length;
    final int lenB = b.length;

    // The result holds all of a followed by all of b; for {"_id"} and {"datetaken"} it is {"_id",
    // "datetaken"}.
    final String[] c = new String[lenA+lenB];
    System.arraycopy(a, 0, c, 0, lenA);
    System.arraycopy(b, 0, c, lenA, lenB);

    return c;
  }

  /**
   * Bundle-style query arguments for ContentResolver.query, used only on the Android 10 and later
   * path. Sorting is always descending by the given columns, and paging comes from offset and
   * limit.
   */
  public static Bundle buildQueryArgs(String selection, int offset, int limit, String[] sortingColumns) {
    final Bundle queryArgs = new Bundle();

    // A null or empty selection is left out, so the query matches every row.
    if(!TextUtils.isEmpty(selection) ){
      queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
    }

    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
    queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
    queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, sortingColumns);
    queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
            ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);

    return queryArgs;
  }


  /**
   * Queries a page of audio files, skipping entries whose file no longer exists
   */
  public static Task<List<MediaItem>> loadAudioList(Context context, int offset, int limit, String selection) {
    // Runs on the background executor and returns a Task, so callers continue on the task instead
    // of blocking the UI thread. Pages can hold fewer than limit items, because rows are filtered
    // after the database has applied limit and offset.
    return Task.call(
            () -> {
              String[] projection = new String[]{
                      MediaStore.Audio.Media._ID
                      , MediaStore.Audio.Media.DISPLAY_NAME
                      , MediaStore.Audio.Media.DATA
                      , MediaStore.Audio.Media.SIZE
                      , MediaStore.Audio.Media.MIME_TYPE
                      , MediaStore.Audio.Media.DURATION
              };

              // Used only on the older path, where the limit and offset are appended to the sort
              // string; limit 30 and offset 60 give "date_modified DESC Limit 30 OFFSET 60".
              String order = "date_modified DESC Limit " + limit + " OFFSET " + offset;
              Cursor c;
              // From Android 10 on the paging and ordering come from the Bundle arguments, and the
              // sort column is also added to the projection.
              if (isScopedStorage()) {
                String[] sortingColumns = new String[] {MediaStore.Audio.Media.DATE_TAKEN};

                String[] queryProjection = concatArrays(projection, sortingColumns);
                Bundle queryArgs = buildQueryArgs(selection, offset, limit, sortingColumns);

                ContentResolver resolver = context.getContentResolver();
                c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        queryProjection, queryArgs, null);
              } else {
                c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, selection,null, order);
              }

              List<MediaItem> fileNames = new ArrayList<>();
              while (c != null && c.moveToNext()) {
                int _id = getIntColumn(c, MediaStore.Audio.Media._ID);
                // Rows without a positive id are skipped, since no content uri can be built for
                // them.
                if (_id <= 0) continue;
                String name = getStringColumn(c, MediaStore.Audio.Media.DISPLAY_NAME);
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, _id);
                String path = getStringColumn(c, MediaStore.Audio.Media.DATA);
                String mimeType = getStringColumn(c, MediaStore.Audio.Media.MIME_TYPE);
                long duration = getLongColumn(c, MediaStore.Audio.Media.DURATION);

                // A row is dropped only when it reports a path and that file is gone; rows with an
                // empty path are kept.
                if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                  // we'll ignore invisible files
                  continue;
                }
                MediaItem fileInfo = new MediaItem(uri, path, duration, name, mimeType);
                fileNames.add(fileInfo);
              }

              // The cursor is closed after the loop, whether it was null, empty or fully read.
              EditorUtils.closeQuietly(c);

              return fileNames;
            },
            Task.BACKGROUND_EXECUTOR);
  }

  /**
   * Queries a page of videos, skipping entries whose file no longer exists
   */

  public static Task<List<MediaItem>> loadVideoList(Context context, int offset, int limit, String selection) {
    // Follows the same query, paging and filtering flow as loadAudioList, but reads no mime type
    // and builds MediaItem without one.
    return Task.call(
            () -> {
              String[] projection = new String[]{
                      MediaStore.Video.Media._ID
                      ,MediaStore.Video.Media.DISPLAY_NAME
                      , MediaStore.Video.Media.DATA
                      , MediaStore.Video.Media.DURATION
                      , MediaStore.Video.Media.SIZE
              };

              String order = "date_modified DESC Limit " + limit + " OFFSET " + offset;

              Cursor c;
              if (isScopedStorage()) {
                String[] sortingColumns = new String[] {MediaStore.Audio.Media.DATE_TAKEN};

                String[] queryProjection = concatArrays(projection, sortingColumns);
                Bundle queryArgs = buildQueryArgs(selection, offset, limit, sortingColumns);

                ContentResolver resolver = context.getContentResolver();
                c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        queryProjection, queryArgs, null);
              } else {
                c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, selection,null, order);
              }

              List<MediaItem> fileNames = new ArrayList<>();
              while (c != null && c.moveToNext()) {
                int _id = getIntColumn(c, MediaStore.Video.Media._ID);
                if (_id <= 0) continue;
                String name = getStringColumn(c, MediaStore.Video.Media.DISPLAY_NAME);
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, _id);
                String path = getStringColumn(c, MediaStore.Video.Media.DATA);
                long duration = getLongColumn(c, MediaStore.Video.Media.DURATION);

                if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                  // we'll ignore invisible files
                  continue;
                }
                MediaItem fileInfo = new MediaItem(uri, path, duration, name);
                fileNames.add(fileInfo);

              }

              EditorUtils.closeQuietly(c);

              return fileNames;
            },
            Task.BACKGROUND_EXECUTOR);
  }

  /**
   * Sends an mp4 share straight to one app package in a new task; with no broadcast sender,
   * shareMedia starts it without a chooser.
   */
  public static void shareToPackage(Uri videoUri, Context context, String packageName) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setPackage(packageName);
    shareMedia(videoUri, "video/mp4", context, intent, null);
  }

  /**
   * Fills the given intent with the media and its type, then starts it directly, or through a
   * chooser when a sender for the chosen target is supplied.
   */
  public static void shareMedia(Uri videoUri, String type, Context context, Intent intent, IntentSender senderToBroadcast) {

    // From Android 7 file uris may not leave the app, so the uri is converted by toShareableUri
    // and read access is granted; older versions receive the raw uri as data.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      intent.putExtra(Intent.EXTRA_STREAM, toShareableUri(videoUri));
      intent.setType(type);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else {
      intent.setDataAndType(videoUri, type);
    }

    try {
      if (senderToBroadcast == null) {
        context.startActivity(intent);
      } else {
        // The chooser variant that reports the picked target through the IntentSender exists only
        // from Android 5.1; earlier versions get a plain chooser and no report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
          context.startActivity(Intent.createChooser(intent, App.instance.getString(R.string
                  .gen_share), senderToBroadcast));
        } else {
          context.startActivity(Intent.createChooser(intent, App.instance.getString(R.string.gen_share)));
        }
      }
    } catch (ActivityNotFoundException e) {
      // When no app can take the intent, a short failure toast is shown instead of an exception.
      Toast.makeText(context, R.string.gen_failed, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Only file uris are rewritten; the FileProvider authority is the package name plus ".provider",
   * which must match the provider declared for the app. Other schemes pass through unchanged.
   */
  public static Uri toShareableUri(Uri videoUri) {
    if ("file".equals(videoUri.getScheme())) {
      videoUri = FileProvider.getUriForFile(
              App.instance,
              App.instance.getPackageName() + ".provider",
              new File(videoUri.getPath()));
    }
    return videoUri;
  }

  public static void viewVideo(Context context, Uri videoUri) {
    if (videoUri == null) {
      return;
    }
    Uri uri = StorageUtils.toShareableUri(videoUri);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, "video/*");
    // Read access is granted only when the original was not a content uri, which covers file uris
    // rewritten by toShareableUri.
    if (!"content".equals(videoUri.getScheme())) {
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    context.startActivity(intent);
  }

  /**
   * File uris go to the media scanner by broadcast; content uris are resolved to their stored file
   * path first, and other schemes are ignored.
   */
  public static void scanMedia(Uri uri, String mimeType) {
    if ("file".equals(uri.getScheme())) {
      App.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    } else if ("content".equals(uri.getScheme())) {
      String path = null;
      Cursor cursor = null;
      try {
        // A query failure is reported and leaves path null, so no scan is requested.
        cursor = App.instance.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        }
      } catch (Exception e) {
        e.getMessage();
        FirebaseCrashlytics.getInstance().recordException(e);
      } finally {
        EditorUtils.closeQuietly(cursor);
      }
      // The scan runs only when a non-empty data path was found for the content uri.
      if (!TextUtils.isEmpty(path)) {
        MediaScannerConnection.scanFile(App.instance, new String[]{path}, new String[]{mimeType},
                (scannedPath, scannedUri) -> {
                  String message = "Path: " + scannedPath + " uri: " + scannedUri;
                });
      }
    }
  }

  /**
   * Overwrites the file with the text as UTF-8. Write errors are reported, not thrown, so callers
   * cannot tell whether the file was written.
   */
  public static void writeUtf8File(String content, File file) {
    BufferedSink sink = null;
    try {
      sink = Okio.buffer(Okio.sink(file));
      sink.writeString(content, Charset.forName("UTF-8") );
      sink.flush();
      sink.close();
    } catch (IOException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    } finally {
      EditorUtils.closeQuietly(sink);
    }
  }

  @Nullable
  public static String readTextFile(File file) {
    BufferedSource source = null;
    String result = null;
    try {
      source = Okio.buffer(Okio.source(file));
      result = source.readString(StandardCharsets.UTF_8);
    } catch (IOException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    } finally {
      EditorUtils.closeQuietly(source);
    }
    return result;
  }

  /**
   * Maps any uri with an id to the matching uri in the external video table, or returns null.
   * Query exceptions are not caught here; the finally block only closes the cursor.
   */
  public static Uri resolveVideoUri(Context context, Uri uri) {
    Cursor cursor = null;
    try {
      String[] projection = { MediaStore.Video.Media._ID };
      cursor = context.getContentResolver().query(uri, projection, null, null, null);

      if (cursor != null && cursor.moveToFirst()) {
        // The id column is read as an int and widened; a missing column gives -1 and falls through
        // to parsing the uri.
        long id = getIntColumn(cursor, MediaStore.Video.Media._ID);
        if (id <= 0) {
          id = -1;
          try {
            // Uses the numeric last path segment as the id, such as 42 from a uri ending "/42"; a
            // non-numeric segment throws and leaves id at -1.
            id = ContentUris.parseId(uri);
          } catch (Exception ignored) {
          }
        }

        if (id > 0) {
          return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        }
      }
      return null;
    } finally {
      EditorUtils.closeQuietly(cursor);
    }
  }

  /**
   * Analyze to figure out why content cannot be loaded
   * @param rawstring text containing a content or file uri
   */
  
  public static void showFileSizeWarning(String rawstring) {
    String uriString = extractUri(rawstring);
    if(TextUtils.isEmpty(uriString)){
      return;
    }
    File target = null;
    if (uriString.startsWith("file://")) {
      target = new File(Uri.parse(uriString).getPath());
      // A missing file also has length 0, so both missing and tiny files (128 bytes or less) show
      // the failure toast with the path.
      if (target.length() <= 128) {
        Toast.makeText(App.instance, App.instance.getString(R.string.gen_failed) + ": "  + target, Toast.LENGTH_LONG).show();
      }
      return;
    }

    Uri uri = Uri.parse(uriString);
    Cursor mCursor = null;
    try {
      long fileSize = -1;
      String[] projection = new String[]{OpenableColumns.SIZE, MediaStore.MediaColumns.DATA };
      // Asks for both the size and the data path; the path is preferred when present, because the
      // file length on disk can be read from it.
      mCursor = App.instance.getContentResolver().query(uri, projection, null, null, null);
      if (mCursor != null && mCursor.getCount() > 0) {
        mCursor.moveToFirst();
        String ref = StorageUtils.getStringColumn(mCursor, MediaStore.MediaColumns.DATA);
        if (!TextUtils.isEmpty(ref)) {
          target = new File(ref);
          fileSize = target.length();
          if (fileSize <= 128) {
            Toast.makeText(App.instance, App.instance.getString(R.string.gen_failed) + ": "  + target, Toast.LENGTH_LONG).show();
            return;
          }
        } else {
          // Without a path the size column decides; -1, meaning no column, does not count as
          // corrupted.
          fileSize = StorageUtils.getLongColumn(mCursor, MediaStore.MediaColumns.SIZE);
          if (fileSize != -1 && fileSize <= 128) {
            Toast.makeText(App.instance, App.instance.getString(R.string.gen_failed) + ": Corrupted File", Toast.LENGTH_SHORT).show();
            return;
          }
        }
      } else {
        // A query that returns no rows or no cursor is treated as missing content.
        Toast.makeText(App.instance, App.instance.getString(R.string.gen_failed) + ": Photo not found", Toast.LENGTH_LONG).show();
        return;
      }
      // Larger files are logged with their path and length, or with the uri string when no path
      // was known, before the generic failure toast.
      String targetName = target != null ? target.getAbsolutePath() + ", " + target.length() : uriString;
      Analytics.logEventWithItemName("normal_uri", targetName);
      Toast.makeText(App.instance, R.string.gen_failed, Toast.LENGTH_SHORT).show();
    } finally {
      if (mCursor != null) {
        mCursor.close();
      }
    }
  }

  /**
   * Picks the first writable output directory: the app folder in Movies, Movies itself, then Downloads
   */
  public static File getOutputDir() {
    // getMoviesDir returns null on a SecurityException, and canWriteFile turns null into false, so
    // the next candidate is tried.
    File appDir = getMoviesDir(true);
    if (canWriteFile(appDir)) return appDir;

    File moviesDir = getMoviesDir(false);
    if (canWriteFile(moviesDir)) return moviesDir;

    // Downloads is the last candidate and is created when absent; null is returned when none of
    // the three directories is writable.
    File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    try {
      if (!downloadsDir.exists()) {
        downloadsDir.mkdirs();
      }
    } catch (SecurityException e) {
      downloadsDir = null;
    }
    if (canWriteFile(downloadsDir)) return downloadsDir;
    return null;
  }

  /**
   * Returns a directory for a new output file: a filesystem path for non-content targets when
   * getOutputDir finds one, otherwise a path relative to shared storage. Any exception gives an
   * empty string.
   */
  public static String getOutputPath(String target) {
    try {
      String relativePath;
      // The feature flag chooses between "Movies" alone and "Movies/Video-Editor/" with a trailing
      // separator.
      if (FeatureFlags.instance.saveFileNotInSubDirectoryAndroid10) {
        relativePath = Environment.DIRECTORY_MOVIES;
      } else {
        relativePath = Environment.DIRECTORY_MOVIES + "/" + DIRECTORY_VU + File.separator;
      }
      // Content targets skip the filesystem lookup and always get the relative path.
      if (!target.startsWith("content")) {
        File dir = getOutputDir();
        if (dir != null) {
          return dir.getPath();
        }
      }
      return relativePath;
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * File uris are deleted directly and content uris through the resolver, which must report at
   * least one removed row. Any exception, such as a permission error, is reported and gives false.
   */
  public static boolean deleteUri(Uri rawUri, Context context) {
    try {
      if ("file".equals(rawUri.getScheme())) {
        File file = new File(rawUri.getPath());
        return file.delete();
      } else {
        return context.getContentResolver().delete(rawUri, null, null) > 0;
      }
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
      return false;
    }
  }

  /**
   * Shows a pulsing error icon over the view inside the container, then removes it. Sizes come
   * from getMeasuredWidth and getMeasuredHeight, so the view must already be laid out. Any failure
   * is reported and leaves no badge.
   */
  public static void showErrorBadge(View view, FrameLayout container) {
    if (view == null) {
      return;
    }
    try {
      int[] fp = new int[2];
      int[] cp = new int[2];

      // Both screen positions are read so the badge can be placed in container coordinates by
      // subtracting the container's origin.
      view.getLocationOnScreen(fp);
      container.getLocationOnScreen(cp);

      // make frame visible before animation
      if (fp[0] < 0) {
        // auto scroll to make full view of imageview
        int i = -1;
        ViewParent o = view.getParent();
        // Walks from the parent through at most four further ancestors looking for a horizontal
        // scroller, so only a nearby one is scrolled.
        while(++i < 4 && !(o instanceof HorizontalScrollView)) {
          o = o.getParent();
        }
        if (o instanceof HorizontalScrollView) {
          HorizontalScrollView f = (HorizontalScrollView) o;
          // Scrolling by the negative x moves the clipped view fully on screen, and x is then set
          // to 0 to match its new position.
          f.scrollBy(fp[0], 0);
          fp[0] = fp[0] - fp[0];
        }
      }

      ImageView imageView = new ImageView(container.getContext());
      // The badge is a 32 dp square; on a 2.75 density screen that is 88 px. A view at screen y
      // 500 in a container at 200, 100 px tall, gets a top margin of 300 + 6 = 306.
      int size = StorageUtils.dpToPx(App.instance, 32);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
      // Centres the 32dp badge on the view. Top and left are both taken relative to the
      // container.
      layoutParams.topMargin = (fp[1] - cp[1]) + (view.getMeasuredHeight() - size) / 2;
      layoutParams.leftMargin = ((fp[0] - cp[0]) + (view.getMeasuredWidth() - size) / 2) ;
      imageView.setLayoutParams(layoutParams);
      imageView.setImageResource(R.drawable.ic_error_outline_black_24dp);
      container.addView(imageView);

      // The pivot is set to the badge centre so scaling grows it evenly around the flagged spot.
      imageView.setPivotX(size / 2f);
      imageView.setPivotY(size / 2f);
      // The values give two pulses to 1.4 times and back over 2600 ms, about 650 ms per step,
      // after a 100 ms delay.
      ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.4f, 1f, 1.4f, 1f).setDuration(2600);
      animator.setStartDelay(100);
      animator.addUpdateListener(animation -> {
        imageView.setScaleX((Float) animation.getAnimatedValue());
        imageView.setScaleY((Float) animation.getAnimatedValue());
      });
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Removing the listener and the badge when the animation ends leaves the container as it
          // was before the call.
          animator.removeListener(this);
          container.removeView(imageView);
        }
      });
      animator.start();
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  /**
   * Builds a LIKE filter matching any display name containing s; "Bob's" gives "_display_name LIKE
   * '%Bob''s%'". A null s is appended as the text "null".
   */
  public static String buildDisplayNameSelection(String s) {
    // quotes are doubled so the value cannot end the SQL string literal
    return new StringBuilder()
            .append("_display_name LIKE ")
            .append("\'%").append(s == null ? null : s.replace("'", "''")).append("%\'").toString();
  }

  /**
   * Produces exactly the same filter text as buildDisplayNameSelection for the same input.
   */
  public static String buildDisplayNameQuery(String s) {
    // quotes are doubled so the value cannot end the SQL string literal
    return new StringBuilder()
            .append("_display_name LIKE ")
            .append("\'%").append(s == null ? null : s.replace("'", "''")).append("%\'").toString();
  }

  public static String extractUri(String rawstring) {
    if(!TextUtils.isEmpty(rawstring)) {
      Pattern MY_PATTERN = Pattern.compile("((content|file)://.*)");
      Matcher m = MY_PATTERN.matcher(rawstring);
      if(m.find()) {
        return m.group();
      }
    }
    return "";
  }

  /**
   * Returns content uri strings for the newest images, at most returnCount, queried on the calling
   * thread, so callers should keep it off the UI thread.
   */
  public static List<String> loadRecentImages(int returnCount, Context context) {
    String selection = null;
    String[] projection = new String[]{
            MediaStore.Video.Media._ID
    };
    ContentResolver resolver = context.getContentResolver();
    Uri searchUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    Cursor c;
    // Android 10 and later sort by date taken through the Bundle arguments; older versions sort by
    // modification date in the sort string.
    if (isScopedStorage()) {
      String[] sortingColumns = new String[] {MediaStore.Images.Media.DATE_TAKEN};

      String[] queryProjection = concatArrays(projection, sortingColumns);
      Bundle queryArgs = buildQueryArgs(selection, 0, returnCount, sortingColumns);
      c = resolver.query(searchUri, queryProjection, queryArgs, null);
    } else {
      String order = "date_modified DESC limit " + returnCount;
      c = resolver.query(searchUri, projection, selection, null, order);
    }

    List<String> fileNames = new ArrayList<>();
    while (c != null && c.moveToNext()) {
      int _id = getIntColumn(c, MediaStore.Video.Media._ID);
      // Rows without a positive id are skipped, so fewer than returnCount uris may come back.
      if (_id <= 0) continue;
      Uri uri = ContentUris.withAppendedId(searchUri, _id);

      fileNames.add(uri.toString());
    }

    EditorUtils.closeQuietly(c);
    return fileNames;
  }

  public static SelectionCreator applyAdConfig(SelectionCreator pickerBuilder) {
    // When flag 8 is off, or the resolved value is not true, the builder is returned unchanged.
    // Otherwise the ad unit and holder are set on pickerBuilder.
    if (FeatureFlags.isEnabled(8)) {
      // reads the "in_gallery" remote flag, falling back to its default value
      boolean showInGallery = FirebaseRemoteConfig.getInstance().getBoolean("in_gallery");
      if (showInGallery) {
        NativeAdLoader adHolder = new NativeAdLoader();
        pickerBuilder.galleryAd("ca-app-pub-0000000000000000/0000000000", adHolder);
      }
    }
    return pickerBuilder;
  }

  /**
   * Opens the media picker
   * @param activity
   */
  public static void startPicker(final Activity activity, final int limit, final int requestCode, String identity) {
    // Sets up an image-only picker; the chosen items come back to the activity under requestCode,
    // with identity passed along through forResult.
    Matisse fragmentRef = Matisse.from(activity);
    SelectionCreator pickerBuilder = new SelectionCreator(fragmentRef, MimeType.ofImage(), true);

    // The builder is changed in place, so the returned value is not needed here.
    StorageUtils.applyAdConfig(pickerBuilder);

    pickerBuilder.theme(ThemeHelper.isDarkTheme() ? R.style.Matisse_Dracula : R.style.Matisse_Zhihu);

    pickerBuilder.showSingleMediaType(true);
    pickerBuilder.countable(false);
    // The limit caps how many images can be selected in one pick.
    pickerBuilder.maxSelectable(limit);
    pickerBuilder.spanCount(3);
    pickerBuilder.restrictOrientation(1);
    pickerBuilder.thumbnailScale(0.85f);
    pickerBuilder.showPreview(false);
    PicassoEngine thumbnailLoader = new PicassoEngine();
    pickerBuilder.imageEngine(thumbnailLoader);
    pickerBuilder.forResult(requestCode, identity);
  }

  /**
   * Sets up the video picker with the same layout options as the image picker, plus the allowFlip
   * option and a caller-chosen selection limit.
   */
  public static void startPickerWithLimit(final Activity activity, int requestCode, boolean allowFlip, String identity, int limit) {
    Matisse fragmentRef = Matisse.from(activity);
    SelectionCreator pickerBuilder = new SelectionCreator(fragmentRef, MimeType.ofVideo(), true);

    StorageUtils.applyAdConfig(pickerBuilder);

    pickerBuilder.theme(ThemeHelper.isDarkTheme() ? R.style.Matisse_Dracula : R.style.Matisse_Zhihu);

    pickerBuilder.allowFlip(allowFlip);
    pickerBuilder.showSingleMediaType(true);
    pickerBuilder.countable(false);
    pickerBuilder.maxSelectable(limit);
    pickerBuilder.spanCount(3);
    pickerBuilder.restrictOrientation(1);
    pickerBuilder.thumbnailScale(0.85f);
    pickerBuilder.showPreview(false);
    PicassoEngine thumbnailLoader = new PicassoEngine();
    pickerBuilder.imageEngine(thumbnailLoader);
    pickerBuilder.forResult(requestCode, identity);

  }

  public static void startPicker(final Activity activity, int requestCode, boolean allowFlip) {
    // Shortcut with an empty identity and a selection limit of 100.
    startPickerWithLimit(activity, requestCode, allowFlip, "", 100);
  }

  /**
   * Creates the cache directory if needed; the name comes from the uri's hash code, so the same
   * uri always maps to the same cache file.
   */
  public static File getCacheFile(File cacheDir, Uri src) {
    cacheDir.mkdirs();
    return new File(cacheDir, src.hashCode() + "_00media");
  }

  /**
   * Returns a heap budget in bytes from the device's per-app memory class; the large class applies
   * when the app requests a large heap.
   */
  public static int memoryBudget(Context context, int percentage) {
    ActivityManager am;
    am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

    int memoryClass = 0;
    if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
      memoryClass = am.getLargeMemoryClass();
    } else {
      memoryClass = am.getMemoryClass();
    }
    if (percentage > 0 && percentage < 100) {
      // The 1024l literal keeps the product in long arithmetic until the final cast; 256 MB at 25
      // percent gives 67,108,864 bytes.
      return (int) (memoryClass * 1024 * 1024l * percentage / 100);
    }
    // A percentage outside 1..99 falls back to one seventh of the class; 256 MB gives 38,347,922
    // bytes.
    return (int) (memoryClass * 1024 * 1024l / 7);
  }

  /**
   * Returns the public Movies directory, or the app folder inside it when vu is true, creating it
   * if absent.
   */
  public static File getMoviesDir(boolean vu) {
    File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    if (vu) {
      moviesDir = new File(moviesDir, DIRECTORY_VU);
    }
    try {
      if (!moviesDir.exists()) {
        moviesDir.mkdirs();
      }
    } catch (SecurityException e) {
      // Null tells callers the directory could not be accessed; canWriteFile accepts null and
      // returns false.
      return null;
    }

    return moviesDir;
  }

  /**
   * Gives "Movies/Video-Editor" without a trailing separator, unlike the relative path from
   * getOutputPath.
   */
  public static String getMoviesPath() {
    return new StringBuilder().append(Environment.DIRECTORY_MOVIES).append("/").append(DIRECTORY_VU).toString();
  }

  /**
   * Returns only a name, not a path. For "clip.mp4" it tries "clip.mp4 (1)" through "clip.mp4 (9)"
   * in the same folder and returns the first one that does not exist.
   */
  public static String uniqueFileName(File file) {
    String name = file.getName();
    File folder = file.getParentFile();
    int n = 0;
    String variant = name + " (%d)";
    while (++n < 10) {
      String suffix = String.format(variant, n);
      if (!(new File(folder, suffix).exists())) {
        return suffix;
      }
    }
    // When all nine names are taken, a timestamp such as "03-14-02.05.09" is used; hh is the
    // 12-hour clock, so morning and evening times can repeat.
    return new SimpleDateFormat("MM-dd-hh.mm.ss", Locale.US).format(new Date());
  }

  public static String formatDuration(long duration) {
    // Keeps only the tenths of a second; 75,250 ms gives 2 tenths, 15 seconds and 1 minute.
    int ms = (int)(duration % 1000) / 100;
    int seconds = (int)(duration / 1000);
    int secs = seconds % 60;
    int mins = (seconds / 60) % 60;
    // Hours wrap at 24, so durations of a day or more lose whole days.
    int hour = (seconds / 3600) % 24;

    // Under an hour the result shows minutes, seconds and tenths, so 75,250 ms gives "01:15.2"; an
    // hour or more drops the tenths, so 3,725,000 ms gives "01:02:05".
    if (hour == 0) {
      return String.format(Locale.US, "%02d:%02d.%01d", mins, secs, ms);
    } else {
      return String.format(Locale.US, "%02d:%02d:%02d", hour, mins, secs);
    }
  }

  /**
   * Describes whether the given uri can be reached: "NIL" for null, "true"/"false",
   * or the error message when the query fails
   */
  public static String describeUriState(Uri rawUri) {
    if (rawUri == null) {
      return "NIL";
    }
    if ("file".equals(rawUri.getScheme())) {
      return String.valueOf(new File(rawUri.getPath()).exists());
    }
    Cursor cursor = null;
    try {
      cursor = App.instance.getContentResolver().query(rawUri, null, null, null, null);
      // A content uri counts as reachable when its query returns at least one row.
      return String.valueOf(cursor != null && cursor.getCount() > 0).toLowerCase();
    } catch (Exception e) {
      // A failed query returns the exception's message, or "null" when it has none.
      return String.valueOf(e.getMessage());
    } finally {
      EditorUtils.closeQuietly(cursor);
    }
  }

  /**
   * Same reachability test as describeUriState, but it returns a boolean and a failed query gives
   * false.
   */
  public static boolean uriExists(Uri rawUri) {
    if (rawUri == null) {
      return false;
    }
    if ("file".equals(rawUri.getScheme())) {
      File file = new File(rawUri.getPath());
      return file.exists();
    } else {
      Cursor cursor = null;
      try {
        cursor = App.instance.getContentResolver().query(rawUri, null, null, null, null);
        return cursor != null && cursor.getCount() > 0;
      } catch (Exception e) {
        return false;
      } finally {
        EditorUtils.closeQuietly(cursor);
      }
    }
  }

  public static boolean handlePickResult(ProjectEditor editor, Intent data) {
    // The selected items and the identifier are read from the extras the picker sets on its result
    // intent.
    List<Item> selectionResult = data.getParcelableArrayListExtra("extra_result_selection_items");
    String indexIdentifier = data.getStringExtra("identifier");

    if (selectionResult != null && !selectionResult.isEmpty() && !TextUtils.isEmpty(indexIdentifier)) {
      // The identifier must hold a decimal clip index; non-numeric text makes parseInt throw.
      int index = Integer.parseInt(indexIdentifier);
      MediaData sourceMedia = editor.getMediaAt(index);
      // Only the last selected item is converted, so multiple selections still replace a single
      // clip.
      List<MediaData> patchData = StorageUtils.toMediaData(Collections.singletonList(selectionResult.get(selectionResult.size() - 1)));
      /*
       * When source isnot video, we'll continue applying previous effect, except
       * that we don't resize when video size is different from previous one
       */
      if (patchData.size() == 1) {
        MediaData mediaData = patchData.get(0);
        // A clone of the current clip keeps its settings for the new clip and serves as the
        // history record of what was replaced.
        MediaData source = sourceMedia.cloneA();

        // The crop is carried over only when the new media has exactly the old width and height,
        // since crop values are tied to those dimensions.
        if (mediaData.getWidth() == source.getWidth() && mediaData.getHeight() == source.getHeight()) {
          mediaData.addCrop(source.getCrop());
        }
        // An image takes the replaced clip's duration instead of the 5 second default that
        // toMediaData sets.
        if (mediaData.isImage()) {
          mediaData.setTotalDuration(source.getDuration());
        }
        mediaData.setBackgrounds(source.getBackgrounds());
        mediaData.setTuneValues(source.getTuneValues());

        mediaData.setTransition(source.getTransition());
        mediaData.effectItem = source.effectItem;
        // do not touch speed for now
        editor.replaceMediasAt(index, patchData);

        // The command holds the replaced clip and its index, so the history keeps the state before
        // the swap.
        MediaInsertCommand command = new MediaInsertCommand(source, index);
        editor.history.push(command);
        return true;
      }
    }
    return false;
  }
  /**
   * A picked image as a clip shown for durationMs: its size is read from the file (width and
   * height swapped for a 90 or 270 degree EXIF orientation). Returns null when the image cannot
   * be read.
   */
  public static MediaData imageToMediaData(String uri, long durationMs, String mimeType) {
    // Only the bounds are read here; a width or height of 0 or less means the image could not be
    // decoded.
    BitmapFactory.Options bounds = EditorUtils.getImageBounds(BaseApplication.appContext, uri);
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
    float orientation = EditorUtils.getImageOrientation(BaseApplication.appContext, uri);
    // Only 90 and 270 degrees swap the dimensions; other values keep the stored width and height.
    boolean swap = orientation == 90.0f || orientation == 270.0f;
    MediaData mediaData = new MediaData(uri, durationMs, new TrimParams(0, durationMs), new CropParams());
    mediaData.setWidth(swap ? bounds.outHeight : bounds.outWidth);
    mediaData.setHeight(swap ? bounds.outWidth : bounds.outHeight);
    mediaData.setMimeType(mimeType);
    // Status 1 matches what toMediaData gives media whose metadata reports no audio.
    mediaData.setAudioTrackStatus(1);
    return mediaData;
  }

  /**
   * Picked items as clips: images for 5 seconds (unreadable ones are left out), other media for
   * their whole duration with the size and audio read by the picker.
   */
  public static List<MediaData> toMediaData(List<Item> items) {
    List<MediaData> result = new ArrayList<>();
    for (Item item : items) {
      // Unreadable images are left out, so the result can be shorter than the input list.
      if (MimeTypes.isImage(item.mimeType)) {
        MediaData slide = imageToMediaData(item.uri.toString(), 5000L, item.mimeType);
        if (slide != null) result.add(slide);
        continue;
      }
      MediaData mediaData = new MediaData(item.uri.toString(), item.duration,
          new TrimParams(0, item.duration), new CropParams());
      // Without picker metadata the width and height keep the MediaData defaults.
      if (item.metadata != null) {
        mediaData.setWidth(item.metadata.width);
        mediaData.setHeight(item.metadata.height);
      }
      mediaData.setMimeType(item.mimeType);
      // Missing metadata counts as having audio (status 2); only metadata reporting no audio gives
      // status 1.
      mediaData.setAudioTrackStatus(item.metadata != null && !item.metadata.hasAudio ? 1 : 2);
      mediaData.setHasMoreThanTwoChannels(item.metadata != null && item.metadata.multiChannel);
      result.add(mediaData);
    }
    return result;
  }
}
