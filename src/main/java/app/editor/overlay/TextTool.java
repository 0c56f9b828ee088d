/*
 * Lists the text editing tools, each with a title, icon drawable and panel layout, exposed through
 * ToolItem. Most constants resolve their title from a string resource through
 * BaseApplication.appContext when the enum class initializes, and store the resulting String;
 * TEXT3D passes a literal title through the second constructor instead. Titles are therefore fixed
 * once loaded and are not re-read from resources.
 */
package app.editor.overlay;

import app.core.BaseApplication;
import com.velvavo.videoeditor.R;

/**
 * Tool Library Enums
 * - Text Editing Quick @ToolPanel
 */
public enum TextTool implements  ToolItem{

    /**
     * Declaration order fixes ordinal() and the order of values().
     */
    FORMAT(
            R.string.gen_format,
            R.drawable.ic_text_format_24dp,
            R.layout.tool_format_lib
    ),

    COLOR(
            R.string.gen_color,
            R.drawable.ic_palette_outline_24dp,
            R.layout.text_color_lib
    ),

    STROKE(
            R.string.gen_stroke,
            R.drawable.ic_outline_24dp,
            R.layout.tool_stroke_lib
    ),

    HIGHLIGHT(
            R.string.gen_highlight,
            R.drawable.ic_color_highlight,
            R.layout.tool_hightlight_lib
    ),

    SPACING(
            R.string.gen_spacing ,
            R.drawable.ic_compare_arrows_24px,
            R.layout.tool_space
    ),

    POSITION(
            R.string.gen_position,
            R.drawable.ic_grid_on_24dp,
            R.layout.tool_position_lib
    ),

    /**
     * Uses the String constructor, so this title is not taken from resources and stays the same in
     * every language.
     */
    TEXT3D(
            " 3D ",
            R.drawable.ic_3d_24dp,
            R.layout.tool_3d
    ),

    RANGES(
            R.string.tool_adjust,
            R.drawable.ic_add_24dp,
            R.layout.tool_ranges
    ),

    PERSPECTIVE(
            R.string.gen_perspective,
            R.drawable.ic_free_transform_24dp,
            R.layout.tool_free_trans
    ),

    BEND(
            R.string.gen_bend,
            R.drawable.ic_bend_24dp,
            R.layout.tool_bend
    ),

    SHADOW(
            R.string.gen_shadow ,
            R.drawable.ic_shadow_24dp,
            R.layout.tool_shadow_lib_new
    ),

    GRADIENT(
            R.string.gen_gradient,
            R.drawable.ic_gradient_24dp,
            R.layout.tool_gradient
    ),

    TEXTURE(
            R.string.gen_texture,
            R.drawable.ic_texture_24dp,
            R.layout.tool_texture_lib
    ),

    STYLING(
            R.string.gen_opacity ,
            R.drawable.ic_opacity_24px,
            R.layout.tool_opacity
    ),

    ANIMATION(
            R.string.gen_anim,
            R.drawable.circle_mask,
            R.layout.tool_animation_2
    ),

    BACKGROUND(
            R.string.gen_background,
            R.drawable.background,
            R.layout.txt_tool_background
    ),

    /**
     * Carries -1 rather than a panel layout resource id.
     */
    BRUSH(
            R.string.gen_erase,
            R.drawable.ic_eraser_24dp,
            -1
    );

    /**
     * Set once per constant in the constructor; public and non-final, so other code can change a
     * shared constant's values.
     */
    public String title;
    public int iconRes;
    public int panelRes;


    //Enum Default Fields Values
    TextTool(int title, int drawableRes, int panelRes) {
        // BaseApplication.appContext must be set before this enum is first used. Otherwise class
        // initialization fails.
        this.title = BaseApplication.appContext.getString(title);
        iconRes = drawableRes;
        this.panelRes = panelRes;
    }

    /**
     * Needs no context, so TEXT3D's title does not depend on appContext.
     */
    TextTool(String title, int drawableRes, int panelRes) {
        this.title = title;
        iconRes = drawableRes;
        this.panelRes = panelRes;
    }

    @Override
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
