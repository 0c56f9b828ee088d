package app.editor.panels;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.ui.EditorSeekBar;
import com.solsavex.addtext.wheel.WheelView;

import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.history.OverlayChangeAction;
import app.overlay.text.ShapeRenderer;
import app.overlay.text.ShapeStyle;
import app.overlay.text.Sticker;

/**
 * The text background (shape) panel: corner radius bar, colour list and the wheels for size,
 * scale, offset and rotation of the shape behind the active overlay.
 */
public class WheelPanel {
    public final EditorHost host;
    public final ColorPickerController colorController;
    /** The bound panel view; null until the background tool is first shown. */
    public View view;
    public RecyclerView shapesRecycler;
    public RecyclerView colorRecycler;
    public EditorSeekBar radiusBar;
    public WheelView sizeWheel;
    public WheelView translateXWheel;
    public WheelView translateYWheel;
    public WheelView scaleXWheel;
    public WheelView scaleYWheel;
    public WheelView rotationWheel;
    /**
     * Last values of the size (A), X-scale (B) and Y-scale (C) wheels. Those wheels are relative:
     * their listeners apply only the change since the last value.
     */
    public float baseValueA;
    public float baseValueB;
    public float baseValueC;

    public WheelPanel(ProjectEditor editor, ColorPickerController colorController) {
        this.host = editor;
        this.colorController = colorController;
    }

    /**
     * A copy of the sticker's background shape to edit and hand back through setFilter, or a new
     * default shape when it has none.
     */
    public static ShapeStyle resolveState(WheelPanel panel, Sticker sticker) {
        ShapeRenderer renderer = sticker.shapeRenderer;
        return renderer != null && renderer.shape != null ? renderer.shape.copy() : new ShapeStyle();
    }

    /**
     * Sends the wheel's values to listener; each drag on the wheel is one undoable change of the
     * active overlay (WheelScrollListener records it the way ViewUpdater.colorUpdater does).
     */
    public static void attachWheel(EditorHost host, WheelView wheel, WheelView.OnWheelChangeListener listener,
                                   ViewUpdater<OverlayChangeAction> strategy) {
        wheel.setListener(new WheelScrollListener(host, listener));
    }

    /** Shows the background shape of the given overlay in the bound controls. */
    public void applyState(Sticker overlay) {
        if (view == null || overlay == null) {
            return;
        }
        ShapeStyle shape = resolveState(this, overlay);
        radiusBar.setProgress((int) shape.radius);
        rotationWheel.setProgress(shape.rotation);
        float width = overlay.getWidth();
        float height = overlay.getHeight();
        translateXWheel.setProgress(width != 0 ? shape.translateX * 100f / width : 0f);
        translateYWheel.setProgress(height != 0 ? shape.translateY * 100f / height : 0f);
        // The relative wheels start their next delta from where they stand now.
        baseValueA = sizeWheel.getProgress();
        baseValueB = scaleXWheel.getProgress();
        baseValueC = scaleYWheel.getProgress();
    }

    /** Removes the background shape of the active overlay as one undoable change. */
    public void onRemoveClicked(View clicked) {
        Sticker overlay = ((ProjectEditor) host).editorModel.activeOverlay;
        if (overlay == null) {
            return;
        }
        OverlayChangeAction action = ((ProjectEditor) host).sessionManager.recordChange(overlay);
        overlay.setFilter(null);
        action.setNewOverlay(overlay);
    }
}
