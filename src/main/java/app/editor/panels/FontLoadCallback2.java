package app.editor.panels;

import android.graphics.Typeface;
import android.util.Pair;

import com.velvavo.transcoder.App.Callback;

import d.e.b.c.k.d_2;
import d.e.b.c.k.i_2;
import app.editor.overlay.OverlayManager;

import java.io.File;

public class FontLoadCallback2 implements d_2<Pair<File, Typeface>> {
    public final SearchFontFragment fragment;

    public FontLoadCallback2(SearchFontFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Adds the font only when a() is null and b() is not; otherwise a() goes to the error handler,
     * if one is set.
     */
    @Override
    public void a(i_2<Pair<File, Typeface>> task) {
        if (task.a() == null && task.b() != null) {
            this.fragment.adapter.addFont(task.b());
        } else if (OverlayManager.errorHandler != null) {
            ((Callback) OverlayManager.errorHandler).onError(task.a());
        }
    }
}
