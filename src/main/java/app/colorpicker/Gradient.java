/*
 * Holds a two-color linear gradient with an angle in degrees, can be passed through a Parcel, and
 * builds the matching LinearGradient shader for a given size. Every constructor starts the angle
 * at 180 and keeps it unless an angle is passed in or read. PRESETS is a shared list, filled once
 * when the class loads, in the order the entries are added.
 */
package app.colorpicker;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Gradient implements Parcelable {
    public static final Parcelable.Creator<Gradient> CREATOR = new Parcelable.Creator<Gradient>() {
        @Override // android.os.Parcelable.Creator
        public Gradient createFromParcel(Parcel in) {
            return new Gradient(in);
        }

        @Override // android.os.Parcelable.Creator
        public Gradient[] newArray(int size) {
            return new Gradient[size];
        }
    };
    /**
     * Public and not final, so any code can replace or change the list; indexes into it follow the
     * insertion order in the static block.
     */
    public static List<Gradient> PRESETS;
    public int angle;
    public int endColor;
    public int startColor;

    static {
        ArrayList arrayList = new ArrayList();
        PRESETS = arrayList;
        // The first preset uses raw ARGB ints instead of parsed strings. No preset passes an
        // angle, so all of them get 180.
        arrayList.add(new Gradient(-1, -16777216));
        // Color.parseColor throws IllegalArgumentException on a malformed string, which here would
        // abort class initialization.
        PRESETS.add(new Gradient(Color.parseColor("#b92b27"), Color.parseColor("#1565C0")));
        PRESETS.add(new Gradient(Color.parseColor("#659999"), Color.parseColor("#f4791f")));
        PRESETS.add(new Gradient(Color.parseColor("#dd3e54"), Color.parseColor("#6be585")));
        PRESETS.add(new Gradient(Color.parseColor("#8360c3"), Color.parseColor("#2ebf91")));
        PRESETS.add(new Gradient(Color.parseColor("#544a7d"), Color.parseColor("#ffd452")));
        PRESETS.add(new Gradient(Color.parseColor("#654ea3"), Color.parseColor("#eaafc8")));
        PRESETS.add(new Gradient(Color.parseColor("#00F260"), Color.parseColor("#0575E6")));
        PRESETS.add(new Gradient(Color.parseColor("#22c1c3"), Color.parseColor("#fdbb2d")));
        PRESETS.add(new Gradient(Color.parseColor("#283c86"), Color.parseColor("#45a247")));
        PRESETS.add(new Gradient(Color.parseColor("#c0392b"), Color.parseColor("#8e44ad")));
        PRESETS.add(new Gradient(Color.parseColor("#30E8BF"), Color.parseColor("#FF8235")));
        PRESETS.add(new Gradient(Color.parseColor("#C33764"), Color.parseColor("#1D2671")));
        PRESETS.add(new Gradient(Color.parseColor("#4568DC"), Color.parseColor("#B06AB3")));
        PRESETS.add(new Gradient(Color.parseColor("#43C6AC"), Color.parseColor("#191654")));
        PRESETS.add(new Gradient(Color.parseColor("#43C6AC"), Color.parseColor("#F8FFAE")));
        PRESETS.add(new Gradient(Color.parseColor("#E8CBC0"), Color.parseColor("#636FA4")));
        PRESETS.add(new Gradient(Color.parseColor("#DCE35B"), Color.parseColor("#45B649")));
        PRESETS.add(new Gradient(Color.parseColor("#c0c0aa"), Color.parseColor("#1cefff")));
        PRESETS.add(new Gradient(Color.parseColor("#3494E6"), Color.parseColor("#EC6EAD")));
        PRESETS.add(new Gradient(Color.parseColor("#67B26F"), Color.parseColor("#4ca2cd")));
        PRESETS.add(new Gradient(Color.parseColor("#F3904F"), Color.parseColor("#3B4371")));
        PRESETS.add(new Gradient(Color.parseColor("#00c3ff"), Color.parseColor("#ffff1c")));
        PRESETS.add(new Gradient(Color.parseColor("#ff00cc"), Color.parseColor("#333399")));
        PRESETS.add(new Gradient(Color.parseColor("#de6161"), Color.parseColor("#2657eb")));
        PRESETS.add(new Gradient(Color.parseColor("#ef32d9"), Color.parseColor("#89fffd")));
        PRESETS.add(new Gradient(Color.parseColor("#3a6186"), Color.parseColor("#89253e")));
        PRESETS.add(new Gradient(Color.parseColor("#BE93C5"), Color.parseColor("#7BC6CC")));
        PRESETS.add(new Gradient(Color.parseColor("#ffd89b"), Color.parseColor("#19547b")));
        PRESETS.add(new Gradient(Color.parseColor("#808080"), Color.parseColor("#3fada8")));
        PRESETS.add(new Gradient(Color.parseColor("#f79d00"), Color.parseColor("#64f38c")));
        PRESETS.add(new Gradient(Color.parseColor("#a80077"), Color.parseColor("#66ff00")));
        PRESETS.add(new Gradient(Color.parseColor("#f7ff00"), Color.parseColor("#db36a4")));
        PRESETS.add(new Gradient(Color.parseColor("#5614B0"), Color.parseColor("#DBD65C")));
        PRESETS.add(new Gradient(Color.parseColor("#2F7336"), Color.parseColor("#AA3A38")));
        PRESETS.add(new Gradient(Color.parseColor("#fc00ff"), Color.parseColor("#00dbde")));
        PRESETS.add(new Gradient(Color.parseColor("#004FF9"), Color.parseColor("#FFF94C")));
        PRESETS.add(new Gradient(Color.parseColor("#4f5bd5"), Color.parseColor("#feda75")));
        PRESETS.add(new Gradient(Color.parseColor("#bdc3c7"), Color.parseColor("#2c3e50")));
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public Gradient(int startColor, int endColor) {
        // Default angle 180, which createGradient turns into a run from the top center to the
        // bottom center.
        this.angle = 180;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public Gradient(int startColor, int endColor, int angle) {
        this.angle = 180;
        this.startColor = startColor;
        this.endColor = endColor;
        this.angle = angle;
    }

    /**
     * Reads fields in the order writeToParcel writes them: start color, end color, angle. Changing
     * one order without the other would swap the values.
     */
    public Gradient(Parcel in) {
        this.angle = 180;
        this.startColor = in.readInt();
        this.endColor = in.readInt();
        this.angle = in.readInt();
    }

    /**
     * Places both endpoints on the ellipse inscribed in the w by h box, opposite each other
     * through its center, with sine giving x and cosine giving y. Angle 0 gives start (w/2, h) and
     * end (w/2, 0), so color1 is at the bottom. Angle 90 with w=200 and h=100 gives start (200,
     * 50) and end (0, 50), so the run goes right to left.
     */
    public static LinearGradient createGradient(float w, float h, int angle, int color1, int color2) {
        int finalAngle = angle + 180;
        double angleRadians = Math.toRadians(angle);
        double finalAngleRadians = Math.toRadians(finalAngle);
        float x0 = (((float) (Math.sin(angleRadians) + 1.0d)) * w) / 2.0f;
        float y0 = (((float) (Math.cos(angleRadians) + 1.0d)) * h) / 2.0f;
        float x1 = (w * ((float) (Math.sin(finalAngleRadians) + 1.0d))) / 2.0f;
        float y1 = (h * ((float) (Math.cos(finalAngleRadians) + 1.0d))) / 2.0f;
        // CLAMP extends the end colors past both points; because the points lie inside the box,
        // diagonal angles leave the corners in solid end colors.
        return new LinearGradient(x0, y0, x1, y1, color1, color2, Shader.TileMode.CLAMP);
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.startColor);
        dest.writeInt(this.endColor);
        dest.writeInt(this.angle);
    }
}
