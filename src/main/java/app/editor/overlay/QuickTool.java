package app.editor.overlay;

import app.core.BaseApplication;
import com.velvavo.videoeditor.R;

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
            R.string.gen_anim,
            R.drawable.circle_mask,
            R.layout.tool_animation_2
    ),

    STYLING(
            R.string.gen_opacity ,
            R.drawable.ic_opacity_24px,
            R.layout.tool_opacity
    ),

    POSITION(
            R.string.gen_position,
            R.drawable.ic_grid_on_24dp,
            R.layout.tool_position_lib
    ),

    PERSPECTIVE(
            R.string.gen_perspective,
            R.drawable.ic_free_transform_24dp,
            R.layout.tool_free_trans
    );

    /**
     * The title is resolved once when the enum loads, so a later locale change does not update it.
     */
    public String title;
    public int iconRes;
    public int panelRes;


    //Enum Default Fields Values
    QuickTool(int title, int drawableRes, int panelRes) {
        // BaseApplication.appContext must be set before this enum is first used. Otherwise class
        // initialization fails.
        this.title = BaseApplication.appContext.getString(title);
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
