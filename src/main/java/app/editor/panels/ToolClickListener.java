/*
 * Keeps the image view, seek bar and two circle views of a text tools panel and, on a click,
 * passes them to the panel's handleColorClick with the clicked view as the last argument, so each
 * listener instance carries its own set of views into the one panel method.
 */
package app.editor.panels;

import android.view.View;
import android.widget.ImageView;

import com.solsavex.addtext.ui.EditorSeekBar;
import com.solsavex.common.CircleView;

public final class ToolClickListener implements View.OnClickListener {
    private final TextToolsPanel owner;
    private final ImageView imageView;
    private final EditorSeekBar seekBar;
    private final CircleView colorView;
    private final CircleView shadowView;

    public ToolClickListener(TextToolsPanel panel, ImageView imageView, EditorSeekBar seekBar, CircleView circleView, CircleView circle2) {
        this.owner = panel;
        this.imageView = imageView;
        this.seekBar = seekBar;
        this.colorView = circleView;
        this.shadowView = circle2;
    }

    @Override
    public final void onClick(View view) {
        owner.handleColorClick(this.imageView, this.seekBar, this.colorView, this.shadowView, view);
    }
}
