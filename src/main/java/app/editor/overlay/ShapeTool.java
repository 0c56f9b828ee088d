package app.editor.overlay;

import app.core.App2;
import app.core.AppResources.DrawableRes;
import app.core.AppResources.LayoutRes;
import app.core.AppResources.StringRes;

/**
 * Shape Tool Modes
 */
public enum  ShapeTool {
    /**
     * Entries appear in values() in declaration order.
     */
    COLOR(
            StringRes.gen_color,
            DrawableRes.ic_palette_outline_24dp,
            LayoutRes.tool_color_shape
    ),

    STROKE(
            StringRes.gen_stroke,
            DrawableRes.ic_outline_24dp,
            LayoutRes.tool_stroke_shape
    ),

    POSITION(
            StringRes.gen_position,
            DrawableRes.ic_grid_on_24dp,
            LayoutRes.tool_position
    ),

    PERSPECTIVE(
            StringRes.gen_perspective,
            DrawableRes.ic_free_transform_24dp,
            LayoutRes.tool_free_trans
    ),

    //Opacity
    STYLING(
            StringRes.gen_opacity ,
            DrawableRes.ic_opacity_24px,
            LayoutRes.tool_opacity_shape
    );

    // Only looks up the title; no values are kept
    ShapeTool(int title, int iconRes, int panelRes) {
        // App2.appContext must be set before this enum is first used. Otherwise class
        // initialization fails.
        App2.appContext.getString(title);
    }
}
