/*
 * Stand-in for the forked Matisse media picker's screen (the fork is not served by any registry).
 * It hands the picking on to Android's own document picker (ACTION_OPEN_DOCUMENT, limited to the
 * requested MIME types, several items when more than one may be picked), keeps read access to the
 * picked documents, reads each one's type, size, duration and metadata, and returns them as
 * Matisse does: the items in "extra_result_selection_items" and the caller's identifier in
 * "identifier".
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.MediaMetadata;

import java.util.ArrayList;

import app.media.player.probe.model.VideoInfo;

public class MatisseActivity extends Activity {

    public static final String EXTRA_MIME_TYPES = "extra_mime_types";
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final String EXTRA_RESULT_IDENTIFIER = "identifier";
    public static final String EXTRA_RESULT_SELECTION_ITEMS = "extra_result_selection_items";

    private static final int REQUEST_DOCUMENTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The document picker is already open; its result arrives in onActivityResult.
            return;
        }
        ArrayList<String> mimeTypes = getIntent().getStringArrayListExtra(EXTRA_MIME_TYPES);
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        String type = commonType(mimeTypes);
        pick.setType(type);
        // Types of one kind go by the kind's wildcard, so variants the list misses still show.
        if ("*/*".equals(type) && mimeTypes != null && !mimeTypes.isEmpty()) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1) > 1);
        pick.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        startActivityForResult(pick, REQUEST_DOCUMENTS);
    }

    /** "image/*" or "video/*" when all types share that kind, otherwise any type. */
    private static String commonType(ArrayList<String> mimeTypes) {
        String kind = null;
        if (mimeTypes != null) {
            for (String type : mimeTypes) {
                String k = type.substring(0, type.indexOf('/'));
                if (kind == null) {
                    kind = k;
                } else if (!kind.equals(k)) {
                    return "*/*";
                }
            }
        }
        return kind == null ? "*/*" : kind + "/*";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DOCUMENTS) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        while (uris.size() > max) {
            uris.remove(uris.size() - 1);
        }
        final String identifier = getIntent().getStringExtra(EXTRA_RESULT_IDENTIFIER);
        final ContentResolver resolver = getContentResolver();
        final Handler main = new Handler(Looper.getMainLooper());
        // Reading the metadata opens every file, so it runs off the main thread.
        new Thread(() -> {
            final ArrayList<Item> items = new ArrayList<>();
            for (Uri uri : uris) {
                try {
                    resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException e) {
                    // The provider offers no lasting access: the grant of this result still holds.
                }
                items.add(readItem(resolver, uri));
            }
            main.post(() -> {
                Intent result = new Intent();
                result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION_ITEMS, items);
                result.putExtra(EXTRA_RESULT_IDENTIFIER, identifier);
                setResult(RESULT_OK, result);
                finish();
            });
        }, "matisse-picked").start();
    }

    private Item readItem(ContentResolver resolver, Uri uri) {
        String mimeType = resolver.getType(uri);
        long size = 0;
        try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                size = c.getLong(0);
            }
        } catch (RuntimeException e) {
            size = 0;
        }
        if (mimeType != null && mimeType.startsWith("video")) {
            VideoInfo metadata = new VideoInfo();
            MediaMetadata.read(getApplicationContext(), uri.toString(), metadata);
            return new Item(uri.hashCode(), mimeType, uri, size, metadata.duration, metadata);
        }
        return new Item(uri.hashCode(), mimeType, uri, size, 0, null);
    }
}
