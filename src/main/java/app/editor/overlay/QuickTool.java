package app.editor.overlay;

import app.core.App2;
import app.core.AppResources.DrawableRes;
import app.core.AppResources.LayoutRes;
import app.core.AppResources.StringRes;

/**
 * Default Toolbar Item Model
 * - Quick Tools list
 */
public enum QuickTool implements ToolItem {

    /**
     * These entries reuse the same title, icon and panel resources as the matching TextTool
     * entries.
     */
    ANIMATION(
            StringRes.gen_anim,
            DrawableRes.circle_mask,
            LayoutRes.tool_animation_2
    ),

    STYLING(
            StringRes.gen_opacity ,
            DrawableRes.ic_opacity_24px,
            LayoutRes.tool_opacity
    ),

    POSITION(
            StringRes.gen_position,
            DrawableRes.ic_grid_on_24dp,
            LayoutRes.tool_position_lib
    ),

    PERSPECTIVE(
            StringRes.gen_perspective,
            DrawableRes.ic_free_transform_24dp,
            LayoutRes.tool_free_trans
    );

    /**
     * The title is resolved once when the enum loads, so a later locale change does not update it.
     */
    public String title;
    public int iconRes;
    public int panelRes;


    //Enum Default Fields Values
    QuickTool(int title, int drawableRes, int panelRes) {
        // App2.appContext must be set before this enum is first used. Otherwise class
        // initialization fails.
        this.title = App2.appContext.getString(title);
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
