/*
 * Holds the styling of a text overlay: alignment, and per-range bold, italic, underline,
 * strike-through, font, size, colours and stroke. It also holds the shadow, texture, gradient,
 * rotation, td*, bend, opacity and blend-mode settings. Gson saves it under the SerializedName
 * keys, and writeToParcel and the Parcel constructor carry it in one fixed field order. copy
 * builds an independent instance. resolveOpacity lets the transient overrideOpacity stand in for
 * the saved opacity.
 */
package app.overlay.text;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import com.google.gson.annotations.SerializedName;
import app.core.BaseApplication;
import app.R;
import app.editor.overlay.EditorUtils;
import app.editor.overlay.TextTool;
import app.util.ObjectUtils;
import helper.StringHelper;

import java.io.File;
import java.util.ArrayList;

public class TextOverlayStyle implements Parcelable {
	/**
	 * transient, so Gson skips it, but it is still parceled as its ordinal.
	 */
	public transient TextTool format;
	@SerializedName("paintAlign")
    public Paint.Align textAlign;
	@SerializedName("layoutAlign")
    public Layout.Alignment layoutAlignment;
	/**
	 * 0 means no justification; hasJustification tests exactly that.
	 */
	@SerializedName("justificationMode")
    public int justificationMode;
	@SerializedName("italic")
    public FlagRanges italic;
	@SerializedName("bold")
    public FlagRanges bold;
	@SerializedName("underline")
    public FlagRanges underline;
	@SerializedName("strikethrough")
    public FlagRanges strikethrough;
	@SerializedName("fontInfo")
    public FontRanges fontInfo;
	@SerializedName("fillStrokeWidthPercent")
    public int fillStrokeWidthPercent;
	@SerializedName("textSize")
    public SizeRanges textSize;
	@SerializedName("fillColor")
    public ColorRanges fillColor;
	@SerializedName("highlightColor")
    public ColorRanges highlightColor;
	@SerializedName("letterSpace")
    public int letterSpace;
	@SerializedName("lineSpace")
    public int lineSpace;
	@SerializedName("stroke")
    public SpanList stroke;
	@SerializedName("hasShadow")
    public boolean hasShadow;
	@SerializedName("shadowOffsetX")
    public float shadowOffsetX;
	@SerializedName("shadowOffsetY")
    public float shadowOffsetY;
	@SerializedName("shadowColor")
    public int shadowColor;
	@SerializedName("shadowBlurPercent")
    public int shadowBlurPercent;
	/**
	 * Five entries when built by the no-arg constructor, and copy depends on that length.
	 */
	@SerializedName("texture_filter")
    public int[] textureFilter;
	@SerializedName("hasTexture")
    public boolean hasTexture;
	@SerializedName("textureFilePath")
    public String textureFilePath;
	@SerializedName("textureDegree")
    public int textureDegree;
	@SerializedName("textureScaleX")
    public float textureScaleX;
	@SerializedName("textureScaleY")
    public float textureScaleY;
	@SerializedName("textureTranslateX")
    public float textureTranslateX;
	@SerializedName("textureTranslateY")
    public float textureTranslateY;
	@SerializedName("hasGradient")
    public boolean hasGradient;
	@SerializedName("gradientDegree")
    public int gradientDegree;
	/**
	 * Read at index 0 and 1 by getFirstGradientColor and getSecondGradientColor, so it needs at
	 * least two entries.
	 */
	@SerializedName("gradientColors")
    public int[] gradientColors;
	@SerializedName("rotationX")
	public int rotationX;
	@SerializedName("rotationY")
	public int rotationY;
	@SerializedName("tdEnabled")
	public boolean tdEnabled;
	@SerializedName("tdDepth")
    public int tdDepth;
	@SerializedName("tdDarkness")
    public int tdDarkness;
	@SerializedName("tdQuality")
    public int tdQuality;
	@SerializedName("tdColor")
    public int tdColor;
	@SerializedName("tdDColor")
    public int tdDColor;
	@SerializedName("tdLayerTint")
    public boolean tdLayerTint;
	@SerializedName("bendProgress")
	public int bendProgress;
	@SerializedName("opacity")
	public int opacity;
	@SerializedName("blendMode")
	public int blendMode;
	/**
	 * transient and never parceled; -1 means no override, as resolveOpacity shows.
	 */
	public transient int overrideOpacity;

	/**
	 * Static initialisation reads resources through BaseApplication.appContext, so this class must
	 * not be loaded before that context is set.
	 */
	public static final int DEFAULT_TEXT_SIZE = BaseApplication.appContext.getResources().getDimensionPixelSize(R.dimen.default_text_size);
	/**
	 * 2 dp converted to pixels once, when the class loads.
	 */
	public static final float DEFAULT_SHADOW_OFFSET_X = EditorUtils.dpToPx(2.0F);
	public static final float DEFAULT_SHADOW_OFFSET_Y = EditorUtils.dpToPx(2.0F);
	/**
	 * Black at alpha 191 of 255.
	 */
	public static final int DEFAULT_SHADOW_COLOR = Color.argb(191, 0, 0, 0);
	public static final Creator<TextOverlayStyle> CREATOR = new Parcelable.Creator<TextOverlayStyle>() {
        @Override
        public TextOverlayStyle createFromParcel(Parcel source) {
            return new TextOverlayStyle(source);
        }

        @Override
        public TextOverlayStyle[] newArray(int size) {
            return new TextOverlayStyle[size];
        }
    };

    /**
     * Defaults: left aligned, no justification, empty range lists, and hasShadow false with shadow
     * offsets, colour and 25% blur preset. The gradient runs at 270 degrees from opaque white (-1)
     * to opaque black (-16777216), with full opacity and blend mode -1.
     */
    public TextOverlayStyle() {
        this.format = TextTool.FORMAT;
        this.textAlign = Paint.Align.LEFT;
        this.layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        this.justificationMode = 0;
        this.italic = new FlagRanges();
        this.bold = new FlagRanges();
        this.underline = new FlagRanges();
        this.strikethrough = new FlagRanges();
        this.fontInfo = new FontRanges();
        this.fillStrokeWidthPercent = 0;
        this.textSize = new SizeRanges();
        this.fillColor = new ColorRanges();
        this.highlightColor = new ColorRanges();
        this.letterSpace = 0;
        this.lineSpace = 0;
        this.stroke = new SpanList();
        this.shadowOffsetX = DEFAULT_SHADOW_OFFSET_X;
        this.shadowOffsetY = DEFAULT_SHADOW_OFFSET_Y;
        this.shadowColor = DEFAULT_SHADOW_COLOR;
        this.shadowBlurPercent = 25;
        this.textureFilter = new int[]{255, 0, 0, 0, 0};
        this.textureDegree = 0;
        this.textureScaleX = 1.0f;
        this.textureScaleY = 1.0f;
        this.textureTranslateX = 0.0f;
        this.textureTranslateY = 0.0f;
        this.gradientDegree = 270;
        this.gradientColors = new int[]{-1, -16777216};
        this.rotationX = 0;
        this.rotationY = 0;
        this.tdDepth = 0;
        this.tdDarkness = 70;
        this.tdQuality = 1;
        this.tdColor = 0;
        this.tdDColor = -16777216;
        this.tdLayerTint = true;
        this.bendProgress = 50;
        this.opacity = 255;
        this.blendMode = -1;
        this.overrideOpacity = -1;
    }

    /**
     * Reads fields in the order writeToParcel writes them, with enums rebuilt from ordinals, so
     * reordering TextTool constants changes what old parcels read back as. overrideOpacity has no
     * field initialiser, so it is set to -1 here to match the no-arg constructor.
     */
    public TextOverlayStyle(Parcel in) {
        this.overrideOpacity = -1;
        this.format = TextTool.values()[in.readInt()];
        this.textAlign = Paint.Align.values()[in.readInt()];
        this.layoutAlignment = Layout.Alignment.values()[in.readInt()];
        this.justificationMode = in.readInt();
        this.italic = in.readParcelable(FlagRanges.class.getClassLoader());
        this.bold = in.readParcelable(FlagRanges.class.getClassLoader());
        this.underline = in.readParcelable(FlagRanges.class.getClassLoader());
        this.strikethrough = in.readParcelable(FlagRanges.class.getClassLoader());
        this.fillStrokeWidthPercent = in.readInt();
        this.fontInfo = in.readParcelable(FontRanges.class.getClassLoader());
        this.textSize = in.readParcelable(SizeRanges.class.getClassLoader());
        this.fillColor = in.readParcelable(ColorRanges.class.getClassLoader());
        this.highlightColor = in.readParcelable(ColorRanges.class.getClassLoader());
        this.letterSpace = in.readInt();
        this.lineSpace = in.readInt();
        this.stroke = in.readParcelable(SpanList.class.getClassLoader());
        // Booleans travel as ints, and any value other than 1 reads back as false.
        this.hasShadow = in.readInt() == 1;
        this.shadowOffsetX = in.readFloat();
        this.shadowOffsetY = in.readFloat();
        this.shadowColor = in.readInt();
        this.shadowBlurPercent = in.readInt();
        this.textureFilter = in.createIntArray();
        this.hasTexture = in.readInt() == 1;
        this.textureFilePath = in.readString();
        this.textureDegree = in.readInt();
        this.textureScaleX = in.readFloat();
        this.textureScaleY = in.readFloat();
        this.textureTranslateX = in.readFloat();
        this.textureTranslateY = in.readFloat();
        this.hasGradient = in.readInt() == 1;
        this.gradientDegree = in.readInt();
        this.gradientColors = in.createIntArray();
        this.rotationX = in.readInt();
        this.rotationY = in.readInt();
        this.tdEnabled = in.readInt() == 1;
        this.tdDepth = in.readInt();
        this.tdDarkness = in.readInt();
        this.tdQuality = in.readInt();
        this.tdColor = in.readInt();
        this.tdDColor = in.readInt();
        this.tdLayerTint = in.readInt() == 1;
        this.bendProgress = in.readInt();
        this.opacity = in.readInt();
        this.blendMode = in.readInt();
    }
	
	/**
	 * Starts from a default instance, so overrideOpacity is -1 in the copy whatever this one
	 * holds.
	 */
	public TextOverlayStyle copy() {
        final TextOverlayStyle other = new TextOverlayStyle();
        other.format = format;
        other.textAlign = textAlign;
        other.layoutAlignment = layoutAlignment;
        other.justificationMode = justificationMode;
        // The four flag lists, and later both colour lists, duplicate themselves through their own
        // copy methods.
        other.italic = italic.copy();
        other.bold = bold.copy();
        other.underline = underline.copy();
        other.strikethrough = strikethrough.copy();
        other.fillStrokeWidthPercent = fillStrokeWidthPercent;

        // The font list becomes a new ArrayList over the same entries. Each range gets its own
        // fontInfo copy with the same start and end, and a null ranges array stays null.
        FontRanges fontRanges = new FontRanges();
        fontRanges.fontInfos = new ArrayList<>(fontInfo.fontInfos);
        if (fontInfo.ranges != null) {
            fontRanges.ranges = new FontRange[fontInfo.ranges.length];
            for (int i = 0; i < fontInfo.ranges.length; i++) {
                FontRange range = fontInfo.ranges[i];
                // range.fontInfo must be non-null, or this throws.
                fontRanges.ranges[i] = new FontRange(range.fontInfo.copy(), range.start, range.end);
            }
        }
        other.fontInfo = fontRanges;

        // Sizes follow the same pattern: a new list over the same elements and new SizeRange
        // objects.
        SizeRanges sizeRanges = new SizeRanges();
        sizeRanges.sizes = new ArrayList<>(textSize.sizes);
        if (textSize.ranges != null) {
            sizeRanges.ranges = new SizeRange[textSize.ranges.length];
            for (int i = 0; i < textSize.ranges.length; i++) {
                SizeRange range = textSize.ranges[i];
                sizeRanges.ranges[i] = new SizeRange(range.size, range.start, range.end);
            }
        }
        other.textSize = sizeRanges;

        other.fillColor = fillColor.copy();
        other.highlightColor = highlightColor.copy();
        other.letterSpace = letterSpace;
        other.lineSpace = lineSpace;

        // Stroke spans become a new list over the same entries, and each StrokeRange gets a copied
        // strokeInfo.
        SpanList strokeRanges = new SpanList();
        strokeRanges.spans = new ArrayList<>(stroke.spans);
        if (stroke.ranges != null) {
            strokeRanges.ranges = new StrokeRange[stroke.ranges.length];
            for (int i = 0; i < stroke.ranges.length; i++) {
                StrokeRange range = stroke.ranges[i];
                strokeRanges.ranges[i] = new StrokeRange(range.strokeInfo.copy(), range.start, range.end);
            }
        }
        other.stroke = strokeRanges;

        other.hasShadow = hasShadow;
        other.shadowOffsetX = shadowOffsetX;
        other.shadowOffsetY = shadowOffsetY;
        other.shadowColor = shadowColor;
        other.shadowBlurPercent = shadowBlurPercent;
        // arraycopy writes into the copy's default five-entry array. A shorter source leaves the
        // trailing defaults in place, and a longer one throws IndexOutOfBoundsException.
        System.arraycopy(this.textureFilter, 0, other.textureFilter, 0, this.textureFilter.length);
        other.hasTexture = hasTexture;
        other.textureFilePath = textureFilePath;
        other.textureDegree = textureDegree;
        other.textureScaleX = textureScaleX;
        other.textureScaleY = textureScaleY;
        other.textureTranslateX = textureTranslateX;
        other.textureTranslateY = textureTranslateY;
        other.hasGradient = hasGradient;
        other.gradientDegree = gradientDegree;
        // The same rule holds for the two-entry gradient array: a three-colour source throws, and
        // a one-colour source keeps the default black second entry.
        System.arraycopy(this.gradientColors, 0, other.gradientColors, 0, this.gradientColors.length);
        other.rotationX = rotationX;
        other.rotationY = rotationY;
        other.tdEnabled = tdEnabled;
        other.tdDepth = tdDepth;
        other.tdDarkness = tdDarkness;
        other.tdQuality = tdQuality;
        other.tdColor = tdColor;
        other.tdDColor = tdDColor;
        other.tdLayerTint = tdLayerTint;
        other.bendProgress = bendProgress;
        other.opacity = opacity;
        other.blendMode = blendMode;
        return other;
    }
	
	/**
	 * For example, opacity 255 with overrideOpacity 128 gives 128; with the default override of -1
	 * it gives 255.
	 */
	public int resolveOpacity() {
		return overrideOpacity < 0 ? opacity : overrideOpacity;
	}
	
    public int getSecondGradientColor() {
        return this.gradientColors[1];
    }

	public int getFirstGradientColor() {
        return this.gradientColors[0];
    }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Two styles compare equal when both are TextOverlayStyle and hasGradient matches; hashCode
	 * uses the same single field, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TextOverlayStyle))
			return false;
		TextOverlayStyle other = (TextOverlayStyle) obj;
		if (hasGradient != other.hasGradient)
			return false;
		return true;
	}
	public boolean hasHighlight() {
		// Decided by the ranges array alone, as judged by ObjectUtils.isEmpty.
		return !ObjectUtils.isEmpty(highlightColor.ranges);
	}
	/**
	 * Likewise decided by stroke.ranges only, not stroke.spans.
	 */
	public boolean hasStroke() {
		return !ObjectUtils.isEmpty(stroke.ranges);
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (hasGradient ? 1231 : 1237);
		return result;
	}
	public boolean hasJustification() {
		return justificationMode != 0;
	}
	/**
	 * Touches the file system on each call: the path must be non-empty and must name a file that
	 * exists right now.
	 */
	public boolean hasTextureFile() {
		return !ObjectUtils.isEmpty(textureFilePath) && new File(textureFilePath).exists();
	}
	@Override
	public String toString() {
		// Prints only hasGradient, the same field equals compares.
		return StringHelper.builder("TextOverlayStyle [hasGradient=").append(hasGradient).append("]").toString();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fixed write order that the Parcel constructor mirrors, with enums written as ordinals
		// and booleans as 1 or 0. A new field must go in at the same position in both.
		dest.writeInt(this.format.ordinal());
		dest.writeInt(this.textAlign.ordinal());
		dest.writeInt(this.layoutAlignment.ordinal());
		dest.writeInt(this.justificationMode);
		dest.writeParcelable(this.italic, flags);
		dest.writeParcelable(this.bold, flags);
		dest.writeParcelable(this.underline, flags);
		dest.writeParcelable(this.strikethrough, flags);
		dest.writeInt(this.fillStrokeWidthPercent);
		dest.writeParcelable(this.fontInfo, flags);
		dest.writeParcelable(this.textSize, flags);
		dest.writeParcelable(this.fillColor, flags);
		dest.writeParcelable(this.highlightColor, flags);
		dest.writeInt(this.letterSpace);
		dest.writeInt(this.lineSpace);
		dest.writeParcelable(this.stroke, flags);
		dest.writeInt(this.hasShadow ? 1 : 0);
		dest.writeFloat(this.shadowOffsetX);
		dest.writeFloat(this.shadowOffsetY);
		dest.writeInt(this.shadowColor);
		dest.writeInt(this.shadowBlurPercent);
		dest.writeIntArray(this.textureFilter);
		dest.writeInt(this.hasTexture ? 1 : 0);
		dest.writeString(this.textureFilePath);
		dest.writeInt(this.textureDegree);
		dest.writeFloat(this.textureScaleX);
		dest.writeFloat(this.textureScaleY);
		dest.writeFloat(this.textureTranslateX);
		dest.writeFloat(this.textureTranslateY);
		dest.writeInt(this.hasGradient ? 1 : 0);
		dest.writeInt(this.gradientDegree);
		dest.writeIntArray(this.gradientColors);
		dest.writeInt(this.rotationX);
		dest.writeInt(this.rotationY);
		dest.writeInt(this.tdEnabled ? 1 : 0);
		dest.writeInt(this.tdDepth);
		dest.writeInt(this.tdDarkness);
		dest.writeInt(this.tdQuality);
		dest.writeInt(this.tdColor);
		dest.writeInt(tdDColor);
		dest.writeInt(this.tdLayerTint ? 1: 0);
		dest.writeInt(this.bendProgress);
		dest.writeInt(this.opacity);
		dest.writeInt(this.blendMode);
	}
}
