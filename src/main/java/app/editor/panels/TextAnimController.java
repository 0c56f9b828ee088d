/*
 * Connects a panel of animation buttons (TextAnimView) with the enter and exit animations of one
 * sticker. Two maps link each button to the animation it stands for, one per mode, and mode
 * decides which map clicks and highlights use. bind loads a sticker's animations by finding each
 * animation's button in container; onClick adds, replaces, removes or focuses an animation and
 * keeps the sticker's AnimationController in step; selection and undo go to selectionListener,
 * which must be an AnimPanel because every call casts it.
 */
package app.editor.panels;

import android.view.View;
import android.view.ViewGroup;

import com.solsavex.addtext.ui.editor.EditorView;
import com.solsavex.addtext.video.txtanim.TextAnimView;

import com.velvavo.videoeditor.R;
import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.editor.overlay.EditorUtils;
import app.overlay.text.Sticker;
import app.overlay.text.TextOverlay;
import app.ui.animation.AlphaAnimation;
import app.ui.animation.AnimationParams;
import app.ui.animation.AnimationType;
import app.ui.animation.BaseAnimation;
import app.ui.animation.FlipAnimation;
import app.ui.animation.SlideDownAnimation;
import app.ui.animation.SlideLeftAnimation;
import app.ui.animation.SlideRightAnimation;
import app.ui.animation.SlideUpAnimation;
import app.ui.animation.AnimationController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TextAnimController implements View.OnClickListener {
    public EditorView editorView;
    public ViewGroup container;
    public SelectionListener selectionListener;
    /**
     * Button to enter animation for the bound sticker; filled by bind and onClick, emptied by
     * reset.
     */
    public HashMap<TextAnimView, BaseAnimation> enterAnims = new HashMap<>();
    public HashMap<TextAnimView, BaseAnimation> exitAnims = new HashMap<>();
    /**
     * Views whose selected and activated flags reset clears.
     */
    public Set<TextAnimView> selectedViews = new HashSet<>();
    public AnimationType mode = AnimationType.ENTER;
    public Sticker state;

    public TextAnimController(EditorHost editorHost) {
        this.editorView = ((ProjectEditor) editorHost).editorView;
    }

    /**
     * Empties both maps and, for each view in selectedViews, clears the selected and activated
     * flags and turns reverse mode on when the mode is EXIT; the sticker's own animations are not
     * touched.
     */
    public void reset() {
        enterAnims.clear();
        exitAnims.clear();
        boolean isExit = isExitMode();
        for (TextAnimView view : selectedViews) {
            view.setReverseMode(isExit);
            view.setSelected(false);
            view.setActivated(false);
        }
    }


    /**
     * All buttons in the current map are switched off and this one on, so one stays activated; the
     * view is activated even without an entry, in which case applyEffect gets null.
     */
    public final void selectView(TextAnimView view) {
        HashMap<TextAnimView, BaseAnimation> data = currentAnims();
        BaseAnimation anim = data.get(view);
        for (View deactivateView : data.keySet()) {
            deactivateView.setActivated(false);
        }
        view.setActivated(true);
        if (selectionListener != null) {
            ((AnimPanel) selectionListener).applyEffect(anim);
        }
    }

    /**
     * The sticker is stored even without a container, but the maps are then left as they were.
     * Animations whose button isn't found in container are skipped, and only buttons for the
     * current mode get the selected highlight.
     */
    public void bind(Sticker sticker) {
        this.state = sticker;
        if (container == null) {
            return;
        }
        reset();

        for (BaseAnimation anim : sticker.animations.enterAnimations) {
            TextAnimView view = EditorUtils.findAnimView(anim.params, container);
            if (view != null) {
                enterAnims.put(view, anim);
            }
        }

        for (BaseAnimation anim : sticker.animations.exitAnimations) {
            TextAnimView view = EditorUtils.findAnimView(anim.params, container);
            if (view != null) {
                exitAnims.put(view, anim);
            }
        }

        for (View item : currentAnims().keySet()) {
            item.setSelected(true);
        }
    }

    /**
     * ENTER selects enterAnims; every other mode selects exitAnims.
     */
    public final HashMap<TextAnimView, BaseAnimation> currentAnims() {
        return mode == AnimationType.ENTER ? enterAnims : exitAnims;
    }


    /**
     * Clears the view's highlight, then, if it held an animation in the current mode, removes that
     * animation from the sticker: the slot state for the mode is set to null, the animation leaves
     * the enter or exit list, and addByType or addExitByType is called with its class and null.
     * The editor redraws and the panel is given null either way.
     */
    public final void removeView(TextAnimView view) {
        if (state == null) {
            return;
        }
        view.setSelected(false);
        view.setActivated(false);
        BaseAnimation anim = currentAnims().remove(view);
        if (anim != null) {
            Sticker sticker = state;
            AnimationType type = isExitMode() ? AnimationType.EXIT : AnimationType.ENTER;
            sticker.animations.slotStates.values.put(type, null);
            if (type == AnimationType.ENTER) {
                AnimationController animations = sticker.animations;
                animations.enterAnimations.remove(anim);
                animations.addByType(anim.getClass(), null);
            } else {
                AnimationController animations = sticker.animations;
                animations.exitAnimations.remove(anim);
                animations.addExitByType(anim.getClass(), null);
            }
            // Only for an alpha animation on a text overlay, the color, shadow and background
            // spans are rebuilt and the overlay marked dirty so the next draw uses them.
            if (anim instanceof AlphaAnimation && (this.state instanceof TextOverlay)) {
                TextOverlay overlay = (TextOverlay) this.state;
                overlay.applyForegroundColor();
                overlay.applyShadowSpans();
                overlay.applyBackgroundSpans();
                overlay.markDirty();
            }
        }
        editorView.invalidate();
        if (selectionListener != null) {
            ((AnimPanel) selectionListener).applyEffect((BaseAnimation) null);
        }
    }

    public final boolean isExitMode() {
        return mode == AnimationType.EXIT;
    }

    /**
     * A click has three outcomes depending on the current map: a button not in it adds its
     * animation, an activated button in it removes its animation, and any other button in it just
     * becomes the active one.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof TextAnimView) {
            TextAnimView animView = (TextAnimView) view;
            if (!(isExitMode() ? exitAnims.containsKey(animView) : enterAnims.containsKey(animView))) {
                // An undo command for the panel's target is pushed before any change to the
                // sticker.
                if (selectionListener != null) {
                    ((AnimPanel) selectionListener).pushCommand(new LayerEdit(((AnimPanel) selectionListener).target));
                }
                int id = view.getId();

                // effect stays null for any id not listed below.
                BaseAnimation effect = null;
                if (id == R.id.anim_alpha) {
                    effect = EditorUtils.createAlphaEffect(0);
                } else if (id == R.id.anim_from_left) {
                    effect = EditorUtils.createFromLeftEffect(0.3f);
                } else if (id == R.id.anim_from_right) {
                    effect = EditorUtils.createFromRightEffect(0.3f);
                } else if (id == R.id.anim_zoom_in) {
                    effect = EditorUtils.createZoomEffect(0.1f);
                } else if (id == R.id.anim_zoom_out) {
                    effect = EditorUtils.createZoomEffect(6.0f);
                } else if (id == R.id.anim_from_bottom) {
                    effect = EditorUtils.createFromBottomEffect(0.3f);
                } else if (id == R.id.anim_from_Top) {
                    effect = new SlideDownAnimation(new AnimationParams(5, 0.3f));
                } else if (id == R.id.anim_wipe) {
                    effect = EditorUtils.createDefaultWipeEffect(0.0f);
                } else if (id == R.id.anim_reveal) {
                    AnimationParams m = new AnimationParams(7, 0.0f);
                    m.factor2 = 0.0f;
                    effect = new FlipAnimation(m);
                } else if (id == R.id.anim_rotate) {
                    effect = EditorUtils.createRotateEffect(45.0f);
                }


                // With no bound sticker the click adds nothing.
                if (state != null) {
                    TextAnimView text = null;
                    HashMap<TextAnimView, BaseAnimation> data = currentAnims();
                    Iterator<Map.Entry<TextAnimView, BaseAnimation>> iterator = data.entrySet().iterator();
                    while (true) {
                        if (iterator.hasNext()) {
                            Map.Entry<TextAnimView, BaseAnimation> next = iterator.next();
                            BaseAnimation value = next.getValue();

                            // A match is an animation of the same class or the opposite slide
                            // direction, e.g. a new SlideLeftAnimation replaces an existing
                            // SlideRightAnimation; the loop stops at the first match, so at most
                            // one entry is removed.
                            if ((effect.getClass() == value.getClass()) || (
                                    (effect instanceof SlideRightAnimation && (value instanceof SlideLeftAnimation))
                                            || (effect instanceof SlideLeftAnimation && (value instanceof SlideRightAnimation))
                                            || ((effect instanceof SlideDownAnimation) && (value instanceof SlideUpAnimation))
                                            || (effect instanceof SlideUpAnimation && (value instanceof SlideDownAnimation))
                            )) {
                                text = next.getKey();
                                // message is built but not used
                                new StringBuilder("Remove ").append(next.getValue()).toString();
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    // The old animation goes through removeView so it also leaves the sticker's
                    // lists before the new one is added and mapped to the clicked button.
                    if (text != null) {
                        removeView(text);
                    }
                    if (isExitMode()) {
                        this.state.animations.addExitAnimation(effect);
                        exitAnims.put(animView, effect);
                    } else {
                        this.state.animations.addEnterAnimation(effect);
                        enterAnims.put(animView, effect);
                    }
                    // The new button is highlighted and made active, which passes the new
                    // animation to the panel.
                    animView.setSelected(true);
                    selectView(animView);
                    editorView.invalidate();
                    return;
                }
                return;
            }
            // A second click on the active button records an undo command and removes its
            // animation.
            if (view.isActivated()) {
                if (selectionListener != null) {
                    ((AnimPanel) selectionListener).pushCommand(new LayerEdit(((AnimPanel) selectionListener).target));
                }
                removeView(animView);
                return;
            }
            // A mapped but inactive button only becomes the active one; nothing changes on the
            // sticker.
            selectView(animView);
        }
    }


    /**
     * Empty marker; every use in this class casts it to AnimPanel.
     */
    public interface SelectionListener {
    }
}
