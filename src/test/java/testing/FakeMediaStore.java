/*
 * Provides an in-memory SQLite content provider registered under MediaStore.AUTHORITY by
 * install(), with one table each for video, images and audio. The second path segment of each URI
 * picks the table. Item URIs, with more than three segments, are turned into an _id condition in
 * query, and openFile and getType both read their row through query. add fills the columns a file
 * has on disk and inserts through the provider's own insert.
 */
package testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store for tests: one in-memory table per media kind (video, images, audio)
 * under the "media" authority, queried the way the app's code queries MediaStore.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * The three tables share these columns; add leaves artist, album, width and height null.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, title TEXT,"
            + " _data TEXT, duration INTEGER, _size INTEGER, mime_type TEXT, artist TEXT, album TEXT,"
            + " date_modified INTEGER, datetaken INTEGER, date_added INTEGER, width INTEGER, height INTEGER)";

    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // Passing null as the path makes the database in-memory, so its rows live only as long as
        // this provider instance.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "images", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
        }
        return true;
    }

    /**
     * A URI whose second segment names no table makes the SQLite call fail, since only the three
     * tables exist.
     */
    private static String table(Uri uri) {
        // content://media/external/<kind>/media[/id]
        return uri.getPathSegments().get(1);
    }

    /** Adds a media file: name, its path on disk, duration in ms and mime type. */
    public Uri add(Uri collection, String name, String path, long durationMs, String mimeType) {
        ContentValues values = new ContentValues();
        // One clock reading fills all three dates. date_modified and date_added are in seconds and
        // datetaken is in milliseconds; for example, now = 12,345 gives 12, 12,345 and 12.
        long now = System.currentTimeMillis();
        values.put("_display_name", name);
        values.put("title", name);
        values.put("_data", path);
        values.put("duration", durationMs);
        // The size is read from the file on disk; File.length gives 0 for a missing path.
        values.put("_size", new java.io.File(path).length());
        values.put("mime_type", mimeType);
        values.put("date_modified", now / 1000);
        values.put("datetaken", now);
        values.put("date_added", now / 1000);
        return insert(collection, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An item URI such as external/video/media/7 has four segments, while a collection has
        // three.
        if (uri.getPathSegments().size() > 3) {
            // The caller's selection is wrapped in parentheses so that an OR in it cannot escape
            // the _id test. The id argument goes first to match the leading "?".
            selection = "_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
            String[] args = {String.valueOf(ContentUris.parseId(uri))};
            if (selectionArgs != null) {
                // For example, id 7 with selectionArgs {"x"} becomes {"7", "x"}.
                args = java.util.Arrays.copyOf(args, 1 + selectionArgs.length);
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Opens the file a row's _data names, as the media store serves a row's content. */
    @Override
    public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // An item URI narrows this to its own row; a collection URI opens the file of the table's
        // first row.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                throw new java.io.FileNotFoundException(uri.toString());
            }
            // The file always opens read-only, whatever mode was asked for.
            return android.os.ParcelFileDescriptor.open(new java.io.File(c.getString(0)),
                    android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // an item's type is its mime_type, as the media store gives it
        if (uri.getPathSegments().size() > 3) {
            try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
                // An item URI with no matching row gives null, as collection URIs do below.
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new rowid is appended to the collection URI, so the first video becomes
        // .../video/media/1; SQLiteDatabase.insert returns -1 on failure, and that is appended as
        // well.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Unlike query, the selection applies to the whole table; an item URI adds no _id
        // condition here or in update.
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
