/*
 * Draws markers over a RecyclerView's visible children after they are drawn, placing each one at
 * the offset that the controller's itemOffsets holds for that child's adapter position. Each
 * marker is a white strip, a filled rounded rectangle and a small white dot. markerPositions is
 * cleared and refilled on every draw pass, so it only covers markers that are currently visible.
 * Marker size and colour come from the controller's hasImage flag and are fixed when the
 * decoration is built.
 */
package app.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.transcoder.App;

import app.editor.panels.ValueCallback;

import java.util.HashMap;

public class MarkerDecoration extends RecyclerView.ItemDecoration {
	public HashMap<Integer, Integer> markerPositions = new HashMap<>(); // Marker centre x mapped to the adapter position
	public PlaylistController markers;
	public ValueCallback<Integer> markerSelector;
	public int markerWidth;
	/**
	 * Both widths are computed once, when the class loads, from App.application.
	 */
	public static int markerWidthLarge = StorageUtils.dpToPx(App.application, 14.0F);
	public static int markerWidthSmall = StorageUtils.dpToPx(App.application, 10.0F);
	public final Paint backgroundPaint;
	public final Paint markerPaint;

	/**
	 * Paint flag 1 is Paint.ANTI_ALIAS_FLAG. A controller with hasImage gets 14dp red markers; any
	 * other controller gets 10dp dark grey ones.
	 */
	public MarkerDecoration(PlaylistController markers1, int maxPosition, ValueCallback<Integer> markerSelector) {
		this.markerSelector = markerSelector;
		markerPaint = new Paint(1);
		markerPaint.setStyle(Paint.Style.FILL);
		backgroundPaint = new Paint(1);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.WHITE);
		markers = markers1;
		if (markers.hasImage) {
			markerWidth = markerWidthLarge;
			markerPaint.setColor(Color.RED);
		} else {
			markerWidth = markerWidthSmall;
			markerPaint.setColor(Color.DKGRAY);
		}
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int childCount = parent.getChildCount();
		// Nothing is drawn while there are no children or the first child is not yet laid out, and
		// markerPositions then keeps the contents of the previous pass.
		if (childCount <= 0 || parent.getChildAt(0).getWidth() <= 0) {
			return;
		}

		markerPositions.clear();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View view = parent.getChildAt(i);
			RecyclerView.ViewHolder selection = parent.getChildViewHolder(view);
			// The same adapter position keys both itemOffsets and markerPositions.
			if (selection != null && selection.getAdapterPosition() >= 0) {
				PlaylistController.ItemOffset offset = markers.itemOffsets.get(selection.getAdapterPosition());
				if (offset != null) {
					// The marker's left edge sits offset pixels left of the child's right edge;
					// e.g. right 300, offset 20 and markerWidth 28 give a white strip from x 280
					// to 308.
					int w = view.getRight() - offset.offset;
					c.drawRect(w, 0, w + markerWidth, view.getHeight(), backgroundPaint);
					c.drawRoundRect(w, view.getHeight() / 2f - markerWidth, w + markerWidth, view.getHeight() / 2f + markerWidth, 12f, 12f, markerPaint);
					c.drawCircle(w + markerWidth /2f, view.getHeight() / 2f, markerWidth /3f, backgroundPaint);
					// Integer division means an odd markerWidth gives a key half a pixel left of
					// the drawn centre; e.g. w 280 with width 28 stores 294.
					markerPositions.put(w + markerWidth /2, selection.getAdapterPosition());
				}
			}
		}
	}
}
