/*
 * Sticker that draws a parsed SVG path, with a fill paint over an optional outline paint. parseSvg
 * parses the markup into the reused SvgParser, copies its path and builds both paints from the
 * current VectorStyle, so style must be set before it runs. The element's size is the SVG size
 * plus a stroke margin on every side, and draw shifts the path by that margin so the outline stays
 * inside the reported bounds. State round-trips through VectorData (svg plus style) and through
 * Parcel, where style and svg follow the base fields.
 */
package app.overlay.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.BaseApplication;
import app.core.SvgParser;
import app.geometry.ElementTransform;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 矢量（SVG）贴纸
 */
@SuppressWarnings("rawtypes")
public class VectorSticker extends Sticker {
    public static final Parcelable.Creator<VectorSticker> CREATOR = new Creator<VectorSticker>() {
        @Override
        public VectorSticker createFromParcel(Parcel source) {
            return new VectorSticker(source);
        }

        @Override
        public VectorSticker[] newArray(int size) {
            return new VectorSticker[size];
        }
    };

    public VectorStyle style;

    public String svgSource;

    /**
     * Reused by every parseSvg call, which resets its cursor and offset fields before parsing.
     */
    public SvgParser vectorInfo = new SvgParser();

    public Path path = new Path();

    public Paint strokePaint;

    public Paint fillPaint;

    /**
     * Leaves style and svg unset; draw, the size methods and parseSvg need a style before use.
     */
    public VectorSticker() {
        super("VS");
    }

    public VectorSticker(String sliceSrc, ElementTransform t, VectorStyle style) {
        super("VS", t);
        this.style = style;
        parseSvg(sliceSrc);
    }

    public VectorSticker(Parcel in) {
        super("VS", in);
        style = in.readParcelable(VectorStyle.class.getClassLoader());
        String svg = in.readString();
        parseSvg(svg);
    }

    /**
     * A missing style falls back to defaults. loadFrom then sets a new transform built from the
     * same data and loads the base fields with an empty base path.
     */
    public static VectorSticker fromData(ElementStyle data) {
        VectorData vd = (VectorData) data;
        VectorStyle style = vd.style;
        if (style == null) {
            style = new VectorStyle();
        }
        VectorSticker image = new VectorSticker(vd.svg, new ElementTransform(vd.transform), style);
        image.loadFrom(data, "", false);
        return image;
    }

    /**
     * The margin translation matches the extra space that getWidth and getHeight add.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        float margin = strokeMargin();
        canvas.translate(margin, margin);

        boolean drawStroke = style.stroke != null && style.stroke.width > 0;
        if (drawStroke) {
            canvas.drawPath(path, strokePaint);
        }

        // 填充在颜色在轮廓描绘之上
        canvas.drawPath(path, fillPaint);

        canvas.restore();
    }

    /**
     * Resets the parser's cursor and offsets so a reparse starts clean, then reads the size and
     * paths from the root element.
     */
    public final void parseSvg(String svg) {
        this.svgSource = svg;

        SvgParser parser = vectorInfo;
        parser.current = null;
        parser.started = false;
        parser.index = 0;
        parser.offsetX = 0;
        parser.offsetY = 0;

        try {
            InputSource is = new InputSource(new StringReader(svg));

            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            Element doc2 = doc.getDocumentElement();

            parser.readSize(doc2);
            parser.readPaths(doc2);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            e.getMessage();
            Context context = BaseApplication.appContext;
        }
        path.set(vectorInfo.path);

        // fill color
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (style.filled) {
            fillPaint.setStyle(Paint.Style.FILL);
        } else {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeJoin(Paint.Join.ROUND);
            fillPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        if (!style.filled) {
            fillPaint.setStrokeWidth(style.fillStrokeWidth);
        }

        // The fill alpha is the color's own alpha scaled by opacity. For example, alpha 128 with
        // opacity 128 gives round(0.502 × 128) = 64, while opacity 255 keeps the color's alpha.
        int alpha = Color.alpha(style.fillColor);

        float dstA = style.opacity / 255f;

        int finalColor = Color.argb(Math.round(dstA * alpha), Color.red(style.fillColor), Color.green(style.fillColor), Color.blue(style.fillColor));

        fillPaint.setColor(finalColor);
        // stroke color
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // A STROKE paint is centered on the path, so doubling stroke.width leaves width pixels
        // outside the fill. For an unfilled shape the fill line width is added too, for example 20
        // + 5 × 2 = 30. The outline's alpha comes from opacity alone, ignoring the alpha of the
        // stroke color.
        if (style.stroke != null) {
            float strokeWidth = 0;
            if (!style.filled) {
                strokeWidth += style.fillStrokeWidth;
            }
            strokeWidth += style.stroke.width * 2;
            strokePaint.setStrokeWidth(strokeWidth);
            int strokeColor = Color.argb(style.opacity, Color.red(style.stroke.color), Color.green(style.stroke.color), Color.blue(style.stroke.color));
            strokePaint.setColor(strokeColor);
        }

    }

    /**
     * For example, a 100-wide SVG that is filled and has a 5 px stroke has margin 5 and width 110.
     */
    @Override
    public float getWidth() {
        return vectorInfo.width + strokeMargin() * 2;
    }

    @Override
    public float getHeight() {
        return vectorInfo.height + strokeMargin() * 2;
    }

    /**
     * Takes the source's transform and SVG together with a copy of its style; parseSvg then
     * rebuilds the path and paints from that copy.
     */
    @Override
    public void copyFrom(Sticker s) {
        super.copyFrom(s);
        VectorSticker src = (VectorSticker) s;

        this.svgSource = src.svgSource;
        this.style = copyStyle(src.style);
        this.path = new Path(src.path);
        this.fillPaint = src.fillPaint;
        this.strokePaint = src.strokePaint;
        parseSvg(src.svgSource);
    }

    private static VectorStyle copyStyle(VectorStyle src) {
        VectorStyle data = new VectorStyle();
        data.filled = src.filled;
        data.fillStrokeWidth = src.fillStrokeWidth;
        data.fillColor = src.fillColor;
        if (src.stroke != null) {
            data.stroke = new StrokeInfo(src.stroke);
        }
        data.opacity = src.opacity;
        data.tintMode = src.tintMode;
        return data;
    }

    /**
     * The constructor gets no transform; copyInto then supplies a new one copied from this
     * element.
     */
    @Override
    public Sticker copy() {
        String svg = svgSource;

        // copy vector style
        VectorSticker copy = new VectorSticker(svg, null, copyStyle(style));
        copyInto(copy);
        return copy;
    }

    /**
     * The style object is stored as it is, not copied.
     */
    @Override
    public ElementStyle toData() {
        VectorData data = new VectorData();
        saveTo(data);

        data.svg = svgSource;
        data.style = style;
        return data;
    }

    /**
     * Half of the outline paint's width. For example, an unfilled shape with fill width 20 and
     * stroke 5 gives (20 + 10) / 2 = 15. A missing or non-positive stroke counts as 0.
     */
    public final float strokeMargin() {
        float strokeWidth = (style.stroke != null && style.stroke.width > 0) ? style.stroke.width : 0;
        return ((style.filled ? 0 : style.fillStrokeWidth) + 2 * strokeWidth) / 2;
    }

    /**
     * Base fields go first, then style and svg, matching the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(style, flags);
        dest.writeString(svgSource);
    }
}
