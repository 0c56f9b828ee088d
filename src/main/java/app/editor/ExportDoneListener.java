package app.editor;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.AppInfoActivity;

import d.e.b.e.b_2;
import d.e.b.e.e_2;

public class ExportDoneListener implements b_2.a_2 {

    /**
     * The receiver is not stored.
     */
    public ExportDoneListener(AppInfoActivity.ActionListener receiver) {
    }

    @Override
    public void a(e_2 result) {
        // The result is ignored; completion only calls b() on the app component.
        App.appComponent.b();
    }
}
