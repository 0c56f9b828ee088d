package app.editor.panels;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavex.addtext.video.InterpolatorView;
import com.solsavex.addtext.wheel.WheelView;

import com.velvavo.videoeditor.R;
import app.editor.ProjectEditor;
import app.editor.overlay.EditorHost;
import app.editor.overlay.EditorUtils;
import app.overlay.text.Sticker;
import app.ui.animation.AnimationController;
import app.ui.animation.AnimationParams;
import app.ui.animation.AnimationType;
import app.ui.animation.BaseAnimation;
import app.ui.recycler.ItemAction;
import app.ui.recycler.SpacingDecoration;

/**
 * Animation tool of the text and media panels: enter/exit tabs, a row of preset combinations
 * (each a ValueSetChain) followed by the single-animation buttons, and the duration / value
 * wheels of AnimPanelController. A preset applied to a sticker is kept in its slotStates for the
 * phase, which is how findTimeline / groupOf tell that the phase holds a combination.
 */
public class AnimPanel implements AnimPanelController.AnimChangeListener, TextAnimController.SelectionListener {

    /** Phase the panel last switched to. */
    public static class State {
        public AnimationType phase = AnimationType.ENTER;
    }

    public final EditorHost host;
    public final AnimPanelController wheelPanel = new AnimPanelController();
    public final TextAnimController presenter;
    public final AnimListAdapter combosAdapter;
    public final State state = new State();

    public Sticker target;
    /** Single animation edited by the wheels when no preset is applied. */
    public BaseAnimation keyframe;
    /** Animation whose settings the panel shows. */
    public BaseAnimation selectedAnimation;
    public View view;

    public AnimPanel(ProjectEditor editor) {
        this.host = editor;
        this.presenter = new TextAnimController(editor);
        this.presenter.selectionListener = this;
        this.wheelPanel.changeListener = this;
        this.combosAdapter = new AnimListAdapter(this.presenter);
        this.combosAdapter.setItems(buildPresets().chains);
        this.combosAdapter.listener = (position, action, args) -> {
            if (action == ItemAction.ADD) {
                applyPreset(position);
            } else if (action == ItemAction.DELETE) {
                removePreset();
            }
        };
    }

    /** The preset combinations offered in the list. */
    public static ValueSetChain.ChainBuilder buildPresets() {
        ValueSetChain.ChainBuilder builder = new ValueSetChain.ChainBuilder();
        builder.chains.add(new ValueSetChain(EditorUtils.createAlphaEffect(0.0f), EditorUtils.createZoomEffect(0.1f)));
        builder.index(1).duration(800L, -1);
        builder.chains.add(new ValueSetChain(EditorUtils.createAlphaEffect(0.0f), EditorUtils.createFromLeftEffect(0.3f)));
        builder.index(1).duration(600L, -1);
        builder.chains.add(new ValueSetChain(EditorUtils.createAlphaEffect(0.0f), EditorUtils.createFromBottomEffect(0.3f)));
        builder.index(1).duration(600L, -1);
        builder.chains.add(new ValueSetChain(EditorUtils.createAlphaEffect(0.0f), EditorUtils.createZoomEffect(6.0f)));
        builder.index(1).duration(700L, -1);
        builder.chains.add(new ValueSetChain(EditorUtils.createAlphaEffect(0.0f), EditorUtils.createRotateEffect(45.0f)));
        builder.index(1).duration(700L, -1);
        AnimationParams reveal = new AnimationParams(7, 0.0f);
        reveal.factor2 = 0.0f;
        builder.chains.add(new ValueSetChain(EditorUtils.createEffect(reveal)));
        builder.index(0).enable().duration(800L, -1);
        return builder;
    }

    /** Finds the panel's controls in the inflated tool view and wires them. */
    public void bindViews(View view) {
        if (this.view == view) {
            return;
        }
        this.view = view;
        final View tabEnter = view.findViewById(R.id.anim_tab_enter);
        final View tabExit = view.findViewById(R.id.anim_tab_exit);
        tabEnter.setSelected(wheelPanel.direction == AnimationType.ENTER);
        tabExit.setSelected(wheelPanel.direction != AnimationType.ENTER);
        View.OnClickListener tabListener = v -> wheelPanel.selectDirection(tabEnter, tabExit, v);
        tabEnter.setOnClickListener(tabListener);
        tabExit.setOnClickListener(tabListener);

        RecyclerView combos = view.findViewById(R.id.anim_combos);
        combos.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        combos.addItemDecoration(new SpacingDecoration(EditorUtils.dpToPixels(4.0F)));
        combos.setAdapter(combosAdapter);

        wheelPanel.panelView = view.findViewById(R.id.anim_settings);
        wheelPanel.durationLabel = view.findViewById(R.id.anim_duration_text);
        wheelPanel.valueLabel = view.findViewById(R.id.anim_value_text);
        wheelPanel.durationWheel = view.findViewById(R.id.anim_duration_wheel);
        wheelPanel.valueWheel = view.findViewById(R.id.anim_value_wheel);
        wheelPanel.interpView = view.findViewById(R.id.anim_interpolator);
        WheelView durationWheel = wheelPanel.durationWheel;
        durationWheel.setOnlyPositiveValues(true);
        // bind() turns a duration into progress with progressScale and TimelineWheelListener
        // turns progress back over getMax(); this max makes the two agree.
        durationWheel.setMax(Math.round((wheelPanel.durationMs - wheelPanel.minDuration) * wheelPanel.progressScale));
        durationWheel.setListener(new WheelTouchListener(wheelPanel, durationWheel, new TimelineWheelListener(wheelPanel)));
        WheelView valueWheel = wheelPanel.valueWheel;
        valueWheel.setOnlyPositiveValues(true);
        valueWheel.setListener(new WheelTouchListener(wheelPanel, valueWheel, new AnimTimeWheelListener(wheelPanel)));
        InterpolatorView interpView = wheelPanel.interpView;
        interpView.setOnClickListener(v -> wheelPanel.showInterpPanel(host, v));

        if (target != null) {
            setTarget(target);
        } else {
            wheelPanel.bind(null, false, null);
        }
    }

    /** Shows the animations of the sticker; a preset of the current direction is selected in the list. */
    public void setTarget(Sticker sticker) {
        this.target = sticker;
        this.keyframe = null;
        this.selectedAnimation = null;
        if (sticker == null) {
            return;
        }
        presenter.bind(sticker);
        ValueSetChain chain = findTimeline(sticker);
        if (chain != null) {
            int index = combosAdapter.indexOf(chain);
            if (index >= 0) {
                combosAdapter.select(index, false);
            } else {
                combosAdapter.clearSelection();
            }
            selectedAnimation = sticker.animations.getCurrent(wheelPanel.direction);
            if (wheelPanel.panelView != null) {
                wheelPanel.bind(selectedAnimation, chain.enabled, sticker);
            }
        } else {
            combosAdapter.clearSelection();
            if (wheelPanel.panelView != null) {
                wheelPanel.bind(null, false, sticker);
            }
        }
    }

    /** Called with the animation of the activated single-animation button, or null. */
    public void applyEffect(BaseAnimation animation) {
        this.keyframe = animation;
        this.selectedAnimation = animation;
        if (wheelPanel.panelView != null) {
            wheelPanel.bind(animation, false, target);
        }
    }

    public void onPhaseChanged(AnimationType phase) {
        state.phase = phase;
    }

    public void pushCommand(LayerEdit edit) {
        if (edit != null && edit.item != null) {
            ((ProjectEditor) host).sessionManager.push(edit);
        }
    }

    /** The preset applied to the sticker for the wheels' direction, or null. */
    public ValueSetChain findTimeline(Sticker sticker) {
        if (sticker == null) {
            return null;
        }
        return sticker.animations.slotStates.get(wheelPanel.direction);
    }

    /** The preset applied to the sticker for the panel's last phase, or null. */
    public ValueSetChain groupOf(Sticker sticker) {
        if (sticker == null) {
            return null;
        }
        return sticker.animations.slotStates.get(state.phase);
    }

    /** Replaces the animations of the current direction by copies of the preset's ones. */
    public void applyPreset(int position) {
        if (target == null || position < 0 || position >= combosAdapter.items.size()) {
            return;
        }
        pushCommand(new LayerEdit(target));
        ValueSetChain chain = (ValueSetChain) combosAdapter.getItem(position);
        AnimationType direction = wheelPanel.direction;
        AnimationController animations = target.animations;
        if (direction == AnimationType.ENTER) {
            animations.reset();
        } else {
            animations.clearExit();
        }
        for (BaseAnimation entry : chain.entries) {
            BaseAnimation copy = EditorUtils.createEffect(new AnimationParams(entry.params));
            if (direction == AnimationType.ENTER) {
                animations.addEnterAnimation(copy);
            } else {
                animations.addExitAnimation(copy);
            }
        }
        animations.slotStates.values.put(direction, chain);
        presenter.bind(target);
        keyframe = null;
        selectedAnimation = animations.getCurrent(direction);
        if (wheelPanel.panelView != null) {
            wheelPanel.bind(selectedAnimation, chain.enabled, target);
        }
        ((ProjectEditor) host).editorView.invalidate();
    }

    /** Takes the applied preset's animations off the current direction. */
    public void removePreset() {
        if (target == null || findTimeline(target) == null) {
            return;
        }
        pushCommand(new LayerEdit(target));
        AnimationType direction = wheelPanel.direction;
        AnimationController animations = target.animations;
        if (direction == AnimationType.ENTER) {
            animations.reset();
        } else {
            animations.clearExit();
        }
        animations.slotStates.values.put(direction, null);
        combosAdapter.clearSelection();
        presenter.bind(target);
        applyEffect(null);
        ((ProjectEditor) host).editorView.invalidate();
    }
}
