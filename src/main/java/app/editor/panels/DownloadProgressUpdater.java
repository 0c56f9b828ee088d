/*
 * Shows download progress as a percentage of the file's current length against the total held in
 * the font item, then reposts itself every 100 ms until its handler's callbacks are removed.
 */
package app.editor.panels;

import android.os.Handler;
import android.widget.TextView;

import app.font.FontItem;

import java.io.File;

public class DownloadProgressUpdater implements Runnable {
    public final File file;
    public final FontItem task;
    public final TextView percentText;
    public final Handler handler;

    public DownloadProgressUpdater(File file, FontItem task, TextView percentText, Handler handler) {
        this.file = file;
        this.task = task;
        this.percentText = percentText;
        this.handler = handler;
    }

    @Override
    public void run() {
        long size = file.length();
        // The product is taken in long before dividing, so large sizes don't overflow; e.g. 512 of
        // 2048 bytes gives 25, and a zero total throws ArithmeticException.
        int progress = (int) (100L * size / task.downloadProgress);
        this.percentText.setText(progress + " %");
        this.handler.postDelayed(this, 100);
    }
}
