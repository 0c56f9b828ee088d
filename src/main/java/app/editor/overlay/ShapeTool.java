package app.editor.overlay;

import app.core.BaseApplication;
import com.velvavo.videoeditor.R;

/**
 * Shape Tool Modes
 */
public enum  ShapeTool {
    /**
     * Entries appear in values() in declaration order.
     */
    COLOR(
            R.string.gen_color,
            R.drawable.ic_palette_outline_24dp,
            R.layout.tool_color_shape
    ),

    STROKE(
            R.string.gen_stroke,
            R.drawable.ic_outline_24dp,
            R.layout.tool_stroke_shape
    ),

    POSITION(
            R.string.gen_position,
            R.drawable.ic_grid_on_24dp,
            R.layout.tool_position
    ),

    PERSPECTIVE(
            R.string.gen_perspective,
            R.drawable.ic_free_transform_24dp,
            R.layout.tool_free_trans
    ),

    //Opacity
    STYLING(
            R.string.gen_opacity ,
            R.drawable.ic_opacity_24px,
            R.layout.tool_opacity_shape
    );

    // Only looks up the title; no values are kept
    ShapeTool(int title, int iconRes, int panelRes) {
        // BaseApplication.appContext must be set before this enum is first used. Otherwise class
        // initialization fails.
        BaseApplication.appContext.getString(title);
    }
}
