package app.editor.overlay;

import app.core.App2;
import app.core.AppResources.DrawableRes;
import app.core.AppResources.LayoutRes;
import app.core.AppResources.StringRes;

/**
 * Tool Library Enums
 * - Text Editing Quick @ToolPanel
 */
public enum TextTool implements  ToolItem{

    FORMAT(
            StringRes.gen_format,
            DrawableRes.ic_text_format_24dp,
            LayoutRes.tool_format_lib
    ),

    COLOR(
            StringRes.gen_color,
            DrawableRes.ic_palette_outline_24dp,
            LayoutRes.text_color_lib
    ),

    STROKE(
            StringRes.gen_stroke,
            DrawableRes.ic_outline_24dp,
            LayoutRes.tool_stroke_lib
    ),

    HIGHLIGHT(
            StringRes.gen_highlight,
            DrawableRes.ic_color_highlight,
            LayoutRes.tool_hightlight_lib
    ),

    SPACING(
            StringRes.gen_spacing ,
            DrawableRes.ic_compare_arrows_24px,
            LayoutRes.tool_space
    ),

    POSITION(
            StringRes.gen_position,
            DrawableRes.ic_grid_on_24dp,
            LayoutRes.tool_position_lib
    ),

    /**
     * This title is a literal rather than a string resource, so it is the same in every language,
     * spaces included.
     */
    TEXT3D(
            " 3D ",
            DrawableRes.ic_3d_24dp,
            LayoutRes.tool_3d
    ),

    RANGES(
            StringRes.tool_adjust,
            DrawableRes.ic_add_24dp,
            LayoutRes.tool_ranges
    ),

    PERSPECTIVE(
            StringRes.gen_perspective,
            DrawableRes.ic_free_transform_24dp,
            LayoutRes.tool_free_trans
    ),

    BEND(
            StringRes.gen_bend,
            DrawableRes.ic_bend_24dp,
            LayoutRes.tool_bend
    ),

    SHADOW(
            StringRes.gen_shadow ,
            DrawableRes.ic_shadow_24dp,
            LayoutRes.tool_shadow_lib_new
    ),

    GRADIENT(
            StringRes.gen_gradient,
            DrawableRes.ic_gradient_24dp,
            LayoutRes.tool_gradient
    ),

    TEXTURE(
            StringRes.gen_texture,
            DrawableRes.ic_texture_24dp,
            LayoutRes.tool_texture_lib
    ),

    STYLING(
            StringRes.gen_opacity ,
            DrawableRes.ic_opacity_24px,
            LayoutRes.tool_opacity
    ),

    ANIMATION(
            StringRes.gen_anim,
            DrawableRes.circle_mask,
            LayoutRes.tool_animation_2
    ),

    BACKGROUND(
            StringRes.gen_background,
            DrawableRes.background,
            LayoutRes.txt_tool_background
    ),

    /**
     * -1 is not a valid layout resource, so this tool has no panel layout.
     */
    BRUSH(
            StringRes.gen_erase,
            DrawableRes.ic_eraser_24dp,
            -1
    );

    /**
     * The title is resolved once when the enum loads, so a later locale change does not update it.
     */
    public String title;
    public int iconRes;
    public int panelRes;


    //Enum Default Fields Values
    TextTool(int title, int drawableRes, int panelRes) {
        // App2.appContext must be set before this enum is first used. Otherwise class
        // initialization fails.
        this.title = App2.appContext.getString(title);
        iconRes = drawableRes;
        this.panelRes = panelRes;
    }

    /**
     * This constructor is for entries whose title is given as a literal.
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
