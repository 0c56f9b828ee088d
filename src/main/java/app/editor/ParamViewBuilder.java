/*
 * Builds the settings controls of a transition into a vertical container, one label per parameter
 * spec followed by a control chosen by the runtime class of that parameter's value: a swatch row
 * for colors, two sliders for a 2D vector, and a seek bar for an int or a float. Every control
 * reports to ParamUpdateHandler.onParamChanged with the parameter's index, so the order of specs
 * and values must match. Float-valued sliders share a 0..STEPS scale that is turned into a
 * fraction and mapped back to the parameter's range before it is formatted as text.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import app.gl.param.ArrayParam;
import app.gl.param.FloatParam;
import app.gl.param.IntParam;
import app.gl.param.Param;
import app.transition.TransitionType;

/**
 * Builds the settings rows of a transition: one labelled control per parameter of the type, in the
 * type's order. Every change is passed to the handler with the parameter's index and text form.
 */
public final class ParamViewBuilder {

    /** Steps of a slider. */
    public static final int STEPS = 100;

    /** Colors offered for color parameters. */
    public static final String[] COLORS = {"#000000", "#FFFFFF", "#E56633", "#F44336", "#4CAF50", "#2196F3", "#FFEB3B", "#9C27B0"};

    private ParamViewBuilder() {
    }

    /**
     * @param values the current values, or null to start from the type's defaults
     * @return the container
     */
    public static View build(TransitionType type, Param[] values, LinearLayout container, ParamUpdateHandler handler) {
        Pair<String, Param>[] specs = type.params;
        if (specs == null) {
            return container;
        }
        // With null values the defaults only set where the controls start; the handler writes into
        // the panel's own array, not into this local one.
        if (values == null) {
            values = type.createParams();
        }
        Context context = container.getContext();
        // Values is read by the same index as specs, so it needs at least specs.length entries. A
        // value of any other class gets its label and no control.
        for (int i = 0; i < specs.length; i++) {
            Param param = values[i];
            TextView label = new TextView(context);
            label.setText(specs[i].first);
            container.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final int index = i;
            if (param instanceof ArrayParam.ColorParam) {
                container.addView(colorRow(context, index, handler));
            } else if (param instanceof ArrayParam.Vec2Param) {
                float[] xy = ((ArrayParam.Vec2Param) param).values;
                // Missing components count as 0. Both sliders share this array, so each one sends
                // the pair with the other's latest value. For example, x = 0.5 starts at fraction
                // 0.75 (progress 75), and dragging to 25 gives -0.5, which sends "-0.500,0.000"
                // when y is 0.
                final float[] current = {xy != null && xy.length > 0 ? xy[0] : 0f, xy != null && xy.length > 1 ? xy[1] : 0f};
                // Each component runs from -1 to 1.
                container.addView(slider(context, (current[0] + 1f) / 2f, f -> {
                    current[0] = f * 2f - 1f;
                    handler.onParamChanged(index, format(current[0]) + "," + format(current[1]));
                }));
                container.addView(slider(context, (current[1] + 1f) / 2f, f -> {
                    current[1] = f * 2f - 1f;
                    handler.onParamChanged(index, format(current[0]) + "," + format(current[1]));
                }));
            } else if (param instanceof IntParam) {
                int value = ((IntParam) param).value;
                // From 0 to twice the default (at least 1), so flags get 0 and 1.
                int max = Math.max(1, Math.abs(type.params[i].second.getValue().intValue()) * 2);
                SeekBar bar = new SeekBar(context);
                bar.setMax(max);
                bar.setProgress(Math.min(max, Math.max(0, value)));
                bar.setOnSeekBarChangeListener(new Listener(p -> handler.onParamChanged(index, String.valueOf(p))));
                container.addView(bar);
            } else if (param instanceof FloatParam) {
                float value = ((FloatParam) param).value;
                // From 0 to twice the default (at least 1).
                final float max = Math.max(1f, Math.abs(type.params[i].second.getValue().floatValue()) * 2f);
                container.addView(slider(context, value / max, f -> handler.onParamChanged(index, format(f * max))));
            }
        }
        return container;
    }

    public static String format(float value) {
        // Locale.US keeps the decimal separator a dot on every device, so the comma that joins the
        // vector components stays unambiguous.
        return String.format(Locale.US, "%.3f", value);
    }

    /** A slider over 0..1 that reports the fraction. */
    public static SeekBar slider(Context context, float fraction, FractionListener listener) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(STEPS);
        // The fraction is clamped before rounding, so 0.333 gives progress 33 and 1.4 gives 100.
        bar.setProgress(Math.round(Math.min(1f, Math.max(0f, fraction)) * STEPS));
        bar.setOnSeekBarChangeListener(new Listener(p -> listener.onFraction(p / (float) STEPS)));
        return bar;
    }

    /** A row of color swatches; a tap reports the swatch's color. */
    public static View colorRow(Context context, int index, ParamUpdateHandler handler) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int size = StorageUtils.dpToPx(context, 32f);
        int margin = StorageUtils.dpToPx(context, 4f);
        for (String color : COLORS) {
            View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.parseColor(color));
            shape.setStroke(1, Color.GRAY);
            swatch.setBackground(shape);
            // Sends the hex text exactly as listed in COLORS.
            swatch.setOnClickListener(v -> handler.onParamChanged(index, color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
        return row;
    }

    public interface FractionListener {
        void onFraction(float fraction);
    }

    public interface ProgressCallback {
        void onProgress(int progress);
    }

    /** Reports user changes only. */
    public static class Listener implements SeekBar.OnSeekBarChangeListener {
        public final ProgressCallback callback;

        public Listener(ProgressCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The setProgress calls made while building report fromUser false, so placing a
            // control at its start value sends nothing to the handler.
            if (fromUser) {
                callback.onProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
