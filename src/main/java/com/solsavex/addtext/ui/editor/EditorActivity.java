/*
 * Activity that serves as the editor's EditorHost and handles results returned from image-picking
 * and camera requests. onActivityResult acts only on RESULT_OK (-1) and branches on the request
 * code. The branches for codes 1 (tagged Gallery), 4 (tagged Photo) and 8 load the picked image
 * through PhotoUtils with the current ImageOptions and report through ErrorNotifier when none
 * comes back. The code-2 branch (tagged Camera) resolves a file path from a temporary file, the
 * returned URI or an extra. The code-7 branch only synchronizes on SessionLock.
 */
package com.solsavex.addtext.ui.editor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.solsavex.addtext.AddTextApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.CameraFiles;
import unnamed.DebugLog;
import unnamed.EditorHost;
import unnamed.EditorPanel;
import unnamed.EditorState;
import unnamed.EditorTool;
import unnamed.ErrorNotifier;
import unnamed.ImageOptions;
import unnamed.InitState;
import unnamed.ItemList;
import unnamed.MessageUtils;
import unnamed.PhotoUtils;
import unnamed.Prefs;
import unnamed.RefEntry;
import unnamed.SessionLock;
import unnamed.StringRes;

public class EditorActivity extends AppCompatActivity implements EditorHost {
    // Touches these classes so that they are initialized together with the activity
    static {
        ItemList<WeakReference<RefEntry>> entries = RefEntry.entries;
        int value = InitState.value;
    }

    public EditorActivity() {
        new ArrayList<>(1);
    }

    @Override
    public final EditorView getEditorView() {
        return null;
    }

    @Override
    public final void setActive(boolean v) {
    }

    @Override
    public final EditorPanel getPanel() {
        return null;
    }

    @Override
    public final EditorTool getTool() {
        return null;
    }

    @Override
    public final EditorState getState() {
        return null;
    }

    @Override
    public final void onViewFocusChanged(View view, boolean hasWindowFocus) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancelled request (RESULT_CANCELED, 0), is ignored.
        if (resultCode == -1) {
            if (requestCode != 1) {
                if (requestCode != 2) {
                    if (requestCode == 4) {
                        new Bundle().putString("name", "Photo");

                        boolean pickerActive = AddTextApplication.pickerActive;

                        if (PhotoUtils.getPickedImage(this, data, ImageOptions.current()) != null) {
                            throw null;
                        }

                        // Reached only when getPickedImage returned null, meaning no usable image
                        // came from the result.
                        ErrorNotifier.show(this);
                    } else if (requestCode == 7) {
                        // Waits until the lock is free
                        synchronized (SessionLock.class) {
                        }
                    } else if (requestCode == 8) {
                        if (PhotoUtils.getPickedImage(this, data, ImageOptions.current()) != null) {
                            throw null;
                        }

                        ErrorNotifier.show(this);
                    }
                } else {
                    new Bundle().putString("action", "Camera");

                    boolean pickerActive = AddTextApplication.pickerActive;

                    // The static field is empty after process restart or before any capture. In
                    // that case the path persisted under cameraTmpImagePath in preferences is used
                    // instead.
                    if (CameraFiles.tmpImageFile == null) {
                        CameraFiles.tmpImageFile = new File(Prefs.get().getString("cameraTmpImagePath", null));
                    }

                    File tmpFile = CameraFiles.tmpImageFile;

                    DebugLog.log("onActivityResult data:", data, " tmpFile:", tmpFile);

                    String filePath = null;
                    // Sources are tried in order. A readable temporary file wins. Otherwise the
                    // data URI is resolved to a real path. Only when the intent has no URI is the
                    // Intent.EXTRA_TITLE extra read. A null intent with no usable file leaves
                    // filePath null.
                    if (tmpFile != null && tmpFile.exists() && tmpFile.canRead()) {
                        tmpFile.getPath();

                        filePath = tmpFile.getPath();
                    } else if (data != null) {
                        if (data.getData() != null) {
                            Uri currImageURI = data.getData();

                            DebugLog.log("PhotoUtils getRealPathFromCameraPic currImageURI:", currImageURI);

                            filePath = PhotoUtils.getRealPathFromCameraPic(this, currImageURI);
                        } else if (data.getExtras() != null) {
                            filePath = data.getExtras().getString("android.intent.extra.title");
                        }
                    }

                    // A null or empty path from every source shows the generic problem message to
                    // the user.
                    if (TextUtils.isEmpty(filePath)) {
                        int gen_problem = StringRes.gen_problem;

                        MessageUtils.showMessage(this, this.getResources().getString(gen_problem));
                    }

                    throw null;
                }
            } else {
                new Bundle().putString("action", "Gallery");

                boolean pickerActive = AddTextApplication.pickerActive;

                if (PhotoUtils.getPickedImage(this, data, ImageOptions.current()) != null) {
                    throw null;
                }

                ErrorNotifier.show(this);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        throw null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        throw null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        throw null;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        throw null;
    }

    @Override
    public final AppCompatActivity getContext() {
        // Hands the activity itself to collaborators that only hold the EditorHost interface.
        return this;
    }
}
