/*
 * Maps animation progress from 0 to 1 through a family of easing curves. applyEasing chooses the
 * curve from the ordinal of an InterpType, and ordinal 0 or any ordinal above 34 returns the input
 * unchanged. The power, bounce and three androidx interpolator cases delegate to the helpers and
 * shared instances here; the sine, back, circular, elastic and exponential curves are computed
 * inline. Because the choice depends on ordinal position, reordering InterpType's constants
 * changes which curve each one produces.
 */
package app.editor.panels;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class Easing {
    /**
     * Shared stateless instances reused on every call; the field names do not match their types,
     * and applyEasing uses each under its ordinal.
     */
    public static FastOutSlowInInterpolator bounceInterpolator = new FastOutSlowInInterpolator();
    public static FastOutLinearInInterpolator overshootInterpolator = new FastOutLinearInInterpolator();
    public static LinearOutSlowInInterpolator anticipateInterpolator = new LinearOutSlowInInterpolator();

    /**
     * Builds four parabolic arcs with the same curvature. Each arc ends at 1, so the value
     * repeatedly returns to 1: x = 1 gives 7.5625 * 0.0454545^2 + 0.984375 = 1.0, and x = 0 gives
     * 0.
     */
    public static float bounceEase(float input) {
        double x = input;
        double result;
        if (x < 0.36363636363636365) {
            result = 7.5625 * x * x;
        } else {
            double curve;
            double offset;
            if (x < 0.7272727272727273) {
                // The float casts on the shifted values round them slightly before squaring.
                double shifted = (float) (x - 0.5454545454545454);
                curve = 7.5625 * shifted * shifted;
                offset = 0.75;
            } else if (x < 0.9090909090909091) {
                double shifted = (float) (x - 0.8181818181818182);
                curve = 7.5625 * shifted * shifted;
                offset = 0.9375;
            } else {
                double shifted = (float) (x - 0.9545454545454546);
                curve = 7.5625 * shifted * shifted;
                offset = 0.984375;
            }
            result = curve + offset;
        }
        return (float) result;
    }


    /**
     * Example: input 0.5 with exponent 3 gives 0.125.
     */
    public static float powEaseIn(float input, double exponent) {
        return (float) Math.pow(input, exponent);
    }

    public static float applyEasing(InterpType type, float input) {
        float result = input;
        // Ordinals 1 to 34 are handled below; any other value leaves result equal to the input.
        switch (type.ordinal()) {
            case 1:
                // Half a cosine wave rising from 0 at input 0 through 0.5 at input 0.5 to 1 at
                // input 1.
                result = (float) (Math.cos((input + 1.0F) * 3.141592653589793) / 2.0) + 0.5F;
                break;
            case 2:
                result = bounceInterpolator.getInterpolation(input);
                break;
            case 3:
                result = overshootInterpolator.getInterpolation(input);
                break;
            case 4:
                result = anticipateInterpolator.getInterpolation(input);
                break;
            case 5:
                // Elastic curve; inputs of exactly 0 or 1 are returned unchanged, which pins the
                // endpoints, while values in between oscillate around 1 with amplitude 2^(-10x).
                if (input != 0.0F && input != 1.0F) {
                    double phase = Math.asin(1.0) * 0.0477464829275686;
                    double amplitude = Math.pow(2.0, input * -10.0F) * 1.0;
                    result = (float) (Math.sin((input - phase) * 6.283185307179586 / 0.3) * amplitude + 1.0);
                }
                break;
            case 6:
                // Mirror of ordinal 5 with amplitude 2^(10(x-1)) growing toward the end; it has
                // the same endpoint guard.
                if (input != 0.0F && input != 1.0F) {
                    double phase = Math.asin(1.0) * 0.0477464829275686;
                    float shifted = input - 1.0F;
                    double amplitude = Math.pow(2.0, shifted * 10.0F) * 1.0;
                    result = (float) -(Math.sin((shifted - phase) * 6.283185307179586 / 0.3) * amplitude);
                }
                break;
            case 7: {
                // The in-out elastic splits at input 0.5, with no endpoint guard, and scales each
                // half by 0.5.
                double phase = Math.asin(1.0) * 0.0716197243913529;
                float doubled = input * 2.0F;
                if (doubled < 1.0F) {
                    float shifted = doubled - 1.0F;
                    double amplitude = Math.pow(2.0, shifted * 10.0F) * 1.0;
                    result = (float) (Math.sin((shifted - phase) * 6.283185307179586 / 0.45) * amplitude * -0.5);
                } else {
                    float shifted = doubled - 1.0F;
                    double amplitude = Math.pow(2.0, shifted * -10.0F) * 1.0;
                    result = (float) (Math.sin((shifted - phase) * 6.283185307179586 / 0.45) * amplitude * 0.5 + 1.0);
                }
                break;
            }
            // Ordinals 8 to 19 are power curves in groups of three (in, out, in-out) with
            // exponents 2, 3, 4 and 5.
            case 8:
                result = powEaseIn(input, 2.0);
                break;
            case 9:
                result = powEaseOut(input, 2.0);
                break;
            case 10:
                result = powEaseInOut(input, 2.0);
                break;
            case 11:
                result = powEaseIn(input, 3.0);
                break;
            case 12:
                result = powEaseOut(input, 3.0);
                break;
            case 13:
                result = powEaseInOut(input, 3.0);
                break;
            case 14:
                result = powEaseIn(input, 4.0);
                break;
            case 15:
                result = powEaseOut(input, 4.0);
                break;
            case 16:
                result = powEaseInOut(input, 4.0);
                break;
            case 17:
                result = powEaseIn(input, 5.0);
                break;
            case 18:
                result = powEaseOut(input, 5.0);
                break;
            case 19:
                result = powEaseInOut(input, 5.0);
                break;
            // Ordinals 20 to 22 are sine-based in, out and in-out curves, each running from 0 to
            // 1.
            case 20:
                result = (float) (1.0 - Math.cos((double) input * 3.141592653589793 / 2.0));
                break;
            case 21:
                result = (float) (Math.sin((double) input * 3.141592653589793 / 2.0));
                break;
            case 22:
                result = (float) ((Math.cos((double) input * 3.141592653589793) - 1.0) * -0.5);
                break;
            case 23:
                // Starts below zero before rising: input 0.3 gives (0.81 - 1.7) * 0.09 ≈ -0.08,
                // while input 1 gives exactly 1.
                result = (float) ((input * 2.7 - 1.7) * (input * input));
                break;
            case 24: {
                float shifted = input - 1.0F;
                result = (float) ((shifted * 2.7 + 1.7) * (shifted * shifted) + 1.0);
                break;
            }
            case 25: {
                // Evaluates to about 2.5925 and sets how far the in-out curve of ordinal 25
                // overshoots on both sides.
                float overshoot = (float) (1.7F * 1.525);
                float doubled = input * 2.0F;
                float value;
                if (doubled < 1.0F) {
                    value = ((overshoot + 1.0F) * doubled - overshoot) * (doubled * doubled);
                } else {
                    float shifted = doubled - 2.0F;
                    value = ((overshoot + 1.0F) * shifted + overshoot) * (shifted * shifted) + 2.0F;
                }
                result = (float) (value * 0.5);
                break;
            }
            case 26:
                // Ordinals 26 to 28 are circular arcs; inputs outside 0 to 1 make the square-root
                // argument negative and produce NaN.
                result = (float) -(Math.sqrt((double) (1.0F - input * input)) - 1.0);
                break;
            case 27: {
                float shifted = input - 1.0F;
                result = (float) Math.sqrt((double) (1.0F - shifted * shifted));
                break;
            }
            case 28: {
                float doubled = input * 2.0F;
                if (doubled < 1.0F) {
                    result = (float) ((Math.sqrt((double) (1.0F - doubled * doubled)) - 1.0) * -0.5);
                } else {
                    float shifted = doubled - 2.0F;
                    result = (float) ((Math.sqrt((double) (1.0F - shifted * shifted)) + 1.0) * 0.5);
                }
                break;
            }
            case 29:
                // Ordinal 29 reflects bounceEase, so the bounces come at the start; ordinal 30
                // uses it directly.
                result = 1.0F - bounceEase(1.0F - input);
                break;
            case 30:
                result = bounceEase(input);
                break;
            case 31:
                // The first half is a scaled, reflected bounce and the second half a scaled direct
                // bounce; at input 0.5 both halves give 0.5.
                if (input < 0.5F) {
                    float mirrored = 1.0F - input * 2.0F;
                    result = 0.5F * (1.0F - bounceEase(mirrored));
                } else {
                    float shifted = input * 2.0F - 1.0F;
                    result = 0.5F * bounceEase(shifted) + 0.5F;
                }
                break;
            case 32:
                // Exponential curves; ordinal 34 splits at input 0.5 and halves each side.
                result = (float) Math.pow(2.0, (double) (10.0F * (input - 1.0F)));
                break;
            case 33:
                result = (float) -Math.pow(2.0, input * -10.0F) + 1.0F;
                break;
            case 34: {
                float doubled = input * 2.0F;
                if (doubled < 1.0F) {
                    result = (float) Math.pow(2.0, (doubled - 1.0F) * 10.0F) * 0.5F;
                } else {
                    result = (float) (-Math.pow(2.0, (doubled - 1.0F) * -10.0F) + 2.0) * 0.5F;
                }
                break;
            }
        }
        return result;
    }

    /**
     * Example with exponent 2: input 0.25 gives 0.5 * 0.5^2 = 0.125, and input 0.75 gives 1 - 0.5
     * * 0.5^2 = 0.875.
     */
    public static float powEaseInOut(float input, double exponent) {
        float doubled = input * 2.0F;
        return doubled < 1.0F ? (float) (0.5 * Math.pow((double) doubled, exponent)) : (float) (1.0 - 0.5 * Math.abs(Math.pow((double) (2.0F - doubled), exponent)));
    }

    /**
     * Example: input 0.5 with exponent 2 gives 1 - 0.25 = 0.75.
     */
    public static float powEaseOut(float input, double exponent) {
        return (float) (1.0 - Math.pow((double) (1.0F - input), exponent));
    }
}
