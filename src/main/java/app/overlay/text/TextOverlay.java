/*
 * Implements a text sticker that keeps per-character styling in a TextOverlayStyle and rasterizes
 * it to a bitmap for drawing. Setters change the style's per-character lists, then rebuild the
 * matching spans on two SpannableStringBuilders: spannableText for the fill, and spannableOutline
 * for strokes and highlights. From these, StaticLayouts are built, or, when the outline state is
 * customized, an arc path is built for bent text. Setters mostly end in markDirty, whose flags,
 * together with textureDirty and gradientDirty set by layoutText, are consumed in a fixed order by
 * draw. draw renders the text bitmap, its blurred shadow, optional 3D extrusion layers and an
 * optional shape. drawFrame can also clip the result to a bitmap mask. The Parcel constructor and
 * writeToParcel must read and write fields in the same order, and fromProjectData/toData convert
 * file paths between draft-relative and absolute form.
 */
package app.overlay.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.google.android.gms.tasks.Tasks;
import com.velvavo.transcoder.App;

import app.core.BaseApplication;
import app.ui.colorpicker.BlendModes;
import app.colors.ColorMatrixHelper;
import app.editor.overlay.DraftFiles;
import app.editor.overlay.EditorUtils;
import app.editor.overlay.OverlayManager;
import app.font.FontItem;
import app.font.FontUtils;
import app.geometry.ElementTransform;
import app.geometry.FitTransform;
import app.geometry.TransformBase;
import app.editor.panels.SearchFontFragment;
import app.ui.animation.AnimationController;
import app.ui.animation.BitmapMask;
import app.shape.BaseShape;
import app.galtatec.FileBackedBitmap;
import app.colorpicker.Gradient;
import app.util.ColorUtils;
import app.util.ErrorLog;
import app.util.ObjectUtils;
import app.util.SizeF;
import support.math.LogMessage;
import support.text.SpanUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class TextOverlay extends Sticker {

   /**
    * Used by layerPaint in drawFrame so the rendered text layer keeps only the pixels where the
    * mask already drawn on the canvas has alpha.
    */
   public static final PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
   /**
    * Minimum inset around the text; paddingX and paddingY return the larger of this and half the
    * widest stroke.
    */
   public static final int padding;
   /**
    * Paint for drawing the cached textBitmap onto the target canvas.
    */
   public static Paint sharedPaint;
   /**
    * Holds a size and line description written by renderBitmap when it cannot allocate a bitmap;
    * draw clears it before a forced render and puts it in the exception message if that render
    * still fails.
    */
   public static String debugInfo;
   public static final Parcelable.Creator<TextOverlay> CREATOR;
   public String text;
   /**
    * Per-character style model. setText and most setters dereference it without a null check, so
    * it must be assigned before the first setText call, as both full constructors do.
    */
   public TextOverlayStyle state;
   public StaticLayout layout;
   /**
    * Layout of spannableOutline drawn with strokePaint, under the main layout. It is only rebuilt
    * while needsStrokeLayout holds, so it can be stale or null otherwise.
    */
   public StaticLayout outlineLayout;
   public TextPaint fillPaint;
   public TextPaint strokePaint;
   /**
    * Offscreen layer for the masked path in drawFrame. It is allocated on first use and reused for
    * every later frame.
    */
   public Bitmap layerBitmap;
   public Canvas layerCanvas;
   public Paint layerPaint;
   /**
    * Cached raster of the text produced by renderBitmap; the blur and the 3D layers are both
    * derived from it.
    */
   public Bitmap textBitmap;
   public boolean needsRedraw = true;
   /**
    * When true, draw caches plain text (no shadow, rotation, 3D or mirroring) in textBitmap
    * instead of drawing it live each frame.
    */
   public boolean cacheEnabled;
   public boolean needsBlur = true;
   /**
    * Filled by Bitmap.extractAlpha with the x and y offset that lines the blurred alpha bitmap up
    * with textBitmap. Usually negative because the blur extends past the glyphs.
    */
   public int[] shadowOffset = new int[2];
   public Bitmap blurBitmap;
   public FileBackedBitmap pmask = new FileBackedBitmap();
   public Bitmap patternBitmap;
   public boolean textureDirty = true;
   public Matrix shaderMatrix = new Matrix();
   /**
    * When set, applyShader and setColorMatrix put the texture shader and colour matrix on
    * strokePaint instead of fillPaint; copy() switches this mode off and on around the copy.
    */
   public boolean fillPending = false;
   public boolean gradientDirty = true;
   /**
    * Counterpart of fillPending for gradients: applyGradient targets strokePaint while this is
    * set.
    */
   public boolean strokePending = false;
   public boolean shadowDirty = true;
   /**
    * Called at the end of every setText, after all spans have been rebuilt.
    */
   public Runnable onTextChanged;
   /**
    * While true, clampRotation returns 0 for any angle; the tdDColor, depth and darkness setters
    * clear it.
    */
   public boolean rotationLocked = false;
   /**
    * In 3D mode draw assigns textBitmap itself here rather than a separate bitmap, so
    * recycleShadow recycles the same object that textBitmap refers to.
    */
   public Bitmap shadowBitmap;
   public Paint shadowPaint = new Paint(3);
   /**
    * Shadow tint paint built lazily by colorFilterPaint. Code that may change the shadow colour
    * sets it to null so it is rebuilt with the current colour.
    */
   public Paint filterPaint;
   /**
    * Geometry and paint state for bent text. When it reports isCustomized, getWidth, getHeight and
    * drawPlainText use its arc instead of the StaticLayouts.
    */
   public TextRenderState outline = new TextRenderState();
   /**
    * Fill text with typeface, size, style, underline, strikethrough and foreground colour spans.
    */
   public SpannableStringBuilder spannableText = new SpannableStringBuilder();
   /**
    * Same characters as spannableText but carrying stroke and background spans instead of
    * foreground colour. It feeds outlineLayout.
    */
   public SpannableStringBuilder spannableOutline = new SpannableStringBuilder();
   /**
    * Scratch objects reused on every draw call to avoid allocation. They make draw and drawFrame
    * non-reentrant on the same instance.
    */
   public Matrix tempMatrix = new Matrix();
   public Rect srcRect = new Rect();
   public RectF dstRect = new RectF();

   static {
      new PorterDuffXfermode(PorterDuff.Mode.SRC);
      // Minimum padding of 2 dp converted to pixels once per process.
      padding = EditorUtils.dpToPixels(2.0F);
      sharedPaint = new Paint(3);
      debugInfo = "";
      // Parcelable factory that rebuilds overlays through the Parcel constructor below.
      CREATOR = new Parcelable.Creator<TextOverlay>() {
         @Override 
         public TextOverlay createFromParcel(Parcel parcel) {
            return new TextOverlay(parcel);
         }

         @Override 
         public TextOverlay[] newArray(int size) {
            return new TextOverlay[size];
         }
      };
   }

   /**
    * Leaves state, text and paints null; copy() fills these in right after construction, so the
    * instance is not usable on its own until then.
    */
   public TextOverlay() {
      super("TEXT");
   }

   /**
    * Reads in exactly the order writeToParcel writes: superclass data, style, text, layout width,
    * mask, then the two pending flags. Paints are created first because refreshSpans and
    * layoutText use them.
    */
   public TextOverlay(Parcel parcel) {
      super("TEXT", parcel);
      initPaints();
      // The style must be in place before setText, which resizes the style's per-character lists
      // to the text length.
      state = parcel.readParcelable(TextOverlayStyle.class.getClassLoader());
      setText(parcel.readString());
      refreshSpans();
      int width = parcel.readInt();
      // A stored width of 0 means no layout existed; in that case the layout built by refreshSpans
      // through refreshLayout(-1) is kept.
      if (width > 0) {
         layoutText(width);
      }

      // Spans are applied again after the explicit layout so the outline state and layout match
      // the restored width.
      refreshSpans();
      pmask = parcel.readParcelable(FileBackedBitmap.class.getClassLoader());
      fillPending = parcel.readInt() != 0;
      strokePending = parcel.readInt() != 0;
   }

   /**
    * Passes through the same setup as the Parcel path: paints, then style, then text, then spans
    * and layout; a null transform is passed by fromProjectData, which loads the transform
    * afterwards.
    */
   public TextOverlay(String text, ElementTransform transform, TextOverlayStyle style) {
      super("TEXT", transform);
      initPaints();
      this.state = style;
      setText(text);
      refreshSpans();
   }

   /**
    * Rasterizes the overlay's plain text into a new bitmap sized for on-screen resolution, or
    * returns null for empty text or an unusable size. The canvas is scaled so drawPlainText can
    * draw in overlay units whatever the bitmap size.
    */
   public static Bitmap renderBitmap(TextOverlay overlay) {
      if (overlay.isPlaying()) {
         return null;
      }

      float aspect = overlay.getWidth() / overlay.getHeight();
      SizeF size;
      // Text with symbol-category characters gets a fixed 256 px per line instead of the on-screen
      // size.
      if (overlay.containsVerticalText()) {
         StaticLayout textLayout = overlay.layout;
         int lineCount;
         if (textLayout != null) {
            lineCount = textLayout.getLineCount();
         } else {
            String value = overlay.text;
            if (ObjectUtils.isEmpty(value)) {
               lineCount = 0;
            } else {
               lineCount = 1;

               for (int index = 0; index < value.length(); ++index) {
                  if (value.charAt(index) == '\n') {
                     ++lineCount;
                  }
               }
            }
         }

         // Example: 3 lines with a padding of 4 give a height of 768 + 8 = 776, and an aspect of 2
         // gives a width of 1552, within the 2048 cap.
         int linesHeight = lineCount * 256;
         float height = overlay.paddingY() * 2 + linesHeight;
         float width = aspect * height;
         float limit = 2048;
         if (width <= limit && height <= limit) {
            size = new SizeF(width, height);
         } else {
            // Shrinks both sides by the same factor so the larger one lands on 2048 and the aspect
            // ratio is kept.
            float scale = Math.min(limit / width, limit / height);
            size = new SizeF(width * scale, height * scale);
         }
      } else {
         float width;
         float height;
         // The longer on-screen side is capped at 2048 and the other side follows from the aspect
         // ratio.
         if (overlay.getScaledWidth() > overlay.getScaledHeight()) {
            width = Math.min(overlay.getScaledWidth(), 2048.0F);
            height = width / aspect;
         } else {
            height = Math.min(overlay.getScaledHeight(), 2048.0F);
            width = aspect * height;
         }

         float minimum = 300;
         // Small text is scaled up so its larger side reaches 300. For example, 150x50 is scaled
         // by min(2, 6) = 2 to 300x100, so a blurred shadow does not look blocky.
         if (width <= minimum && height <= minimum) {
            float scale = Math.min(minimum / width, minimum / height);
            width *= scale;
            height *= scale;
         }

         float limit = 2048;
         if (!(width > limit) && !(height > limit)) {
            size = new SizeF(width, height);
         } else {
            float scale = Math.min(limit / width, limit / height);
            size = new SizeF(width * scale, height * scale);
         }
      }

      int bitmapWidth = Math.round(size.width);
      int bitmapHeight = Math.round(size.height);
      // The 4096 check only matters after rounding; zero or negative sizes, such as a zero-height
      // overlay, fall through to the logging path.
      if (bitmapWidth > 0 && bitmapHeight > 0 && bitmapWidth <= 4096 && bitmapHeight <= 4096) {
         Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         canvas.scale(bitmap.getWidth() / overlay.getWidth(), bitmap.getHeight() / overlay.getHeight());
         overlay.drawPlainText(canvas);
         return bitmap;
      }

      StaticLayout textLayout = overlay.layout;
      // Records the failed size, text length, line count and on-screen size; draw puts this string
      // in its exception message. This path reads the layout without a null check, so it expects
      // one to exist.
      String info = debugInfo = bitmapWidth + "x" + bitmapHeight + ",L." + textLayout.getText().length() + " "
            + textLayout.getLineCount() + " " + overlay.getScaledWidth() + "x" + overlay.getScaledHeight();
      var handler = OverlayManager.errorHandler;
      if (handler != null) {
         App.logEvent(((App.Callback) handler).outer, "null_bitmap", info);
      }

      return null;
   }

   /**
    * Rotates a fresh matrix about the overlay centre with the given camera; the camera keeps the
    * applied rotations afterwards.
    */
   public static Matrix buildCameraMatrix(Camera camera, TextOverlay overlay) {
      Matrix matrix = new Matrix();
      buildRotationMatrix(camera, overlay, matrix);
      return matrix;
   }

   /**
    * Moves the camera away along z by the 3D depth in pixels, at least 1, and returns the centred
    * matrix. It returns null when the depth is not above 1 px. Each call adds to the camera's
    * translation.
    */
   public static Matrix applyCameraMatrix(Camera camera, TextOverlay overlay, Matrix matrix) {
      float depth = Math.max(1.0F, EditorUtils.dpToPx((float) overlay.state.tdDepth));
      if (depth > 1.0F) {
         camera.translate(0.0F, 0.0F, depth);
         camera.getMatrix(matrix);
         matrix.preTranslate(-overlay.getWidth() / 2.0F, -overlay.getHeight() / 2.0F);
         matrix.postTranslate(overlay.getWidth() / 2.0F, overlay.getHeight() / 2.0F);
         return matrix;
      }

      return null;
   }

   /**
    * Gives target the source's style, shape, mask and animations while keeping target's own text.
    * The text is swapped to the source's so the copied style lines up with it, then set back so
    * the copied per-character lists are adapted to the old text length.
    */
   public static void copyDraftState(TextOverlay source, TextOverlay target, String draftPath) {
      String oldText = target.text;
      target.setText(source.text);
      target.state = source.state.copy();
      // Dropped so the shadow tint paint is rebuilt from the copied shadow colour.
      target.filterPaint = null;
      target.refreshSpans();
      target.setText(oldText);
      target.refreshLayout();
      ShapeRenderer sourceFilter = source.shapeRenderer;
      if (sourceFilter != null) {
         target.shapeRenderer = new ShapeRenderer(sourceFilter.shape.copy());
      } else {
         target.shapeRenderer = null;
      }

      if (source.mask != null) {
         // The mask file is copied into the draft's media backup folder so target owns its own
         // file rather than pointing at the source's.
         String backupPath = DraftFiles.mediaBackupPath(draftPath);
         target.mask = new BitmapMask(source.mask.source.copyTo(backupPath));
      } else {
         target.mask = null;
      }

      target.animations = AnimationController.create(source.animations.toSpec());
      // Calls the Sticker invalidate directly; markDirty follows separately.
      target.superInvalidate();
      target.markDirty();
   }

   /**
    * Y rotation is applied before X; both go through clampRotation, so 3D mode limits them to ±80
    * degrees and rotationLocked forces 0.
    */
   public static Matrix buildRotationMatrix(Camera camera, TextOverlay overlay, Matrix matrix) {
      camera.rotateY((float) overlay.clampRotation(overlay.state.rotationY));
      camera.rotateX((float) overlay.clampRotation(overlay.state.rotationX));
      camera.getMatrix(matrix);
      matrix.preTranslate(-overlay.getWidth() / 2.0F, -overlay.getHeight() / 2.0F);
      matrix.postTranslate(overlay.getWidth() / 2.0F, overlay.getHeight() / 2.0F);
      return matrix;
   }

   /**
    * Copies the overlay for a fresh placement: the transform is reset to unit scale and no
    * rotation, the width is fitted to the longest line, and the selection is cleared.
    */
   public static TextOverlay cloneOverlay(TextOverlay source) {
      TextOverlay copy = (TextOverlay) source.copy();
      copy.fitWidth(true);
      TransformBase transform = copy.transform;
      transform.matrix = new Matrix();
      transform.scaleX = 1.0F;
      transform.scaleY = 1.0F;
      transform.rotation = 0.0F;
      copy.setSelected(false);
      // The copy keeps no mask file path, so drawFrame has no path to load a mask from for it.
      copy.pmask.path = null;
      BitmapMask sourceMask = source.mask;
      if (sourceMask != null) {
         // The source's BitmapMask object is shared, not copied, so changes to it show on both.
         copy.mask = sourceMask;
      }

      copy.animations = AnimationController.create(source.animations.toSpec());
      return copy;
   }

   /**
    * Builds an overlay from saved project data. Relative font and texture paths are resolved
    * against the draft folder, or its backup when fromBackup is set, before anything loads them.
    */
   public static TextOverlay fromProjectData(ElementStyle style, String draftPath, boolean fromBackup) {
      TextData data = (TextData) style;
      FontRange[] fontRanges = data.textStyle.fontInfo.ranges;
      for (FontRange range : fontRanges) {
         FontItem font = range.fontInfo;
         if (!font.isAsset()) {
            font.filePath = DraftFiles.resolveFilePath(draftPath, font.filePath, fromBackup);
         }
      }

      TextOverlayStyle textStyle = data.textStyle;
      textStyle.textureFilePath = DraftFiles.resolveFilePath(draftPath, textStyle.textureFilePath, fromBackup);
      TextOverlayStyle restored = data.textStyle;
      String text = data.text;
      int length = text.length();
      // Older data without size ranges gets size 250 for every character before the lists are
      // restored.
      if (ObjectUtils.isEmpty(restored.textSize.ranges)) {
         SizeRanges sizes = restored.textSize;
         sizes.setSizeRange(Integer.valueOf(250), 0, length);
         sizes.rebuildRanges();
      }

      // Each restore call sizes its per-character list to the text length. This must happen before
      // the constructor, whose setText resizes lists from their current state.
      restored.textSize.restoreSizes(length);
      restored.fontInfo.restoreFontInfos(length);
      restored.italic.restoreFlags(length);
      restored.bold.restoreFlags(length);
      restored.underline.restoreFlags(length);
      restored.strikethrough.restoreFlags(length);
      restored.fillColor.restoreColors(length);
      restored.stroke.resizeSpans(length);
      restored.highlightColor.restoreColors(length);
      TextOverlay overlay = new TextOverlay(text, null, restored);
      overlay.loadFrom(style, draftPath, fromBackup);
      // lineWidth comes from toData; -1, written when no layout existed, makes layoutText fit the
      // width to the longest line.
      overlay.layoutText(data.lineWidth);
      overlay.refreshSpans();
      // A mask that fails to load is logged and the overlay is returned without it.
      if (!ObjectUtils.isEmpty(DraftFiles.resolveFilePath(draftPath, data.maskFilePath, false))) {
         try {
            overlay.pmask = FileBackedBitmap.load(DraftFiles.resolveFilePath(draftPath, data.maskFilePath, false));
         } catch (IOException e) {
            ErrorLog.logError("TextOv.createFromProjData-pmask", e);
         }
      }

      return overlay;
   }

   /**
    * Wraps patternBitmap in a repeating shader sized to the content area, meaning the overlay
    * minus padding on both sides. It does nothing until a bitmap is loaded.
    */
   public final void applyShader() {
      if (this.patternBitmap != null) {
         Shader.TileMode tileMode = Shader.TileMode.REPEAT;
         BitmapShader shader = new BitmapShader(this.patternBitmap, tileMode, tileMode);
         this.shaderMatrix.reset();
         RectF source = new RectF(0.0F, 0.0F, this.patternBitmap.getWidth(), this.patternBitmap.getHeight());
         float width = this.getWidth() - this.paddingX() * 2;
         float height = this.getHeight() - this.paddingY() * 2;
         RectF target = new RectF(0.0F, 0.0F, width, height);
         // START fit keeps the texture's aspect ratio and aligns it to the top-left. Rotation,
         // scale and then translation from the style are applied after the fit, in that order.
         this.shaderMatrix.setRectToRect(source, target, Matrix.ScaleToFit.START);
         this.shaderMatrix.postRotate(this.state.textureDegree);
         this.shaderMatrix.postScale(this.state.textureScaleX, this.state.textureScaleY);
         this.shaderMatrix.postTranslate(this.state.textureTranslateX, this.state.textureTranslateY);
         shader.setLocalMatrix(this.shaderMatrix);
         // While fillPending is set the shader goes on strokePaint, which the outline layout
         // draws.
         if (this.fillPending) {
            this.strokePaint.setShader(shader);
         } else {
            this.fillPaint.setShader(shader);
         }

         // Passing false here only invalidates; the bitmap is non-null at this point, so
         // setColorMatrix does not start another load.
         this.setColorMatrix(this.state.textureFilter, false);
         TextOverlayStyle style = this.state;
         // Texture and gradient are kept mutually exclusive in the style flags.
         style.hasTexture = true;
         style.hasGradient = false;
      }

   }

   /**
    * Turns off the gradient flag and removes any LinearGradient from fillPaint; a texture shader
    * is left in place.
    */
   public void disableFill() {
      this.state.hasGradient = false;
      this.clearGradient();
      super.invalidate();
      this.markDirty();
   }

   /**
    * Turns off the texture flag and releases the pattern bitmap, its shader and the colour matrix
    * filter.
    */
   public void disableStroke() {
      this.state.hasTexture = false;
      this.recycleShader();
      super.invalidate();
      this.markDirty();
   }

   /**
    * Example: with a widest stroke of 10, half is 5; if padding is 6 px the result is 6, and with
    * a stroke of 20 it would be 10.
    */
   public int paddingX() {
      if (this.state.hasStroke()) {
         int halfStroke = this.state.stroke.maxLevel() / 2;
         return halfStroke <= padding ? padding : halfStroke;
      }

      return padding;
   }

   /**
    * The shadow colour's RGB is applied with SRC_ATOP so it tints only the opaque pixels of the
    * alpha-only blur bitmap. Its alpha is set separately as the paint alpha. The paint is cached
    * until filterPaint is reset to null.
    */
   public final Paint colorFilterPaint() {
      if (this.filterPaint == null) {
         this.filterPaint = new Paint(3);
         this.filterPaint.setColorFilter(new PorterDuffColorFilter(ColorUtils.rgb(this.state.shadowColor), PorterDuff.Mode.SRC_ATOP));
         this.filterPaint.setAlpha(Color.alpha(this.state.shadowColor));
      }

      return this.filterPaint;
   }

   public int paddingY() {
      if (this.state.hasStroke()) {
         int halfStroke = this.state.stroke.maxLevel() / 2;
         return halfStroke <= padding ? padding : halfStroke;
      }

      return padding;
   }

   /**
    * True only for flat, unbent text with both a shadow and a highlight. renderText then
    * rasterizes without highlight boxes so they cast no shadow, and draw paints outlineLayout,
    * highlights included, live underneath.
    */
   public final boolean needsOutline() {
      TextOverlayStyle style = this.state;
      return style.hasShadow && style.hasHighlight() && !this.hasOutline() && !this.state.tdEnabled;
   }

   /**
    * Rebuilds every span type from the style, updates the bend amount, then recomputes the arc or
    * the layouts. The bend has to be set before refreshLayout reads it.
    */
   public final void refreshSpans() {
      this.applyTypefaceSpans();
      this.applyAbsoluteSizeSpans();
      this.applyUnderlineSpans();
      this.applyStrikethrough();
      this.applyItalicSpans();
      this.applyUnderlineAndBold();
      this.applyForegroundColor();
      this.applyShadowSpans();
      this.applyBackgroundSpans();
      this.applyLetterSpacing();
      this.outline.setProgress(this.state.bendProgress);
      this.refreshLayout();
   }

   public final void initPaints() {
      this.fillPaint = new TextPaint(3);
      this.fillPaint.setStyle(Paint.Style.FILL);
      this.strokePaint = new TextPaint(3);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
      // The stroke paint starts with colour 0; stroke colours come from the StrokeSpans on
      // spannableOutline, or from the outline state for bent text.
      this.strokePaint.setColor(0);
   }

   public boolean hasOutline() {
      return this.outline.isCustomized();
   }

   /**
    * Builds a gradient over the content area from the style's angle and two colours. It goes on
    * strokePaint while strokePending is set, otherwise on fillPaint.
    */
   public final void applyGradient() {
      float width = this.getWidth() - this.paddingX() * 2;
      float height = this.getHeight() - this.paddingY() * 2;
      TextOverlayStyle style = this.state;
      LinearGradient gradient = Gradient.createGradient(width, height, style.gradientDegree, style.getFirstGradientColor(), this.state.getSecondGradientColor());
      if (this.strokePending) {
         this.strokePaint.setShader(gradient);
      } else {
         this.fillPaint.setShader(gradient);
      }

      TextOverlayStyle updated = this.state;
      updated.hasGradient = true;
      updated.hasTexture = false;
   }

   /**
    * Loads the texture file on the font search executor when no pattern bitmap exists but a
    * texture file is set. In any other case it just re-applies the shader at once with the current
    * style values.
    */
   public final void loadImageShader() {
      if (this.patternBitmap == null && this.state.hasTextureFile()) {
         Tasks.call(SearchFontFragment.executor, () -> {
            Context context = BaseApplication.appContext;
            String path = state.textureFilePath;
            Bitmap bitmap;
            if (path == null) {
               bitmap = null;
            } else {
               BitmapFactory.Options options = new BitmapFactory.Options();
               // The texture bounds are read first without decoding pixels, so the sample size can
               // be chosen before the full decode.
               int sampleSize = 1;
               options.inJustDecodeBounds = true;
               EditorUtils.decodeBitmapFromUri(context, path, options);
               int outWidth = options.outWidth;
               int outHeight = options.outHeight;
               if (outHeight > 880 || outWidth > 880) {
                  int halfHeight = outHeight / 2;
                  int halfWidth = outWidth / 2;
                  // Doubles the sample size while both halved sides, divided by it, are still
                  // above 880. For example, 4000x3000 halves to 2000x1500: 2 passes, then 1500/2 =
                  // 750 stops it, so the image is decoded at half size.
                  while (halfHeight / sampleSize > 880 && halfWidth / sampleSize > 880) {
                     sampleSize *= 2;
                  }
               }

               options.inSampleSize = sampleSize;
               options.inJustDecodeBounds = false;
               bitmap = EditorUtils.decodeBitmapFromUri(context, path, options);
               // The decoded image is rotated by the orientation angle from
               // EditorUtils.getImageOrientation so the texture appears upright.
               float orientation = EditorUtils.getImageOrientation(context, path);
               if (orientation != 0.0F && bitmap != null) {
                  Matrix rotation = new Matrix();
                  rotation.preRotate(orientation);
                  try {
                     bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
                  } catch (OutOfMemoryError e) {
                     // keep the unrotated bitmap
                  }
               }
            }

            return bitmap;
         }).addOnCompleteListener(result -> {
            // The listener is added without an executor, so it runs on the main thread. A failed
            // load is reported and the texture stays unset.
            if (result.getException() != null) {
               OverlayManager.reportError(result.getException());
            } else {
               patternBitmap = result.getResult();
               // applyShader is called even for a null result, where it does nothing; a redraw is
               // only requested when a bitmap actually arrived.
               applyShader();
               if (patternBitmap != null) {
                  super.invalidate();
                  markDirty();
               }
            }
         });
      } else {
         this.applyShader();
      }

   }

   /**
    * Sets the three flags draw uses to re-render the text bitmap, the blur and the 3D source;
    * texture and gradient flags are set only by layoutText.
    */
   public void markDirty() {
      this.needsRedraw = true;
      this.needsBlur = true;
      this.shadowDirty = true;
   }

   /**
    * The outline layout is needed for strokes, highlights or either pending shader mode, since
    * these all draw through strokePaint on spannableOutline.
    */
   public final boolean needsStrokeLayout() {
      return this.state.hasStroke() || this.state.hasHighlight() || this.fillPending || this.strokePending;
   }

   /**
    * Updates fonts and layout only; size and style spans are left as they are.
    */
   public void rebuildLayout() {
      this.applyTypefaceSpans();
      this.refreshLayout();
      super.invalidate();
      this.markDirty();
   }

   /**
    * Only a LinearGradient is removed; a texture BitmapShader on fillPaint stays.
    */
   public final void clearGradient() {
      TextPaint paint = this.fillPaint;
      if (paint != null && paint.getShader() instanceof LinearGradient) {
         this.fillPaint.setShader(null);
      }

   }

   public final void recycleShadow() {
      Bitmap bitmap = this.shadowBitmap;
      if (bitmap != null) {
         bitmap.recycle();
         this.shadowBitmap = null;
      }

   }

   public final void recycleBlur() {
      Bitmap bitmap = this.blurBitmap;
      if (bitmap != null) {
         bitmap.recycle();
         this.blurBitmap = null;
      }

   }

   /**
    * Besides the bitmap and a BitmapShader on fillPaint, this also clears the colour filter that
    * setColorMatrix placed on fillPaint.
    */
   public final void recycleShader() {
      Bitmap bitmap = this.patternBitmap;
      if (bitmap != null) {
         bitmap.recycle();
         this.patternBitmap = null;
      }

      TextPaint paint = this.fillPaint;
      if (paint != null && paint.getShader() instanceof BitmapShader) {
         this.fillPaint.setShader(null);
      }

      this.fillPaint.setColorFilter(null);
   }

   /**
    * Recomputes the arc geometry for bent text: size, bounding circle and path. It stores the
    * arc's width and height in outline.letterSpacing and outline.baselineShift, which getWidth and
    * getHeight read.
    */
   public final void updateOutline() {
      if (this.hasOutline()) {
         TextRenderState renderState = this.outline;
         String value = this.text;
         TextPaint paint = this.fillPaint;
         // Bent text is drawn as one line along the arc, so line separators become spaces.
         if (value.contains(ObjectUtils.LINE_SEPARATOR)) {
            renderState.text = value.replaceAll(ObjectUtils.LINE_SEPARATOR, " ");
         } else {
            renderState.text = value;
         }

         renderState.bounds.setEmpty();
         renderState.fillPaint.set((Paint) paint);
         // outline.alignment holds the text size here, set from the last size range in
         // applyAbsoluteSizeSpans.
         renderState.fillPaint.setTextSize(renderState.alignment);
         renderState.fillPaint.setTypeface(renderState.typeface);
         TextPaint measurePaint = renderState.fillPaint;
         String displayText = renderState.text;
         measurePaint.getTextBounds(displayText, 0, displayText.length(), renderState.bounds);
         // Arc length is text width plus stroke width, which outline.lineCount holds, rounded and
         // multiplied by 180. Dividing by angle times pi gives the radius. Example: width 300 and
         // stroke 14 give 314; at 90 degrees the radius is 314*180/(90*pi), about 200.
         double arcLength = Math.round((renderState.textWidth = renderState.fillPaint.measureText(renderState.text)) + renderState.lineCount) * 180;
         int angle = renderState.angle;
         float radius = (float) (arcLength / (angle * 3.141592653589793));
         float sin = (float) Math.sin(Math.toRadians(angle / 2.0F));
         float cos = (float) Math.cos(Math.toRadians(renderState.angle / 2.0F));
         float sagitta = (cos + 1.0F) * (renderState.bounds.height() / 2);
         float width;
         // Up to 180 degrees the width is the chord 2r*sin(angle/2), for example about 283 for r =
         // 200 at 90 degrees; past 180 the arc spans the full diameter.
         if (renderState.angle <= 180) {
            width = radius * 2.0F * sin;
         } else {
            width = radius * 2.0F;
         }

         renderState.letterSpacing = width;
         float height = renderState.baselineShift = LogMessage.solveRadius(1.0F, cos, radius, sagitta);
         float centerX = width / 2.0F;
         float centerY;
         // Clockwise text puts the circle centre above the box so the arc's lower part fits in it;
         // otherwise the centre sits at y = radius so the top of the circle touches y = 0.
         if (renderState.clockwise) {
            centerY = -(radius - height);
         } else {
            centerY = radius;
         }

         renderState.area.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
         renderState.path.rewind();
         if (renderState.clockwise) {
            Path path = renderState.path;
            RectF area = renderState.area;
            int sweep = renderState.angle;
            // Android arc angles start at 3 o'clock and grow clockwise, so this sweeps backwards
            // across the bottom. At 90 degrees it runs from 135 to 45.
            path.addArc(area, sweep * 0.5F + 90.0F, -sweep);
         } else {
            Path path = renderState.path;
            RectF area = renderState.area;
            float sweep = renderState.angle;
            // Sweeps forwards across the top of the circle; at 90 degrees it runs from 225 to 315.
            path.addArc(area, 270.0F - 0.5F * sweep, sweep);
         }
      }
   }

   /**
    * Applies bold StyleSpans only, with style 1 being Typeface.BOLD, to both builders after
    * removing the old bold spans.
    */
   public final void applyUnderlineAndBold() {
      FlagRanges bold = this.state.bold;
      SpanUtils.removeBoldSpans(this.spannableText);
      SpanUtils.removeBoldSpans(this.spannableOutline);
      if (bold != null) {
         Range[] ranges = bold.ranges;
         if (ranges != null) {
            for (Range range : ranges) {
               // Range ends are clamped to the text; a range starting at or past the end is
               // skipped, while an empty range with end equal to start is still added.
               int start = Math.max(0, range.start);
               int end = Math.min(range.end, this.spannableText.length());
               if (start < this.spannableText.length() && end >= start) {
                  this.spannableText.setSpan(new StyleSpan(1), start, end, 34);
                  this.spannableOutline.setSpan(new StyleSpan(1), start, end, 34);
               }
            }
         }
      }

   }

   /**
    * Foreground colour goes only on spannableText, so the outline layout's colour comes solely
    * from stroke and background spans.
    */
   public final void applyForegroundColor() {
      ColorRanges fillColor = this.state.fillColor;
      SpanUtils.removeSpans(this.spannableText, ForegroundColorSpan.class);
      if (fillColor != null) {
         ColorRange[] ranges = fillColor.ranges;
         if (ranges != null) {
            for (ColorRange range : ranges) {
               int start = Math.max(0, range.start);
               int end = Math.min(range.end, this.spannableText.length());
               if (start < this.spannableText.length() && end >= start) {
                  int color = range.color;
                  float alpha = Color.alpha(color);
                  // The colour's alpha is scaled by the resolved opacity. For example, opacity 128
                  // with alpha 255 gives 128, and with alpha 128 gives 64.
                  int argb = Color.argb(Math.round(this.state.resolveOpacity() / 255.0F * alpha), Color.red(color),
                        Color.green(color), Color.blue(color));
                  this.spannableText.setSpan(new ForegroundColorSpan(argb), start, end, 33);
                  // The last range's colour is kept as the fill colour for bent text, which has a
                  // single colour.
                  this.outline.colorIndex = argb;
               }
            }
         }
      }

   }

   public final void applyTypefaceSpans() {
      FontRanges fontInfo = this.state.fontInfo;
      SpanUtils.removeSpans(this.spannableText, CustomTypefaceSpan.class);
      SpanUtils.removeSpans(this.spannableOutline, CustomTypefaceSpan.class);
      if (fontInfo != null) {
         FontRange[] ranges = fontInfo.ranges;
         if (ranges != null) {
            for (FontRange range : ranges) {
               int start = Math.max(0, range.start);
               int end = Math.min(range.end, this.spannableText.length());
               if (start < this.spannableText.length() && end >= start) {
                  // Both builders get the same typeface. The outline state ends up with the last
                  // range's font, which bent text uses for the whole string.
                  Typeface typeface = FontUtils.getTypeface(range.fontInfo);
                  this.spannableText.setSpan(new CustomTypefaceSpan(typeface), start, end, 33);
                  this.spannableOutline.setSpan(new CustomTypefaceSpan(typeface), start, end, 33);
                  TextRenderState renderState = this.outline;
                  renderState.typeface = FontUtils.getTypeface(renderState.fontSpec = range.fontInfo);
                  renderState.applyTypeface();
               }
            }
         }
      }

   }

   /**
    * Highlights are background spans on spannableOutline only, so they are painted by
    * outlineLayout beneath the fill text.
    */
   public final void applyBackgroundSpans() {
      ColorRanges highlight = this.state.highlightColor;
      SpanUtils.removeSpans(this.spannableOutline, BackgroundColorSpan.class);
      if (highlight != null) {
         ColorRange[] ranges = highlight.ranges;
         if (ranges != null) {
            for (ColorRange range : ranges) {
               int start = Math.max(0, range.start);
               int end = Math.min(range.end, this.spannableOutline.length());
               if (start < this.spannableOutline.length() && end >= start) {
                  int color = range.color;
                  float alpha = Color.alpha(color);
                  int argb = Color.argb(Math.round(this.state.resolveOpacity() / 255.0F * alpha), Color.red(color),
                        Color.green(color), Color.blue(color));
                  this.spannableOutline.setSpan(new BackgroundColorSpan(argb), start, end, 33);
               }
            }
         }
      }

   }

   public final void applyItalicSpans() {
      FlagRanges italic = this.state.italic;
      SpanUtils.removeItalicSpans(this.spannableText);
      SpanUtils.removeItalicSpans(this.spannableOutline);
      if (italic != null) {
         Range[] ranges = italic.ranges;
         if (ranges != null) {
            for (Range range : ranges) {
               int start = Math.max(0, range.start);
               int end = Math.min(range.end, this.spannableText.length());
               if (start < this.spannableText.length() && end >= start) {
                  // Style 2 is Typeface.ITALIC; as with bold, existing italic spans are removed
                  // from both builders first.
                  this.spannableText.setSpan(new StyleSpan(2), start, end, 34);
                  this.spannableOutline.setSpan(new StyleSpan(2), start, end, 34);
               }
            }
         }
      }

   }

   /**
    * The given width includes padding, so both sides are subtracted: 200 with a padding of 6 lays
    * out at 188. Zero or negative values go to layoutText's automatic width.
    */
   public void setWidth(float width) {
      if (width > 0.0F) {
         this.layoutText(Math.round(width - this.paddingX() * 2));
      } else {
         this.layoutText((int) width);
      }

   }

   @Override
   public void onDepthChanged(int alpha) {
      // Java's remainder keeps the sign, so a negative alpha stays negative, and values from 256
      // up wrap around. The colour spans are then rebuilt with the new opacity.
      this.state.overrideOpacity = alpha % 256;
      this.applyForegroundColor();
      this.applyShadowSpans();
      this.applyBackgroundSpans();
      this.markDirty();
      ShapeRenderer renderer = this.shapeRenderer;
      if (renderer != null) {
         if (alpha >= 0) {
            // The shape's own alpha is scaled: shape alpha 200 at alpha 128 gives 100. A negative
            // alpha restores the shape's alpha.
            renderer.paint.setAlpha((int) (Color.alpha(renderer.shape.color) * alpha / 255.0F));
         } else {
            renderer.paint.setAlpha(Color.alpha(renderer.shape.color));
         }
      }

   }

   public void clearHighlightRange(int start, int end) {
      ColorRanges highlight = this.state.highlightColor;
      // Only positions inside the colour list are reset to the empty marker; a start past the list
      // end changes nothing but still rebuilds the spans.
      if (start <= highlight.colors.size()) {
         int limit = Math.min(end, highlight.colors.size());
         for (; start < limit; start++) {
            highlight.colors.set(start, ColorRanges.EMPTY_COLOR);
         }
      }

      highlight.rebuildRanges();
      this.applyBackgroundSpans();
      super.invalidate();
      this.markDirty();
   }

   public void setStrokeWidthRange(int width, int start, int end) {
      // When no position in the range has a stroke yet, it is first seeded with a new stroke of
      // this width and a fixed colour, so the loop below has entries to change.
      if (this.state.stroke.isRangeEmpty(start, end)) {
         SpanList stroke = this.state.stroke;
         stroke.fillSpans(new StrokeInfo(width, -16777216), start, end);
         stroke.rebuildRanges();
      }

      SpanList stroke = this.state.stroke;
      // Expects end to be within the stroke list. Each entry is copied before its width changes,
      // because setStrokeRange can store one object at several positions.
      for (; start < end; start++) {
         StrokeInfo info = stroke.spans.get(start);
         if (info != null) {
            StrokeInfo updated = info.copy();
            updated.width = width;
            stroke.spans.set(start, updated);
         }
      }

      stroke.rebuildRanges();
      // Despite the method name, this rebuilds the StrokeSpans. The arc and the outline layout are
      // then refreshed because padding and arc size depend on stroke width.
      this.applyShadowSpans();
      this.updateOutline();
      this.rebuildOutlineLayout();
      super.invalidate();
      this.markDirty();
   }

   public void setStrokeRange(int color, int width, int start, int end) {
      if (this.state.stroke.isRangeEmpty(start, end)) {
         SpanList stroke = this.state.stroke;
         stroke.fillSpans(new StrokeInfo(width, color), start, end);
         stroke.rebuildRanges();
      }

      SpanList stroke = this.state.stroke;
      StrokeInfo created = null;
      // Existing strokes get only a new colour and keep their width. Empty positions share one new
      // StrokeInfo with the given width and colour.
      for (; start < end; start++) {
         StrokeInfo info = stroke.spans.get(start);
         if (info != null) {
            StrokeInfo updated = info.copy();
            updated.color = color;
            stroke.spans.set(start, updated);
         } else {
            if (created == null) {
               created = new StrokeInfo(width, color);
            }

            stroke.spans.set(start, created);
         }
      }

      stroke.rebuildRanges();
      this.applyShadowSpans();
      this.updateOutline();
      this.rebuildOutlineLayout();
      super.invalidate();
      this.markDirty();
   }

   public void setFontSizeRange(int size, int start, int end, boolean relayout) {
      SizeRanges sizes = this.state.textSize;
      sizes.setSizeRange(Integer.valueOf(size), start, end);
      sizes.rebuildRanges();
      this.applyAbsoluteSizeSpans();
      // With relayout, the current line width is kept; without it, the width is refitted to the
      // longest line so the box follows the new size.
      if (relayout) {
         this.refreshLayout();
      } else {
         this.fitWidth(true);
      }

      super.invalidate();
      this.markDirty();
   }

   public void setBendProgress(int progress, boolean revertIfEmpty) {
      TextOverlayStyle style = this.state;
      int previous = style.bendProgress;
      style.bendProgress = progress;
      this.outline.setProgress(progress);
      this.refreshLayout();
      super.invalidate();
      this.markDirty();
      // If the new bend collapses the width below 1 px, the previous value is restored once. The
      // call passes false, so it cannot recurse. A progress of 50 is never reverted.
      if (revertIfEmpty && this.getWidth() < 1.0F && progress != 50) {
         this.getWidth();
         this.getHeight();
         this.setBendProgress(previous, false);
      }
   }

   /**
    * Brings each cached resource up to date in a fixed order (texture, gradient, text bitmap,
    * blur, 3D source), then draws shape, outline, extrusion, shadow and text. Each stage depends
    * on the previous one, so the order matters.
    */
   @Override 
   public void draw(Canvas canvas) {
      // Balanced by the final restore. The 3D branch pops this level early to undo the camera and
      // pushes a new one before drawing the text.
      canvas.save();
      this.applyXfermode();
      Camera camera = new Camera();
      camera.rotateY((float) this.clampRotation(this.state.rotationY));
      camera.rotateX((float) this.clampRotation(this.state.rotationX));
      this.applyCameraTransform(canvas, camera, this.getWidth(), this.getHeight());
      // The texture load may finish asynchronously, so frames drawn before it completes show the
      // text without the texture.
      if (this.textureDirty) {
         if (this.state.hasTexture) {
            this.loadImageShader();
         } else {
            this.recycleShader();
         }

         this.textureDirty = false;
      }

      if (this.gradientDirty) {
         if (this.state.hasGradient) {
            this.applyGradient();
         } else {
            this.clearGradient();
         }

         this.gradientDirty = false;
      }

      if (this.needsRedraw) {
         if (!this.containsVerticalText()) {
            TextOverlayStyle style = this.state;
            // Flat, plain text is cached only when cacheEnabled is set and the text is not bent.
            // Otherwise its bitmap is dropped and the text is drawn live through drawPlainText
            // further down.
            if (!style.hasShadow && style.rotationX == 0 && style.rotationY == 0 && !this.state.tdEnabled && !this.mirrored) {
               if (this.cacheEnabled && !this.outline.isCustomized()) {
                  this.renderText();
               } else {
                  Bitmap bitmap = this.textBitmap;
                  if (bitmap != null) {
                     bitmap.recycle();
                     this.textBitmap = null;
                  }
               }
            } else {
               this.renderText();
            }
         } else {
            this.renderText();
         }

         this.needsRedraw = false;
      }

      if (this.needsBlur) {
         if (this.state.hasShadow) {
            // A shadow cannot be blurred without the text bitmap, so one is forced here. Failing
            // with non-empty text is treated as fatal and reported with debugInfo.
            if (this.textBitmap == null && !this.isPlaying()) {
               debugInfo = "";
               this.renderText();
               if (this.textBitmap == null) {
                  String message = new StringBuilder().append("textBitmap is null. Di: ").append(debugInfo).toString();
                  throw new RuntimeException(message);
               }
            }

            if (this.isPlaying()) {
               this.recycleBlur();
            } else {
               SizeRanges sizes = this.state.textSize;
               int averageSize;
               if (ObjectUtils.isEmpty(sizes.ranges)) {
                  averageSize = 0;
               } else {
                  // The average is taken per range, not per character: ranges of sizes 100 and 50
                  // average 75 whatever their lengths.
                  int total = 0;
                  for (SizeRange range : sizes.ranges) {
                     total += range.size.intValue();
                  }

                  averageSize = total / sizes.ranges.length;
               }

               if (averageSize < 1) {
                  this.recycleBlur();
               } else {
                  float bitmapScale = this.textBitmap.getWidth() / this.getWidth();
                  if (bitmapScale <= 0.0F) {
                     this.recycleBlur();
                  } else {
                     Paint blurPaint = new Paint(3);
                     float blurPercent = this.state.shadowBlurPercent;
                     // Example: a blur of 30 percent, an average size of 120 and a bitmap twice
                     // the overlay width give 30*120/100/6*2 = 12 px. A blur of 0 is treated as 1
                     // percent.
                     float radius = (blurPercent == 0.0F ? 1.0F : blurPercent) * averageSize / 100.0F / 6.0F * bitmapScale;
                     blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
                     // extractAlpha returns an alpha-only copy grown by the blur and writes into
                     // shadowOffset where it must be placed relative to textBitmap.
                     this.blurBitmap = this.textBitmap.extractAlpha(blurPaint, this.shadowOffset);
                  }
               }
            }
         } else {
            this.recycleBlur();
         }

         this.needsBlur = false;
      }

      if (this.shadowDirty) {
         if (this.state.tdEnabled) {
            if (this.isPlaying()) {
               this.recycleShadow();
            } else {
               // The extrusion layers reuse the text bitmap itself as their source.
               this.shadowBitmap = this.textBitmap;
            }
         } else {
            this.recycleShadow();
         }

         this.shadowDirty = false;
      }

      // In 3D mode with an extrusion source, the shape is drawn at depth inside the extrusion
      // block instead of here.
      if (this.shapeRenderer != null && (!this.state.tdEnabled || this.shadowBitmap == null)) {
         this.drawOutline(canvas);
      }

      if (this.textBitmap != null) {
         if (this.needsOutline() && this.blurBitmap != null) {
            canvas.save();
            canvas.translate(this.paddingX(), this.paddingY());
            this.outlineLayout.draw(canvas);
            canvas.restore();
         }

         if (this.state.tdEnabled && this.shadowBitmap != null) {
            // Pops the camera transform of the outer save so the extrusion can apply its own
            // camera with depth.
            canvas.restore();
            float depth = Math.max(1.0F, EditorUtils.dpToPx((float) this.state.tdDepth));
            float step = 1.0F / Math.max(this.state.tdQuality, 1.0F);
            // Example: a depth of 12 px at quality 2 gives a step of 0.5 and 24 layers; quality
            // below 1 is treated as 1.
            int layerCount = (int) Math.ceil(depth / step);
            this.shadowPaint.setAlpha(this.state.resolveOpacity());
            TextOverlayStyle depthStyle = this.state;
            // The base tint strength is the darkness percentage of 220, so darkness 50 gives 110,
            // blended with the depth colour.
            int tint = ColorUtils.blend((int) (depthStyle.tdDarkness / 100.0F * 220.0F), depthStyle.tdDColor);
            this.shadowPaint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP));
            Camera depthCamera = new Camera();
            depthCamera.rotateY((float) this.clampRotation(this.state.rotationY));
            depthCamera.rotateX((float) this.clampRotation(this.state.rotationX));
            depthCamera.translate(0.0F, 0.0F, depth);
            if (this.shapeRenderer != null) {
               canvas.save();
               this.applyCameraTransform(canvas, depthCamera, this.getWidth(), this.getHeight());
               this.drawOutline(canvas);
               canvas.restore();
            }

            if (this.state.hasShadow && this.blurBitmap != null) {
               canvas.save();
               this.applyCameraTransform(canvas, depthCamera, this.getWidth(), this.getHeight());
               float depthScaleX = this.getWidth() / this.textBitmap.getWidth();
               float depthScaleY = this.getHeight() / this.textBitmap.getHeight();
               canvas.scale(depthScaleX, depthScaleY);
               TextOverlayStyle shadowStyle = this.state;
               // Shadow offsets are in overlay units and are divided by the scale to get bitmap
               // pixels, then shifted by the blur alignment offset.
               float left = shadowStyle.shadowOffsetX / depthScaleX + this.shadowOffset[0];
               float top = shadowStyle.shadowOffsetY / depthScaleY + this.shadowOffset[1];
               canvas.drawBitmap(this.blurBitmap, left, top, this.colorFilterPaint());
               canvas.restore();
            }

            this.srcRect.set(0, 0, this.shadowBitmap.getWidth(), this.shadowBitmap.getHeight());
            this.dstRect.set(0.0F, 0.0F, this.getWidth(), this.getHeight());
            for (int layer = 0; layer < layerCount; layer++) {
               canvas.save();
               if (this.state.tdLayerTint) {
                  TextOverlayStyle layerStyle = this.state;
                  // With per-layer tint, the back layer gets the full 220-based strength and each
                  // nearer layer less. For example, with 4 layers the factors are 220, 165, 110
                  // and 55 times the darkness fraction.
                  int layerTint = ColorUtils.blend((int) (layerStyle.tdDarkness / 100.0F * ((layerCount - layer) * 220.0F / layerCount)), layerStyle.tdDColor);
                  this.shadowPaint.setColorFilter(new PorterDuffColorFilter(layerTint, PorterDuff.Mode.SRC_ATOP));
               }

               // The camera starts at full depth and moves forward one step per layer, so layers
               // are painted back to front and the last one is nearest the text plane.
               depthCamera.translate(0.0F, 0.0F, -1.0F * step);
               this.applyCameraTransform(canvas, depthCamera, this.getWidth(), this.getHeight());
               canvas.drawBitmap(this.shadowBitmap, this.srcRect, this.dstRect, this.shadowPaint);
               canvas.restore();
            }

            canvas.save();
            // Re-applies the rotation-only camera so the text and its shadow are drawn on the
            // front plane; the outer restore balances this save.
            this.applyCameraTransform(canvas, camera, this.getWidth(), this.getHeight());
         }

         canvas.save();
         // The bitmap was rendered at its own resolution, so it is scaled back to overlay units.
         // For example, a bitmap twice the overlay width gives a scale of 0.5.
         float scaleX = this.getWidth() / this.textBitmap.getWidth();
         float scaleY = this.getHeight() / this.textBitmap.getHeight();
         canvas.scale(scaleX, scaleY);
         TextOverlayStyle style = this.state;
         if (style.hasShadow) {
            Bitmap blur = this.blurBitmap;
            // In 3D mode the shadow was already drawn at depth, so it is skipped here.
            if (blur != null && !style.tdEnabled) {
               float left = style.shadowOffsetX / scaleX + this.shadowOffset[0];
               float top = style.shadowOffsetY / scaleY + this.shadowOffset[1];
               canvas.drawBitmap(blur, left, top, this.colorFilterPaint());
            }
         }

         canvas.drawBitmap(this.textBitmap, 0.0F, 0.0F, sharedPaint);
         canvas.restore();
      } else {
         // No cached bitmap, as in the uncached plain-text case, means the text is drawn straight
         // from the layouts.
         this.drawPlainText(canvas);
      }

      canvas.restore();
   }

   /**
    * Applies the camera rotation about the centre of a box of the given size by moving the centre
    * to the origin before and back after.
    */
   public final void applyCameraTransform(Canvas canvas, Camera camera, float width, float height) {
      this.tempMatrix.reset();
      camera.getMatrix(this.tempMatrix);
      this.tempMatrix.preTranslate(-width / 2.0F, -height / 2.0F);
      this.tempMatrix.postTranslate(width / 2.0F, height / 2.0F);
      canvas.concat(this.tempMatrix);
   }

   /**
    * With a loaded mask bitmap, the overlay is rendered into an offscreen layer and composited
    * onto the mask so the text shows only where the mask has alpha. Without one, the Sticker frame
    * drawing is used unchanged.
    */
   @Override
   public void drawFrame(Canvas canvas, List<Sticker> stickers, long time) {
      this.applyXfermode();
      FileBackedBitmap mask = this.pmask;
      mask.ensureLoaded();
      if (mask.bitmap != null) {
         canvas.save();
         // Everything below is drawn in the coordinates of the parent image the sticker is fitted
         // to.
         canvas.concat(this.transform.parent.matrix);
         if (this.layerBitmap == null) {
            FitTransform fit = this.transform.parent;
            int fitWidth = (int) fit.imageWidth;
            int fitHeight = (int) fit.imageHeight;
            float width = fitWidth;
            float widthScale = Math.min(1.0F, 512.0F / width);
            float height = fitHeight;
            // Taking the larger of the two downscale factors keeps the shorter side at most 512.
            // For example, a 2048x1024 image gives max(0.25, 0.5) = 0.5 and a 1024x512 layer.
            float layerScale = Math.max(widthScale, Math.min(1.0F, 512.0F / height));
            this.layerBitmap = Bitmap.createBitmap(Math.round(width * layerScale), Math.round(layerScale * height), Bitmap.Config.ARGB_8888);
            this.layerCanvas = new Canvas(this.layerBitmap);
         }

         FitTransform fit = this.transform.parent;
         // fillPaint carries the blend-mode xfermode set by applyXfermode, so the whole masked
         // result is composited with the overlay's blend mode.
         canvas.saveLayer(0.0F, 0.0F, (int) fit.imageWidth, (int) fit.imageHeight, this.fillPaint, 31);
         canvas.drawColor(0, PorterDuff.Mode.CLEAR);
         canvas.save();
         // Scale from mask pixels to image units; the mask is drawn at this scale into the layer
         // that was just cleared.
         float maskScale = this.transform.parent.imageWidth / this.pmask.getWidth();
         canvas.scale(maskScale, maskScale);
         FileBackedBitmap maskBitmap = this.pmask;
         maskBitmap.ensureLoaded();
         canvas.drawBitmap(maskBitmap.bitmap, 0.0F, 0.0F, null);
         canvas.restore();
         this.layerCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
         this.layerCanvas.save();
         this.tempMatrix.reset();
         this.tempMatrix.set(this.transform.matrix);
         float inverseScale = 1.0F / maskScale;
         // The overlay's own transform is divided by the mask scale so the text lands in the
         // mask's pixel space on the offscreen layer.
         this.tempMatrix.postScale(inverseScale, inverseScale);
         this.layerCanvas.concat(this.tempMatrix);
         this.draw(this.layerCanvas);
         this.layerCanvas.restore();
         canvas.scale(maskScale, maskScale);
         Bitmap layer = this.layerBitmap;
         if (this.layerPaint == null) {
            this.layerPaint = new Paint(3);
            this.layerPaint.setXfermode(srcInXfermode);
         }

         // Drawing the layer at mask scale with SRC_IN keeps text pixels only where the mask left
         // alpha in the saved layer.
         canvas.drawBitmap(layer, 0.0F, 0.0F, this.layerPaint);
         canvas.restore();
         canvas.restore();
         // The selection handles are drawn after the layer is composited, so the mask never clips
         // them.
         if (this.selected && !this.isPlaying()) {
            this.renderer.draw(canvas);
         }
      } else {
         super.drawFrame(canvas, stickers, time);
      }
   }

   public void setAlignment(Layout.Alignment alignment) {
      // Relayout keeps the current width; only the line alignment inside it changes.
      this.state.layoutAlignment = alignment;
      this.refreshLayout();
   }

   public void setFontRange(FontItem font, int start, int end) {
      FontRanges fontInfo = this.state.fontInfo;
      fontInfo.setFontInfoRange(font, start, end);
      fontInfo.rebuildRanges();
      this.applyTypefaceSpans();
      this.refreshLayout();
      super.invalidate();
      this.markDirty();
   }

   public void setTexture(FileBackedBitmap texture) {
      texture.ensureLoaded();
      // patternBitmap takes the FileBackedBitmap's bitmap object directly, so recycleShader later
      // recycles that object.
      this.patternBitmap = texture.bitmap;
      this.applyShader();
      this.state.textureFilePath = texture.path;
      super.invalidate();
      this.markDirty();
   }

   public void setGradient(Gradient gradient) {
      int angle = gradient.angle;
      // One turn is added to a negative angle, turning -90 into 270. The value is also written
      // back into the caller's Gradient.
      if (angle < 0) {
         angle += 360;
         gradient.angle = angle;
      }

      TextOverlayStyle style = this.state;
      style.gradientDegree = gradient.angle;
      int[] colors = style.gradientColors;
      colors[0] = gradient.startColor;
      colors[1] = gradient.endColor;
      this.applyGradient();
      super.invalidate();
      this.markDirty();
   }

   public void setFillColorRange(Integer color, int start, int end) {
      TextOverlayStyle style = this.state;
      // A solid colour replaces any gradient or texture fill, so both are switched off before the
      // colour ranges change.
      if (style.hasGradient) {
         style.hasGradient = false;
         this.clearGradient();
         super.invalidate();
         this.markDirty();
      }

      TextOverlayStyle textureStyle = this.state;
      if (textureStyle.hasTexture) {
         textureStyle.hasTexture = false;
         this.recycleShader();
         super.invalidate();
         this.markDirty();
      }

      ColorRanges fillColor = this.state.fillColor;
      fillColor.setColorRange(color, start, end);
      fillColor.rebuildRanges();
      this.applyForegroundColor();
      super.invalidate();
      this.markDirty();
   }

   /**
    * Resizes every per-character style list to the new text length, then puts the new text into
    * both builders and rebuilds the spans. Callers must relayout afterwards; this method does not.
    */
   public final void setText(String newText) {
      String oldText = this.text;
      SizeRanges sizes = this.state.textSize;
      // On first use the size list is padded up to the text length with the last size.
      if (oldText == null) {
         int missing = newText.length() - sizes.sizes.size();
         for (int index = 0; index < missing; index++) {
            sizes.sizes.add(sizes.lastSize);
         }

         sizes.rebuildRanges();
      } else if (oldText.length() != newText.length()) {
         if (newText.length() < oldText.length()) {
            sizes.updateLastSize();
            if (!sizes.sizes.isEmpty()) {
               // Shrinking removes entries from the end. For example, going from 5 characters to 3
               // removes indices 4 and then 3. Edits in the middle are therefore treated as if
               // they happened at the end.
               int index = oldText.length();
               while (true) {
                  index--;
                  if (index <= newText.length() - 1) {
                     break;
                  }

                  sizes.sizes.remove(index);
               }
            }
         } else {
            sizes.updateLastSize();
            // Growing appends copies of the last size, so new characters take the style of the
            // previous last character.
            int missing = newText.length() - sizes.sizes.size();
            for (int index = 0; index < missing; index++) {
               sizes.sizes.add(sizes.lastSize);
            }
         }

         sizes.rebuildRanges();
      }

      // These lists resize through their own onTextChanged; sizes, fonts and strokes are resized
      // inline with the same rules.
      this.state.italic.onTextChanged(oldText, newText);
      this.state.bold.onTextChanged(oldText, newText);
      this.state.underline.onTextChanged(oldText, newText);
      this.state.strikethrough.onTextChanged(oldText, newText);
      FontRanges fontInfo = this.state.fontInfo;
      if (oldText == null) {
         int missing = newText.length() - fontInfo.fontInfos.size();
         for (int index = 0; index < missing; index++) {
            fontInfo.fontInfos.add(fontInfo.lastFontInfo);
         }

         fontInfo.rebuildRanges();
      } else if (oldText.length() != newText.length()) {
         if (newText.length() < oldText.length()) {
            fontInfo.updateLastFontInfo();
            if (!fontInfo.fontInfos.isEmpty()) {
               int index = oldText.length();
               while (true) {
                  index--;
                  if (index <= newText.length() - 1) {
                     break;
                  }

                  fontInfo.fontInfos.remove(index);
               }
            }
         } else {
            fontInfo.updateLastFontInfo();
            int missing = newText.length() - fontInfo.fontInfos.size();
            for (int index = 0; index < missing; index++) {
               fontInfo.fontInfos.add(fontInfo.lastFontInfo);
            }
         }

         fontInfo.rebuildRanges();
      }

      this.state.fillColor.onTextChanged(oldText, newText);
      this.state.highlightColor.onTextChanged(oldText, newText);
      SpanList stroke = this.state.stroke;
      if (oldText == null) {
         int missing = newText.length() - stroke.spans.size();
         for (int index = 0; index < missing; index++) {
            stroke.spans.add(stroke.lastSpan);
         }

         stroke.rebuildRanges();
      } else if (oldText.length() != newText.length()) {
         if (newText.length() < oldText.length()) {
            stroke.updateLastSpan();
            if (!stroke.spans.isEmpty()) {
               int index = oldText.length();
               while (true) {
                  index--;
                  if (index <= newText.length() - 1) {
                     break;
                  }

                  stroke.spans.remove(index);
               }
            }
         } else {
            stroke.updateLastSpan();
            int missing = newText.length() - stroke.spans.size();
            for (int index = 0; index < missing; index++) {
               stroke.spans.add(stroke.lastSpan);
            }
         }

         stroke.rebuildRanges();
      }

      this.text = newText;
      SpannableStringBuilder textBuilder = this.spannableText;
      // Replacing the whole content drops the text the old spans covered; every span type is then
      // rebuilt from the resized style lists.
      textBuilder.replace(0, textBuilder.length(), newText);
      SpannableStringBuilder outlineBuilder = this.spannableOutline;
      outlineBuilder.replace(0, outlineBuilder.length(), newText);
      this.applyTypefaceSpans();
      this.applyAbsoluteSizeSpans();
      this.applyItalicSpans();
      this.applyUnderlineAndBold();
      this.applyUnderlineSpans();
      this.applyStrikethrough();
      this.applyForegroundColor();
      this.applyShadowSpans();
      this.applyBackgroundSpans();
      Runnable listener = this.onTextChanged;
      if (listener != null) {
         listener.run();
      }
   }

   public void setBoldRange(boolean enabled, int start, int end) {
      if (enabled) {
         FlagRanges bold = this.state.bold;
         bold.setRange(start, end);
         bold.rebuildRanges();
      } else {
         this.state.bold.clearRange(start, end);
      }

      this.applyUnderlineAndBold();
      TextRenderState renderState = this.outline;
      // Bent text has a single style, so this bold flag applies to the whole arc whatever range
      // was given.
      renderState.bold = enabled;
      renderState.applyTypeface();
      this.refreshLayout();
      super.invalidate();
      this.markDirty();
   }

   public void setColorMatrix(int[] values, boolean markDirty) {
      if (this.patternBitmap == null) {
         this.loadImageShader();
      }

      this.state.textureFilter = values;
      // Only a five-value array is applied to a paint; any other length is stored but has no
      // visible effect.
      if (values.length == 5) {
         if (this.fillPending) {
            ColorMatrixHelper.applyColorMatrix(this.strokePaint, values[0], values[1], values[2], values[3], values[4]);
         } else {
            ColorMatrixHelper.applyColorMatrix(this.fillPaint, values[0], values[1], values[2], values[3], values[4]);
         }
      }

      // With markDirty false the cached text bitmap is not re-rendered, only the Sticker
      // invalidation runs.
      if (markDirty) {
         super.invalidate();
         this.markDirty();
      } else {
         super.invalidate();
      }
   }

   public final void applyLetterSpacing() {
      // letterSpace is stored in hundredths, and Paint letter spacing is in ems: 25 gives 0.25 em
      // on both paints.
      float spacing = this.state.letterSpace / 100.0F;
      this.fillPaint.setLetterSpacing(spacing);
      this.strokePaint.setLetterSpacing(spacing);
   }

   /**
    * Example: in 3D mode 95 becomes 80 and -95 becomes -80; without 3D, 95 is returned unchanged.
    * When rotationLocked is set the result is always 0.
    */
   public int clampRotation(int degrees) {
      if (this.state.tdEnabled && !this.rotationLocked) {
         if (degrees > 80) {
            return 80;
         }

         if (degrees < -80) {
            return -80;
         }
      }

      return this.rotationLocked ? 0 : degrees;
   }

   @Override
   public Sticker copy() {
      boolean restoreFill;
      // A pending fill mode is turned off for the copy. The shader moves back from strokePaint to
      // fillPaint, or the texture is reloaded, and the fill colour spans come back.
      if (!this.fillPending) {
         restoreFill = false;
      } else {
         this.fillPending = false;
         this.fillPaint.setStyle(Paint.Style.FILL);
         if (this.strokePaint.getShader() == null) {
            if (this.state.hasTexture) {
               this.loadImageShader();
            }
         } else {
            this.fillPaint.setShader(this.strokePaint.getShader());
         }

         this.applyForegroundColor();
         if (!this.state.hasHighlight()) {
            SpanUtils.removeSpans(this.spannableOutline, BackgroundColorSpan.class);
         }

         this.strokePaint.setShader(null);
         super.invalidate();
         this.markDirty();
         restoreFill = true;
      }

      boolean restoreStroke;
      // The same is done for a pending gradient mode, so the copy is taken from a normal fill
      // state.
      if (!this.strokePending) {
         restoreStroke = false;
      } else {
         this.strokePending = false;
         this.fillPaint.setStyle(Paint.Style.FILL);
         if (this.strokePaint.getShader() == null) {
            if (this.state.hasGradient) {
               this.applyGradient();
            }
         } else {
            this.fillPaint.setShader(this.strokePaint.getShader());
         }

         this.applyForegroundColor();
         if (!this.state.hasHighlight()) {
            SpanUtils.removeSpans(this.spannableOutline, BackgroundColorSpan.class);
         }

         this.strokePaint.setShader(null);
         super.invalidate();
         this.markDirty();
         restoreStroke = true;
      }

      TextOverlay copy = new TextOverlay();
      this.copyInto(copy);
      copy.fillPaint = new TextPaint(this.fillPaint);
      copy.strokePaint = new TextPaint(this.strokePaint);
      copy.state = this.state.copy();
      copy.text = this.text;
      // Span builders and paints are new objects for the copy, so span edits on one do not show in
      // the other.
      copy.spannableText = new SpannableStringBuilder(this.spannableText);
      copy.spannableOutline = new SpannableStringBuilder(this.spannableOutline);
      StaticLayout textLayout = this.layout;
      if (textLayout != null) {
         copy.layoutText(textLayout.getWidth());
      }

      copy.outline = new TextRenderState(this.outline);
      copy.pmask.path = this.pmask.path;
      // Any cached bitmaps the copy holds are recycled and cleared so it renders its own on first
      // draw.
      Bitmap copyText = copy.textBitmap;
      if (copyText != null) {
         copyText.recycle();
         copy.textBitmap = null;
      }

      copy.recycleBlur();
      copy.recycleShadow();
      Bitmap copyLayer = copy.layerBitmap;
      if (copyLayer != null) {
         copyLayer.recycle();
         copy.layerBitmap = null;
      }

      copy.recycleShader();
      ShapeRenderer renderer = this.shapeRenderer;
      if (renderer != null) {
         copy.shapeRenderer = new ShapeRenderer(renderer.shape.copy());
      }

      // Puts this overlay back into pending fill mode. The shader goes to strokePaint, the whole
      // text gets a background span when there is no highlight, and fillPaint becomes a 1 px
      // stroke with the foreground colours removed.
      if (restoreFill) {
         this.fillPending = true;
         TextPaint paint = this.fillPaint;
         if (!(paint != null && paint.getShader() instanceof BitmapShader)) {
            this.loadImageShader();
         } else {
            this.strokePaint.setShader(this.fillPaint.getShader());
         }

         if (!this.state.hasHighlight()) {
            this.spannableOutline.setSpan(new BackgroundColorSpan(-16777216), 0, this.text.length(), 33);
         }

         this.rebuildOutlineLayout();
         this.fillPaint.setShader(null);
         SpanUtils.removeSpans(this.spannableText, ForegroundColorSpan.class);
         this.fillPaint.setStyle(Paint.Style.STROKE);
         this.fillPaint.setStrokeWidth(1.0F);
         this.fillPaint.setColor(-16777216);
         super.invalidate();
         this.markDirty();
      }

      // Same restore for a pending gradient mode.
      if (restoreStroke) {
         this.strokePending = true;
         TextPaint paint = this.fillPaint;
         if (!(paint != null && paint.getShader() instanceof LinearGradient)) {
            this.applyGradient();
         } else {
            this.strokePaint.setShader(this.fillPaint.getShader());
         }

         if (!this.state.hasHighlight()) {
            this.spannableOutline.setSpan(new BackgroundColorSpan(-16777216), 0, this.text.length(), 33);
         }

         this.rebuildOutlineLayout();
         this.fillPaint.setShader(null);
         SpanUtils.removeSpans(this.spannableText, ForegroundColorSpan.class);
         this.fillPaint.setStyle(Paint.Style.STROKE);
         this.fillPaint.setStrokeWidth(1.0F);
         this.fillPaint.setColor(-16777216);
         super.invalidate();
         this.markDirty();
      }

      return copy;
   }

   public void setTextureScale(float scale) {
      TextOverlayStyle style = this.state;
      style.textureScaleX = scale;
      style.textureScaleY = scale;
      this.loadImageShader();
      super.invalidate();
      this.markDirty();
   }

   public void translateTexture(float dx, float dy) {
      TextOverlayStyle style = this.state;
      // A drag distance on screen is divided by the overlay's total scale to get texture units: 30
      // px at scale 1.5 moves the texture 20.
      style.textureTranslateX = dx / this.transform.getTotalScaleX() + style.textureTranslateX;
      TextOverlayStyle styleY = this.state;
      styleY.textureTranslateY = dy / this.transform.getTotalScaleY() + styleY.textureTranslateY;
      this.loadImageShader();
      super.invalidate();
      this.markDirty();
   }

   public void clearStrokeRange(int start, int end) {
      SpanList stroke = this.state.stroke;
      // Strokes are cleared by nulling list entries, only within the list. The spans, arc and
      // outline layout are then rebuilt because padding depends on stroke width.
      if (start <= stroke.spans.size()) {
         int limit = Math.min(end, stroke.spans.size());
         for (; start < limit; start++) {
            stroke.spans.set(start, null);
         }
      }

      stroke.rebuildRanges();
      this.applyShadowSpans();
      this.updateOutline();
      this.rebuildOutlineLayout();
      super.invalidate();
      this.markDirty();
   }

   public void setLetterSpacing(int spacing, boolean revertIfEmpty) {
      TextOverlayStyle style = this.state;
      int previous = style.letterSpace;
      style.letterSpace = spacing;
      this.applyLetterSpacing();
      this.refreshLayout();
      // If the new spacing leaves no width, the old spacing is restored once without a further
      // check.
      if (revertIfEmpty && this.getWidth() < 1.0F) {
         this.getWidth();
         this.getHeight();
         this.setLetterSpacing(previous, false);
      }
   }

   /**
    * Draws the shape behind the text over the overlay bounds, which include any shadow extension,
    * offset by the shape's translation. Roundness is the line width divided by 100: a 400 px
    * layout gives 4. It requires a layout.
    */
   public final void drawOutline(Canvas canvas) {
      ShapeRenderer renderer = this.shapeRenderer;
      RectF bounds = this.getBounds();
      float roundness = this.layout.getWidth() / 100.0F;
      ShapeStyle shape = renderer.shape;
      bounds.offset(shape.translateX, shape.translateY);
      BaseShape drawer = renderer.drawer;
      drawer.roundness = roundness;
      drawer.draw(bounds, renderer.shape, renderer.paint, canvas);
   }

   @Override 
   public void copyFrom(Sticker other) {
      super.copyFrom(other);
      TextOverlay source = (TextOverlay) other;
      // A loaded texture is dropped when the source points at another texture file that exists on
      // disk, so it is reloaded on the next draw.
      if (this.patternBitmap != null) {
         TextOverlayStyle sourceStyle = source.state;
         if (sourceStyle != null) {
            String texturePath = sourceStyle.textureFilePath;
            if (texturePath != null && !texturePath.equals(this.state.textureFilePath) && new File(source.state.textureFilePath).exists()) {
               this.patternBitmap.recycle();
               this.patternBitmap = null;
               source.textureDirty = true;
            }
         }
      }

      if (this.filterPaint != null) {
         TextOverlayStyle sourceStyle = source.state;
         if (sourceStyle != null && sourceStyle.hasShadow) {
            this.filterPaint = null;
         }
      }

      // From here on, these objects are shared with the source, not copied, so later edits through
      // either overlay affect both.
      this.state = source.state;
      this.text = source.text;
      this.spannableText = source.spannableText;
      this.spannableOutline = source.spannableOutline;
      this.layout = source.layout;
      this.outlineLayout = source.outlineLayout;
      this.fillPaint = source.fillPaint;
      this.strokePaint = source.strokePaint;
      this.outline = source.outline;
      this.pmask = source.pmask;
      this.needsRedraw = source.needsRedraw;
      this.needsBlur = source.needsBlur;
      this.shadowDirty = source.shadowDirty;
      this.textureDirty = source.textureDirty;
      this.gradientDirty = source.gradientDirty;
      this.fillPending = source.fillPending;
      this.strokePending = source.strokePending;
      this.shapeRenderer = source.shapeRenderer;
   }

   public void setHighlightColorRange(Integer color, int start, int end) {
      ColorRanges highlight = this.state.highlightColor;
      highlight.setColorRange(color, start, end);
      highlight.rebuildRanges();
      this.applyBackgroundSpans();
      this.rebuildOutlineLayout();
      super.invalidate();
      this.markDirty();
   }

   public void setShadowEnabled(boolean enabled) {
      TextOverlayStyle style = this.state;
      // Only an actual change invalidates, so repeated calls with the same value cost nothing.
      if (enabled != style.hasShadow) {
         style.hasShadow = enabled;
         super.invalidate();
         this.markDirty();
      }

   }

   public void setItalicRange(boolean enabled, int start, int end) {
      if (enabled) {
         FlagRanges italic = this.state.italic;
         italic.setRange(start, end);
         italic.rebuildRanges();
      } else {
         this.state.italic.clearRange(start, end);
      }

      this.applyItalicSpans();
      TextRenderState renderState = this.outline;
      renderState.italic = enabled;
      renderState.applyTypeface();
      this.refreshLayout();
      super.invalidate();
      this.markDirty();
   }

   /**
    * Puts the style's blend mode on both text paints, and on the shadow paint when a shadow is on;
    * this runs at the start of draw and drawFrame.
    */
   public final void applyXfermode() {
      this.fillPaint.setXfermode(BlendModes.getBlendMode(this.state.blendMode));
      this.strokePaint.setXfermode(BlendModes.getBlendMode(this.state.blendMode));
      if (this.state.hasShadow) {
         this.colorFilterPaint().setXfermode(BlendModes.getBlendMode(this.state.blendMode));
      }

   }

   /**
    * Saves the overlay with file paths made relative: fonts by their source folder, the texture
    * and the mask by theirs. A missing layout saves a line width of -1.
    */
   @Override 
   public ElementStyle toData() {
      TextData data = new TextData();
      this.saveTo(data);
      data.text = this.text;
      StaticLayout textLayout = this.layout;
      data.lineWidth = textLayout != null ? textLayout.getWidth() : -1;
      // Paths are rewritten on a copy of the style.
      TextOverlayStyle style = this.state.copy();
      FontRange[] fontRanges = style.fontInfo.ranges;
      for (FontRange range : fontRanges) {
         FontItem font = range.fontInfo;
         if (!font.isAsset()) {
            font.filePath = DraftFiles.toRelativePath(font.filePath, font.isExtra() ? ".rsfe/" : font.isGoogle() ? ".rsfg/" : font.isUser() ? ".rsfu/" : "");
         }
      }

      style.textureFilePath = DraftFiles.toRelativePath(style.textureFilePath, ".rstt/");
      data.textStyle = style;
      data.maskFilePath = DraftFiles.toRelativePath(this.pmask.path, ".rstm/");
      return data;
   }

   /**
    * Builds the fill layout, and the outline layout when needed, at the given content width. A
    * non-positive width means keep the current width, or fit to the longest line when no width
    * exists and there is text.
    */
   public final void layoutText(int width) {
      if (width <= 0) {
         StaticLayout textLayout = this.layout;
         if (textLayout != null && textLayout.getWidth() != 0) {
            width = this.layout.getWidth();
         } else if (!ObjectUtils.isEmpty(this.text)) {
            // The text is laid out unbounded first so fitWidth can measure natural line widths.
            // fitWidth then calls back with a positive width, so this recursion goes one level
            // deep.
            this.layoutText(Integer.MAX_VALUE);
            this.fitWidth(true);
            width = this.layout.getWidth();
         } else {
            width = 0;
         }
      }

      // The outline layout is built first with the same width, alignment and spacing so its lines
      // match the fill layout one for one.
      if (this.needsStrokeLayout()) {
         TextOverlayStyle style = this.state;
         this.outlineLayout = SpanUtils.buildLayout(this.spannableOutline, width, this.strokePaint, style.layoutAlignment,
               EditorUtils.dpToPx((float) style.lineSpace) * 2.0F, 1.0F, this.state.hasJustification());
      }

      TextOverlayStyle style = this.state;
      this.layout = SpanUtils.buildLayout(this.spannableText, width, this.fillPaint, style.layoutAlignment,
            EditorUtils.dpToPx((float) style.lineSpace) * 2.0F, 1.0F, this.state.hasJustification());
      this.markDirty();
      // A new layout changes the content area, so the texture shader and gradient are rebuilt at
      // the next draw.
      this.textureDirty = true;
      this.gradientDirty = true;
   }

   /**
    * Draws the text at its padding offset, either along the arc for bent text or from the layouts,
    * with the outline layout under the fill layout.
    */
   public final void drawPlainText(Canvas canvas) {
      canvas.save();
      canvas.translate(this.paddingX(), this.paddingY());
      if (this.outline.isCustomized()) {
         TextRenderState renderState = this.outline;
         boolean hasStroke = this.state.hasStroke();
         TextPaint stroke = this.strokePaint;
         TextPaint fill = this.fillPaint;
         // The glyphs are shifted by the measured bounds so they sit inside the arc box: by their
         // bottom for clockwise arcs and by their top otherwise.
         float offset = -(renderState.clockwise ? renderState.bounds.bottom : renderState.bounds.top);
         if (renderState.typeface == null) {
            renderState.typeface = FontUtils.getTypeface(renderState.fontSpec);
         }

         // The stroke pass runs first so the fill covers its inner half. outline.lineCount holds
         // the stroke width and outline.shadowMode the stroke colour.
         if (hasStroke && renderState.lineCount > 0) {
            renderState.strokePaint.set((Paint) stroke);
            renderState.strokePaint.setTextSize(renderState.alignment);
            renderState.strokePaint.setTypeface(renderState.typeface);
            renderState.strokePaint.setColor(renderState.shadowMode);
            renderState.strokePaint.setStrokeWidth(renderState.lineCount);
            canvas.drawTextOnPath(renderState.text, renderState.path, 0.0F, offset, renderState.strokePaint);
         }

         renderState.fillPaint.set((Paint) fill);
         renderState.fillPaint.setTextSize(renderState.alignment);
         renderState.fillPaint.setTypeface(renderState.typeface);
         // outline.colorIndex is the last fill colour set by applyForegroundColor.
         renderState.fillPaint.setColor(renderState.colorIndex);
         canvas.drawTextOnPath(renderState.text, renderState.path, 0.0F, offset, renderState.fillPaint);
      } else {
         if (this.needsStrokeLayout()) {
            this.outlineLayout.draw(canvas);
         }

         this.layout.draw(canvas);
      }

      canvas.restore();
   }

   /**
    * Works on highlight colours. If every position in the range is empty it is first seeded with a
    * fixed colour. Each non-empty entry is then replaced by ColorUtils.blend of the given colour
    * and the entry.
    */
   public void setTextColorRange(Integer color, int start, int end) {
      ColorRanges highlight = this.state.highlightColor;
      int index = start;
      boolean allEmpty;
      while (true) {
         if (index >= end) {
            allEmpty = true;
            break;
         }

         if (!ColorRanges.EMPTY_COLOR.equals(highlight.colors.get(index))) {
            allEmpty = false;
            break;
         }

         index++;
      }

      if (allEmpty) {
         ColorRanges defaults = this.state.highlightColor;
         defaults.setColorRange(Integer.valueOf(-16777216), start, end);
         defaults.rebuildRanges();
      }

      ColorRanges ranges = this.state.highlightColor;
      // Reversed ranges are swapped before the blend loop.
      if (start > end) {
         int swap = end;
         end = start;
         start = swap;
      }

      if (!ranges.isInvalidRange(start, end)) {
         for (; start < end; start++) {
            if (!ColorRanges.EMPTY_COLOR.equals(ranges.colors.get(start))) {
               ranges.colors.set(start, ColorUtils.blend(color.intValue(), ranges.colors.get(start).intValue()));
            }
         }

         ranges.rebuildRanges();
      }

      this.applyBackgroundSpans();
      this.rebuildOutlineLayout();
      super.invalidate();
      this.markDirty();
   }

   /**
    * Example: lines of 120.3 and 98 px give a width of 121. The text is laid out again when force
    * is set or that width differs from the current one.
    */
   public void fitWidth(boolean force) {
      StaticLayout textLayout = this.layout;
      if (textLayout == null) {
         return;
      }

      float maxLine = 0.0F;
      if (textLayout != null) {
         for (int line = 0; line < this.layout.getLineCount(); ++line) {
            float lineMax = this.layout.getLineMax(line);
            if (lineMax > maxLine) {
               maxLine = lineMax;
            }
         }
      }

      int width = (int) Math.ceil(maxLine);
      if (force || width != this.layout.getWidth()) {
         this.layoutText(width);
      }

   }

   public void setStrikethroughRange(boolean enabled, int start, int end) {
      if (enabled) {
         FlagRanges strikethrough = this.state.strikethrough;
         strikethrough.setRange(start, end);
         strikethrough.rebuildRanges();
      } else {
         this.state.strikethrough.clearRange(start, end);
      }

      this.applyStrikethrough();
      this.refreshLayout();
      super.invalidate();
      this.markDirty();
   }

   /**
    * Strikethrough spans go on both builders, using the same clamping as the other flag ranges.
    */
   public final void applyStrikethrough() {
      FlagRanges strikethrough = this.state.strikethrough;
      SpanUtils.removeSpans(this.spannableText, StrikethroughSpan.class);
      SpanUtils.removeSpans(this.spannableOutline, StrikethroughSpan.class);
      if (strikethrough != null) {
         Range[] ranges = strikethrough.ranges;
         if (ranges != null) {
            for (Range range : ranges) {
               int start = Math.max(0, range.start);
               int end = Math.min(range.end, this.spannableText.length());
               if (start < this.spannableText.length() && end >= start) {
                  this.spannableText.setSpan(new StrikethroughSpan(), start, end, 34);
                  this.spannableOutline.setSpan(new StrikethroughSpan(), start, end, 34);
               }
            }
         }
      }

   }

   public void setTdDColor(int color) {
      // Changing any 3D setting unlocks rotation so clampRotation uses the stored angles again.
      this.rotationLocked = false;
      this.state.tdDColor = color;
      super.invalidate();
      this.markDirty();
   }

   public void setTdLayerTint(boolean enabled) {
      this.state.tdLayerTint = enabled;
      super.invalidate();
      this.markDirty();
   }

   public void setUnderlineRange(boolean enabled, int start, int end) {
      if (enabled) {
         FlagRanges underline = this.state.underline;
         underline.setRange(start, end);
         underline.rebuildRanges();
      } else {
         this.state.underline.clearRange(start, end);
      }

      this.applyUnderlineSpans();
      this.refreshLayout();
      super.invalidate();
      this.markDirty();
   }

   /**
    * Despite the name, this applies StrokeSpans from the stroke ranges to spannableOutline. The
    * colour's own alpha is replaced by the resolved opacity, not scaled as the fill is.
    */
   public final void applyShadowSpans() {
      SpanList stroke = this.state.stroke;
      SpanUtils.removeSpans(this.spannableOutline, StrokeSpan.class);
      if (stroke != null) {
         StrokeRange[] ranges = stroke.ranges;
         if (ranges != null) {
            for (StrokeRange range : ranges) {
               int start = Math.max(0, range.start);
               int end = Math.min(range.end, this.spannableOutline.length());
               if (start < this.spannableOutline.length() && end >= start) {
                  int color = range.strokeInfo.color;
                  int argb = Color.argb(this.state.resolveOpacity(), Color.red(color), Color.green(color), Color.blue(color));
                  int width = range.strokeInfo.width;
                  this.spannableOutline.setSpan(new StrokeSpan(argb, width), start, end, 33);
                  TextRenderState renderState = this.outline;
                  // The last range's width and colour become the single stroke used for bent text.
                  renderState.lineCount = width;
                  renderState.shadowMode = argb;
               }
            }
         }
      }

   }

   public void setTdDepth(int depth) {
      // Any positive depth turns 3D on and zero turns it off.
      this.state.tdEnabled = depth > 0;
      this.rotationLocked = false;
      this.state.tdDepth = depth;
      super.invalidate();
      this.markDirty();
   }

   /**
    * Bent text only needs its arc recomputed; otherwise the layouts are rebuilt at the current
    * width.
    */
   public final void refreshLayout() {
      if (this.hasOutline()) {
         this.updateOutline();
      } else {
         this.layoutText(-1);
      }

      super.invalidate();
      this.markDirty();
   }

   @Override 
   public float getHeight() {
      // Bent text uses the arc height from updateOutline; otherwise the layout height. Padding is
      // added on both sides either way. Without bending a layout must exist.
      return (this.hasOutline() ? this.outline.baselineShift : Math.abs(this.layout.getHeight())) + this.paddingY() * 2;
   }

   public void setTdDarkness(int darkness) {
      TextOverlayStyle style = this.state;
      // Setting darkness always turns 3D on, even if the depth is 0.
      style.tdEnabled = true;
      this.rotationLocked = false;
      style.tdDarkness = darkness;
      super.invalidate();
      this.markDirty();
   }

   public final void applyAbsoluteSizeSpans() {
      SizeRanges sizes = this.state.textSize;
      SpanUtils.removeSpans(this.spannableText, AbsoluteSizeSpan.class);
      SpanUtils.removeSpans(this.spannableOutline, AbsoluteSizeSpan.class);
      if (sizes != null) {
         SizeRange[] ranges = sizes.ranges;
         if (ranges != null) {
            for (SizeRange range : ranges) {
               int start = Math.max(0, range.start);
               int end = Math.min(range.end, this.spannableText.length());
               if (start < this.spannableText.length() && end >= start) {
                  // AbsoluteSizeSpan without the dip flag takes pixels. The last range's size
                  // becomes the single size for bent text.
                  int size = range.size;
                  this.spannableText.setSpan(new AbsoluteSizeSpan(size), start, end, 33);
                  this.spannableOutline.setSpan(new AbsoluteSizeSpan(size), start, end, 33);
                  TextRenderState renderState = this.outline;
                  renderState.alignment = size;
                  renderState.applyTypeface();
               }
            }
         }
      }

   }

   public void setRotationX(int degrees) {
      // In 3D mode, angles outside ±80 are ignored rather than clamped, so the stored angle stays
      // unchanged.
      if (this.state.tdEnabled && (degrees > 80 || degrees < -80)) {
         return;
      }

      this.state.rotationX = degrees;
      super.invalidate();
      this.markDirty();
   }

   public void resetTransform() {
      TextOverlayStyle style = this.state;
      style.textureDegree = 0;
      style.textureScaleX = 1.0F;
      style.textureScaleY = 1.0F;
      style.textureTranslateX = 0.0F;
      style.textureTranslateY = 0.0F;
      // Re-applies the shader so the reset transform shows at once when a texture is loaded.
      this.loadImageShader();
      super.invalidate();
      this.markDirty();
   }

   public void setRotationY(int degrees) {
      if (this.state.tdEnabled && (degrees > 80 || degrees < -80)) {
         return;
      }

      this.state.rotationY = degrees;
      super.invalidate();
      this.markDirty();
   }

   public final void applyUnderlineSpans() {
      FlagRanges underline = this.state.underline;
      SpanUtils.removeSpans(this.spannableText, UnderlineSpan.class);
      SpanUtils.removeSpans(this.spannableOutline, UnderlineSpan.class);
      if (underline != null) {
         Range[] ranges = underline.ranges;
         if (ranges != null) {
            for (Range range : ranges) {
               int start = Math.max(0, range.start);
               int end = Math.min(range.end, this.spannableText.length());
               if (start < this.spannableText.length() && end >= start) {
                  this.spannableText.setSpan(new UnderlineSpan(), start, end, 34);
                  this.spannableOutline.setSpan(new UnderlineSpan(), start, end, 34);
               }
            }
         }
      }

   }

   @Override 
   public RectF getBounds() {
      RectF bounds = super.getBounds();
      TextOverlayStyle style = this.state;
      if (style.hasShadow) {
         float offsetX = style.shadowOffsetX;
         float offsetY = style.shadowOffsetY;
         // Grows the bounds to cover the shadow. For bounds (0,0,100,40), an x offset of 10 adds
         // the point 110 and an offset of -10 adds -10, likewise for y.
         bounds.union(offsetX > 0.0F ? offsetX + bounds.width() : offsetX, offsetY > 0.0F ? offsetY + bounds.height() : offsetY);
      }

      return bounds;
   }

   public void setGradientDegree(int degree) {
      this.state.gradientDegree = degree;
      this.applyGradient();
      super.invalidate();
      this.markDirty();
   }

   public void setOpacity(int opacity) {
      this.state.opacity = opacity;
      this.applyForegroundColor();
      this.applyShadowSpans();
      this.applyBackgroundSpans();
      super.invalidate();
      this.markDirty();
   }

   @Override 
   public int getKind() {
      // Reports the style's opacity value.
      return this.state.opacity;
   }

   @Override 
   public float getWidth() {
      // Bent text uses the chord width from updateOutline; otherwise the layout width. Padding is
      // added on both sides.
      return (this.hasOutline() ? this.outline.letterSpacing : this.layout.getWidth()) + this.paddingX() * 2;
   }

   @Override 
   public boolean isCameraEnabled() {
      TextOverlayStyle style = this.state;
      return style.rotationX != 0 || style.rotationY != 0;
   }

   @Override 
   public boolean isPlaying() {
      // True when ObjectUtils.isEmpty reports the text empty; renderBitmap and the blur and 3D
      // stages use this to skip rasterizing.
      return ObjectUtils.isEmpty(this.text);
   }

   /**
    * Every outside invalidation also marks the text, blur and 3D caches dirty.
    */
   @Override 
   public void invalidate() {
      super.invalidate();
      this.markDirty();
   }

   @Override 
   public boolean isInteractive() {
      return true;
   }

   public void ensureOpaque() {
      // If the fill colour over the whole text has any transparency, every character is set to -1,
      // which has all four channels at 255.
      if (Color.alpha(this.state.fillColor.uniformColor(0, this.text.length())) < 255) {
         ColorRanges fillColor = this.state.fillColor;
         fillColor.setColorRange(Integer.valueOf(-1), 0, this.text.length());
         fillColor.rebuildRanges();
         this.applyForegroundColor();
         super.invalidate();
         this.markDirty();
      }

   }

   /**
    * The write order here must match the reads in the Parcel constructor. A missing layout is
    * written as width 0, which the reader treats as no width.
    */
   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeParcelable(this.state, flags);
      parcel.writeString(this.text);
      StaticLayout textLayout = this.layout;
      parcel.writeInt(textLayout != null ? textLayout.getWidth() : 0);
      parcel.writeParcelable(this.pmask, flags);
      parcel.writeInt(this.fillPending ? 1 : 0);
      parcel.writeInt(this.strokePending ? 1 : 0);
   }

   public boolean containsVerticalText() {
      String value = this.text;
      if (value != null) {
         // Returns on the first matching code point. Indexing by char means both halves of a
         // surrogate pair are checked.
         for (int index = 0; index < value.length(); ++index) {
            // 28 is Character.OTHER_SYMBOL
            if (Character.getType(value.codePointAt(index)) == 28) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Rebuilds only the outline layout, at the current layout width, so highlight or stroke edits
    * need no full relayout. It is skipped for bent text or when nothing needs it.
    */
   public final void rebuildOutlineLayout() {
      if (this.layout != null && !this.hasOutline() && this.needsStrokeLayout()) {
         int width = this.layout.getWidth();
         TextOverlayStyle style = this.state;
         this.outlineLayout = SpanUtils.buildLayout(this.spannableOutline, width, this.strokePaint, style.layoutAlignment,
               2.0F * EditorUtils.dpToPx((float) style.lineSpace), 1.0F, this.state.hasJustification());
      }

   }

   public final void renderText() {
      // Highlight backgrounds are removed only while rasterizing and are restored right after, so
      // the blurred shadow is made from the glyphs alone.
      if (this.needsOutline()) {
         SpanUtils.removeSpans(this.spannableOutline, BackgroundColorSpan.class);
         this.textBitmap = renderBitmap(this);
         this.applyBackgroundSpans();
      } else {
         this.textBitmap = renderBitmap(this);
      }

   }

   /**
    * Lets the static copyDraftState call the Sticker invalidate without this class's override,
    * which would also mark the caches dirty.
    */
   private void superInvalidate() {
      super.invalidate();
   }

}
