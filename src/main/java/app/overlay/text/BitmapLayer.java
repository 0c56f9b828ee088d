/*
 * Shows a bitmap as an overlay sticker whose pixels live in a FileBackedBitmap tied to a backup
 * path derived from sourcePath. A layer comes from a vector resource, a Bitmap, a Parcel, or
 * fromStyle, which loads the saved file on a background executor and then calls notifyListener.
 * draw and the size getters call ensureLoaded before reading the bitmap. toData pairs with
 * fromStyle, and writeToParcel pairs with the Parcel constructor, as save and restore.
 */
package app.overlay.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.gms.tasks.Tasks;

import app.core.BaseApplication;
import app.R;
import app.ui.colorpicker.BlendModes;
import app.editor.overlay.DraftFiles;
import app.editor.overlay.OverlayManager;
import app.geometry.ElementTransform;
import app.editor.panels.SearchFontFragment;
import app.storage.StoragePaths;
import app.galtatec.BitmapSaveTask;
import app.galtatec.FileBackedBitmap;
import app.util.ErrorLog;
import app.util.ObjectUtils;
import helper.StringHelper;

import java.io.File;
import java.io.IOException;

public class BitmapLayer extends Sticker {

	/**
	 * Set by fromStyle before the background load starts and cleared by its completion listener,
	 * whether the load failed or not.
	 */
	public boolean loading;
	public FileBackedBitmap bitmapHolder;
	/**
	 * -1 means the layer was not built from a drawable resource.
	 */
	public int resourceId = -1;
	public String sourcePath;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	public LayerStyle imageStyle = new LayerStyle();

	public BitmapLayer() {
		super("BITMAP");
	}

	/**
	 * With resId -1 this stops after storing the path and leaves bitmapHolder null, so getWidth
	 * and getHeight report 1. Otherwise the vector is drawn into a square ARGB_8888 bitmap whose
	 * side is the sticker_initial_size dimension.
	 */
	public BitmapLayer(int resId, ElementTransform transform, final String folderPath) {
		super("BITMAP", transform);
		this.sourcePath = folderPath;
		if ((this.resourceId = resId) == -1) {
			return;
		}
		int size = BaseApplication.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_initial_size);
		VectorDrawableCompat dr = VectorDrawableCompat.create(BaseApplication.appContext.getResources(), resId, null);
		dr.setBounds(0, 0, size, size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		dr.draw(canvas);

		// Same steps as setBitmap: the holder keeps the in-memory bitmap while BitmapSaveTask
		// writes it to the backup path.
		String path = DraftFiles.backupPath(this.sourcePath);
		FileBackedBitmap fileBackedBitmap = new FileBackedBitmap();
		fileBackedBitmap.bitmap = bitmap;
		fileBackedBitmap.path = path;
		new BitmapSaveTask(fileBackedBitmap).execute();
		bitmapHolder = fileBackedBitmap;
	}

	public BitmapLayer(Bitmap bitmap, ElementTransform bounds, String path) {
		super("BITMAP", bounds);
		sourcePath = path;
		setBitmap(bitmap);
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so any change to one must be mirrored in
	 * the other.
	 */
	public BitmapLayer(Parcel in) {
		super("BITMAP", in);
		this.bitmapHolder = in.readParcelable(FileBackedBitmap.class.getClassLoader());
		this.resourceId = in.readInt();
		this.imageStyle = in.readParcelable(LayerStyle.class.getClassLoader());
		this.sourcePath = in.readString();
	}

	public BitmapLayer(ElementTransform bounds, String path) {
		super("BITMAP", bounds);
		this.sourcePath = path;
	}

	/**
	 * elementStyle must be a BitmapStyle, or the cast throws; the stored relative file path is
	 * rejoined as path + "/" + filePath.
	 */
	public static BitmapLayer fromStyle(final ElementStyle elementStyle, final String path) {
		BitmapStyle bitmapStyle = (BitmapStyle) elementStyle;
		BitmapLayer bitmapLayer = new BitmapLayer(new ElementTransform(bitmapStyle.transform), path);
		bitmapLayer.loading = true;
		String filePath = StoragePaths.getExistingFilePath(StringHelper.joinedBuilder(path, "/").append(bitmapStyle.filePath).toString());
		// A holder built from the path is installed at once, so draw can call ensureLoaded on it
		// while the background load runs.
		bitmapLayer.bitmapHolder = FileBackedBitmap.fromPath(filePath);
		// The listener reports a failure, swaps in a non-null loaded holder and calls
		// notifyListener so the layer is redrawn, and clears loading in every case.
		Tasks.call(SearchFontFragment.executor, () -> FileBackedBitmap.load(filePath)).addOnCompleteListener(result -> {
			if (result.getException() != null) {
				OverlayManager.reportError(result.getException());
			} else if (result.getResult() != null) {
				bitmapLayer.bitmapHolder = result.getResult();
				bitmapLayer.notifyListener();
			}
			bitmapLayer.loading = false;
		});
		// Without a saved style the default LayerStyle stays: opacity 255, blend mode -1.
		if (bitmapStyle.style != null)
			bitmapLayer.imageStyle = bitmapStyle.style;
		bitmapLayer.loadFrom(elementStyle, path, false);
		return bitmapLayer;
	}

	@Override
	public void onDepthChanged(int viewDepth) {
		// Non-negative depths land in 0..255; for example, depth 300 gives 44. A negative depth
		// leaves a negative remainder, which draw treats as unset.
		this.imageStyle.cachedBlend = viewDepth % 256;
	}

	public void setBitmap(Bitmap bitmap) {
		String path = DraftFiles.backupPath(this.sourcePath);
		FileBackedBitmap fileBackedBitmap = new FileBackedBitmap();
		fileBackedBitmap.bitmap = bitmap;
		fileBackedBitmap.path = path;
		new BitmapSaveTask(fileBackedBitmap).execute();
		bitmapHolder = fileBackedBitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		int i;
		if (this.bitmapHolder != null) {
			this.bitmapHolder.ensureLoaded();
			if (this.bitmapHolder.bitmap != null) {
				// cachedBlend is used when it is zero or more; at its initial -1 the style's
				// opacity is used instead.
				this.paint.setAlpha((i = this.imageStyle.cachedBlend) < 0 ? this.imageStyle.opacity : i);
				this.paint.setXfermode(BlendModes.getBlendMode(this.imageStyle.blendMode));
				this.bitmapHolder.ensureLoaded();
				canvas.drawBitmap(this.bitmapHolder.bitmap, 0, 0, this.paint);
			}
		}
	}

	/**
	 * Loads synchronously on the calling thread. An empty path does nothing, an IOException is
	 * logged and leaves the current holder in place, and a missing file is reported through
	 * OverlayManager.
	 */
	public void loadBitmapFromPath(String str) {
		if (ObjectUtils.isEmpty(str))
			return;
		if (new File(str).exists()) {
			try {
				this.bitmapHolder = FileBackedBitmap.load(str);
				return;
			} catch (IOException e) {
				ErrorLog.logError("EditorState.loadBackgroundImageFromRawPathForHistory()", e);
				return;
			}
		}
		OverlayManager.reportError(new IllegalStateException(StringHelper.concat("rawBitmapPath not exists ", str)));
	}

	@Override
	public Sticker copy() {
		BitmapLayer layer = new BitmapLayer();
		copyInto(layer);

		// Requires a non-null bitmapHolder. The new holder takes the same path and the same Bitmap
		// object, so the pixels are shared rather than duplicated.
		FileBackedBitmap src = this.bitmapHolder;
		FileBackedBitmap fileBackedBitmap = new FileBackedBitmap();
		fileBackedBitmap.path = src.path;
		fileBackedBitmap.bitmap = src.bitmap;
		layer.bitmapHolder = fileBackedBitmap;
		layer.resourceId = this.resourceId;
		LayerStyle srcStyle = this.imageStyle;
		// Only opacity, blendMode and layerMode carry over; cachedBlend stays -1 until
		// onDepthChanged runs on the copy.
		LayerStyle style = new LayerStyle();
		style.opacity = srcStyle.opacity;
		style.blendMode = srcStyle.blendMode;
		style.layerMode = srcStyle.layerMode;
		layer.imageStyle = style;
		layer.sourcePath = sourcePath;
		return layer;
	}

	@Override
    public void copyFrom(final Sticker sticker) {
		super.copyFrom(sticker);
		final BitmapLayer bitmapLayer = (BitmapLayer) sticker;
		// Unlike copy, the holder and imageStyle objects are shared with the other layer, so later
		// changes through either layer affect both; sourcePath is not taken.
		this.bitmapHolder = bitmapLayer.bitmapHolder;
		this.resourceId = bitmapLayer.resourceId;
		this.imageStyle = bitmapLayer.imageStyle;
	}

	@Override
	public ElementStyle toData() {
		BitmapStyle bitmapStyle = new BitmapStyle();
		saveTo(bitmapStyle);
		if (this.bitmapHolder != null)
			bitmapStyle.filePath = DraftFiles.toRelativePath(this.bitmapHolder.path, ".rsbo/");
		bitmapStyle.style = this.imageStyle;
		return bitmapStyle;
	}

	@Override
	public float getHeight() {
		// A null holder reports 1; a holder whose bitmap is still null after ensureLoaded reports
		// 0.
		if (this.bitmapHolder == null) {
			return 1.0f;
		}
		this.bitmapHolder.ensureLoaded();
		return this.bitmapHolder.bitmap == null ? 0 : this.bitmapHolder.bitmap.getHeight();
	}

	@Override
	public int getKind() {
		return this.imageStyle.opacity;
	}

	@Override
	public float getWidth() {
		if (this.bitmapHolder == null) {
			return 1.0f;
		}
		return this.bitmapHolder.getWidth();
	}

	@Override
	public boolean isPlaying() {
		// True when there is no holder or the holder reports itself empty.
		return this.bitmapHolder == null || this.bitmapHolder.isEmpty();
	}

	@Override
	public boolean isInteractive() {
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.bitmapHolder, flags);
		dest.writeInt(this.resourceId);
		dest.writeParcelable(this.imageStyle, flags);
		dest.writeString(this.sourcePath);
	}

	public static final Parcelable.Creator<BitmapLayer> CREATOR = new Parcelable.Creator<BitmapLayer>() {
		@Override
		public BitmapLayer createFromParcel(Parcel source) {
			return new BitmapLayer(source);
		}

		@Override
		public BitmapLayer[] newArray(int size) {
			return new BitmapLayer[size];
		}
	};
}
