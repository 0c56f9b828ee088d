/*
 * Lets the user edit the mask of the editor's active sticker with brush and shape tools, as a
 * fragment pushed on the back stack. The caller sets host and resultCallback before the fragment
 * attaches. After onViewCreated binds the views, onActivityCreated takes the active overlay, stops
 * its normal rendering and builds a MaskEditorState from its mask (rescaled if the aspect changed)
 * or from a fresh one. It then links the state to the view, the adapter objects and the seek bars.
 * Buttons and sliders change that shared state. onDetach undoes the setup and reports the sticker
 * to resultCallback.
 */
package app.brush;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.solsavex.addtext.ui.EditorSeekBar;
import com.solsavex.addtext.ui.editor.brush.MaskEditorView;
import com.solsavex.common.ui.BrushPreviewView;
import com.solsavex.common.ui.SettingsSeekBar;

import app.galtatec.FileBackedBitmap;
import app.main.editor.R;
import app.ui.animation.BitmapMask;
import app.overlay.text.Sticker;
import app.geometry.FitTransform;
import app.overlay.ConfirmRunnableListener;
import app.overlay.RunnableClickListener;
import app.editor.overlay.EditorHost;
import app.editor.overlay.SelectionCallback;
import app.crop.overlay.BrushStroke;
import app.crop.overlay.CropShapeView;
import app.crop.overlay.MaskEditorState;
import app.crop.overlay.UndoHistory;
import app.editor.ProjectEditor;

public class BrushEditorFragment extends Fragment implements FitTransform.FitListener
{

	/**
	 * Shared by the mask view, the adapter objects and every handler below; stays null if no
	 * active overlay was found.
	 */
	public MaskEditorState brushEditor;
	public Sticker page;
	/**
	 * Must be set before attach; it is cast to ProjectEditor wherever it is used. If it is null,
	 * onActivityCreated closes the fragment at once, and onDetach does nothing.
	 */
	public EditorHost host;
	/**
	 * Set only by finishEditing, just before the pop, and sent inverted to resultCallback in
	 * onDetach.
	 */
	public boolean finishedByUser;
	/**
	 * Called at most once per session, because onDetach clears it right after use.
	 */
	public SelectionCallback<Sticker> resultCallback;

	public View topPanel, bottomPanel, undoButton;
	public View settingsView;
	public View brushSettingsView;
	/**
	 * Read only in onViewCreated, so they must be set before the view exists to take effect.
	 */
	public boolean showBrushSettings = false;
	public View shapeSettingsView;
	public boolean showShapeSettings = false;
	public View eraseButton, brushButton, shapeButton;
	public MaskEditorView maskEditorView;
	public BrushPreviewView brushPreview;
	public EditorSeekBar sizeSeekBar, opacitySeekBar, hardnessSeekBar;
	public TextView sizeLabel, opacityLabel, hardnessLabel;
	public View rectShapeView, ovalShapeView;
	public Button eraseModeButton, drawModeButton;
	public SettingsSeekBar shapeHardnessBar;

	@Override public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_brush, container, false);
	}

	@Override public void onDetach() 
	{
		super.onDetach();
		// host is cleared at the end of this method, so a second detach returns here and skips the
		// cleanup and the callback.
		if (host == null) return;
		// Undoes the renderer switch-off from onActivityCreated, so the sticker draws normally
		// again.
		if (page != null) page.renderer.enabled = true;
		((ProjectEditor)host).editorModel.cameraState.listeners.remove(this);
		((ProjectEditor)host).editorView.setDisableOverlayTouchProcessing(false);
		((ProjectEditor)host).editorView.invalidate();
		// The flag is true when the fragment left without finishEditing, as with the Done button.
		// It is false after the cancel path, which goes through finishEditing.
		if (resultCallback != null) {
			resultCallback.onSelected(page, !finishedByUser);
			resultCallback = null;
		}
		host = null;
		page = null;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		EditorHost editorHost = host;
		if (editorHost != null) {
			ProjectEditor editor = (ProjectEditor)editorHost;
			Sticker selected = editor.editorModel.activeOverlay;
			if (selected != null) {
				page = selected;
				// The sticker's own renderer stays off while editing, so only the mask editor view
				// draws it.
				selected.renderer.enabled = false;
				editor.editorView.setDisableOverlayTouchProcessing(true);
				editor.editorView.invalidate();
				
				brushEditor = new MaskEditorState();
				brushEditor.editorHost = editorHost;
				// Registers for camera changes, which arrive in onChanged. onDetach removes this
				// listener.
				editor.editorModel.cameraState.listeners.add(this);
				
				RectF bounds = new RectF();
				selected.computeBounds(bounds, true);
				BitmapMask pageMask = page.mask;
				Bitmap maskBitmap;
				if (pageMask != null) {
					FileBackedBitmap maskFile = pageMask.source;
					maskFile.ensureLoaded();
					maskBitmap = maskFile.bitmap;
				}
				else {
					maskBitmap = null;
				}
				// With no stored mask, or one whose bitmap did not load, the editor starts from a
				// new mask sized from the sticker bounds.
				if (maskBitmap == null) {
					brushEditor.sourceBitmap = MaskEditorState.createScaledMask(bounds);
					brushEditor.initBitmaps();
				}
				else {
					brushEditor.applyImmediately = true;
					// The width that keeps the bounds' aspect at the stored mask's height.
					// Example: bounds 400x200 and a mask 300 high give round(2 * 300) = 600. A
					// 600-wide mask is reused, and any other width is rebuilt.
					int outW = Math.round(bounds.width() / bounds.height() * maskBitmap.getHeight());
					if (outW != maskBitmap.getWidth()) {
						// Image dimensions have changed. Need to resize mask
						// to match the aspect of the image
						Bitmap newMask = MaskEditorState.createScaledMask(bounds);
						BitmapMask newCrop = page.mask;
						FileBackedBitmap cropFile = newCrop.source;
						cropFile.ensureLoaded();
						if (cropFile.bitmap != null) {
							Canvas canvas = new Canvas(newMask);
							// Clears the new mask first, so pixels not covered by the scaled old
							// mask are transparent.
							canvas.drawColor(0, PorterDuff.Mode.CLEAR);
							newCrop.source.ensureLoaded();
							float sourceWidth = newCrop.source.bitmap.getWidth();
							newCrop.source.ensureLoaded();
							float sourceHeight = newCrop.source.bitmap.getHeight();
							RectF source = new RectF(0, 0, sourceWidth, sourceHeight);
							RectF dest = new RectF(0, 0, newMask.getWidth(), newMask.getHeight());
							Matrix matrix = new Matrix();
							// Maps the whole old mask onto the new one using the mask's own scale
							// type, so the old edits keep their place relative to the image.
							matrix.setRectToRect(source, dest, newCrop.scaleType);
							Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
							newCrop.source.ensureLoaded();
							// CLAMP repeats the edge pixels of the old mask wherever the mapped
							// source does not reach the new bitmap.
							BitmapShader shader = new BitmapShader(newCrop.source.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
							shader.setLocalMatrix(matrix);
							paint.setShader(shader);
							canvas.drawPaint(paint);
						}
						brushEditor.sourceBitmap = newMask;
						brushEditor.initBitmaps();
					}
					else {
						// Same aspect: the loaded mask bitmap itself becomes the editor's source,
						// with no copy.
						Bitmap currentMask = null;
						BitmapMask currentCrop = page.mask;
						if (currentCrop != null) {
							FileBackedBitmap currentFile = currentCrop.source;
							currentFile.ensureLoaded();
							currentMask = currentFile.bitmap;
						}
						brushEditor.sourceBitmap = currentMask;
						brushEditor.initBitmaps();
					}
				}
				// These adapters give the editor state a way back to this fragment and to the
				// host, for view, settings and preview updates.
				brushEditor.viewHost = new BrushEditorEditListener(this);
				brushEditor.fragmentHost = new BrushEditorSettingsListener(this);
				brushEditor.previewHost = new MaskUpdater(this, editorHost);
				// Taken after initBitmaps, so the limit matches the undo stack as it is when
				// editing starts. onHiddenChanged takes it again when the fragment is shown.
				brushEditor.history.limit = brushEditor.history.undoStack.size();

				maskEditorView.setMaskEditor(brushEditor);
				brushEditor.editorView = maskEditorView;
				undoButton.setEnabled(brushEditor.history.canUndo());

				// Tool values are fractions of the slider maximum. Example: pressure 0.25 with a
				// maximum of 100 gives progress 25.
				sizeSeekBar.setProgress((int)(brushEditor.brushTool.pressure * sizeSeekBar.getMax()));
				opacitySeekBar.setProgress((int)(brushEditor.brushTool.alpha * opacitySeekBar.getMax()));
				hardnessSeekBar.setProgress((int)(brushEditor.brushTool.softness * hardnessSeekBar.getMax()));
				shapeHardnessBar.setProgress((int)(brushEditor.shapeTool.insetRatio * shapeHardnessBar.getMax()));
				boolean canUndo = brushEditor.history.canUndo();
				if (undoButton != null) undoButton.setEnabled(canUndo);
				updateSettingsVisibility(false);
				// The brush preview stays hidden until a size, opacity or hardness slider is
				// moved.
				brushPreview.setVisibility(View.GONE);
			}
			// No active overlay was found, so there is nothing to edit and the fragment closes.
			if (page == null) {
				finishEditing();
			}
		}
		else {
			finishEditing();
		}
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		maskEditorView = (MaskEditorView)view.findViewById(R.id.mask_editor_view);
		maskEditorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		topPanel = view.findViewById(R.id.brush_top_panel);
		topPanel.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				// Consume all touches on the panel
				return true;
			}
		});
		bottomPanel = view.findViewById(R.id.brush_bottom_panel);
		settingsView = view.findViewById(R.id.brush_settings_view);
		// Swallows touches on the settings panel so they do not reach the mask view beneath it.
		settingsView.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		topPanel.findViewById(R.id.btn_brush_cancel).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Clears the mask and closes the fragment, with no extra action afterwards.
				MaskClearTask clearTask = new MaskClearTask(BrushEditorFragment.this, null);
				UndoHistory history = brushEditor.history;
				// Any undo or redo step counts as a change. With none, the fragment closes without
				// asking.
				boolean hasChanges = history.canUndo() || !history.redoStack.isEmpty();
				FragmentActivity activity = getActivity();
				if (hasChanges) {
					MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, 0);
					builder.setTitle(R.string.gen_warning);
					builder.setMessage(R.string.gen_are_you_sure_close);
					builder.setPositiveButton(R.string.gen_yes, new ConfirmRunnableListener(clearTask))
					.setNegativeButton(R.string.gen_no, null).show();
				}
				else {
					clearTask.run();
				}
			}
		});
		undoButton = topPanel.findViewById(R.id.btn_brush_undo);
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Discard the stroke or shape in progress, otherwise restore the last saved region
				if (brushEditor.mode == 1 && brushEditor.shapeTool.cropRect != null) {
					brushEditor.history.clearAll();
					brushEditor.restoreBaseLayer();
					maskEditorView.invalidate();
					brushEditor.updatePreview();
				}
				else if (!brushEditor.brushTool.path.isEmpty()) {
					brushEditor.history.clearAll();
					brushEditor.restoreBaseLayer();
					maskEditorView.invalidate();
					brushEditor.updatePreview();
				}
				else {
					UndoHistory history = brushEditor.history;
					if (!history.undoStack.isEmpty()) {
						UndoHistory.Step entry = history.undoStack.pop();
						// The redo step is captured from the current mask before the snapshot
						// overwrites that area, so redo can bring it back.
						history.redoStack.push(history.createStepFromMask(entry.bounds, entry.label));
						FileBackedBitmap snapshot = entry.bitmap;
						snapshot.ensureLoaded();
						Bitmap bitmap = snapshot.bitmap;
						if (bitmap != null) {
							// Clears the step's rectangle first, so the snapshot replaces those
							// pixels instead of blending over them.
							history.baseCanvas.drawRect(entry.bounds, history.clearPaint);
							Canvas canvas = history.baseCanvas;
							Rect area = entry.bounds;
							canvas.drawBitmap(bitmap, area.left, area.top, history.srcPaint);
							history.editor2.resetBaseLayer();
							history.editor2.updatePreview();
						}
						// Runs even if the snapshot bitmap did not load, so the undo state
						// listeners still see the popped step.
						history.notifyState();
					}
				}
			}
		});
		topPanel.findViewById(R.id.btn_brush_reset).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Runnable yesAction = new Runnable() {
					@Override public void run() {
						MaskEditorState state = brushEditor;
						// Reset drops any pending shape and all history, then sets source and base
						// to white and the working mask to transparent.
						state.shapeTool.cropRect = null;
						state.history.clearAll();
						state.sourceBitmap.eraseColor(Color.WHITE);
						state.baseBitmap.eraseColor(Color.WHITE);
						state.maskBitmap.eraseColor(Color.TRANSPARENT);
						if (state.previewHost != null) {
							((MaskUpdater)state.previewHost).onMaskChanged(null);
						}
						state.invalidateView();
						brushEditor.getEditorView().invalidate();
					}
				};
				AppCompatActivity activity = ((ProjectEditor)host).activity;
				new MaterialAlertDialogBuilder(activity, 0)
				.setTitle(R.string.gen_warning)
				.setMessage(R.string.gen_are_you_sure)
				.setPositiveButton(R.string.gen_yes, new RunnableClickListener(yesAction))
				.setNegativeButton(R.string.gen_no, null)
				.show();
			}
		});
		// Done pops the fragment without finishEditing, so finishedByUser stays false. The pop takes
		// its add off the back stack and runs onDetach, and the result callback, before this
		// handler returns.
		topPanel.findViewById(R.id.btn_brush_done).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Fragment fragment = BrushEditorFragment.this;
				Activity activity = fragment.getActivity();
				// Skips the pop once the activity is gone or finishing.
				if (activity != null && !activity.isFinishing()) {
					fragment.getActivity().getSupportFragmentManager().popBackStackImmediate();
				}
			}
		});
		brushSettingsView = settingsView.findViewById(R.id.brush_settings);
		shapeSettingsView = settingsView.findViewById(R.id.shape_settings);
		// Applies any settings panel requested before the view was created.
		if (showBrushSettings || showShapeSettings) {
			settingsView.setVisibility(View.VISIBLE);
			brushSettingsView.setVisibility(showBrushSettings ? View.VISIBLE : View.GONE);
			shapeSettingsView.setVisibility(showShapeSettings ? View.VISIBLE : View.GONE);
		}
		eraseButton = bottomPanel.findViewById(R.id.button_erase);
		eraseButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				brushEditor.brushTool.mode = BrushStroke.StrokeMode.ERASE;
				// The stroke mode is set before setMode, so the brush is switched to with the
				// chosen draw or erase mode.
				brushEditor.setMode(0, true);
			}
		});
		brushButton = bottomPanel.findViewById(R.id.button_brush);
		brushButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				brushEditor.brushTool.mode = BrushStroke.StrokeMode.DRAW;
				brushEditor.setMode(0, true);
			}
		});
		shapeButton = bottomPanel.findViewById(R.id.button_shape);
		shapeButton.setVisibility(View.GONE);
		shapeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				brushEditor.setMode(1, true);
			}
		});
		bottomPanel.findViewById(R.id.button_invert).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Invert the mask and swap the draw and erase modes
				MaskEditorState state = brushEditor;
				// Restores the base layer, then saves the full source as an "invert" undo step
				// before anything is redrawn, so one undo reverts the whole inversion.
				state.restoreBaseLayer();
				Rect rect = new Rect(0, 0, state.sourceBitmap.getWidth(), state.sourceBitmap.getHeight());
				state.pushUndoStep(state.sourceBitmap, rect, "invert");
				// Fills the target with white, then draws the base over it with xorPaint, and only
				// then resets the base layer to the result.
				state.targetCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
				state.targetCanvas.drawBitmap(state.baseBitmap, 0.0f, 0.0f, state.xorPaint);
				state.resetBaseLayer();
				// The active tool's draw and erase modes are swapped, and the shape mask is
				// redrawn with the new mode.
				if (state.mode == 0) {
					BrushStroke brushTool = state.brushTool;
					BrushStroke.StrokeMode current = brushTool.mode;
					BrushStroke.StrokeMode erase = BrushStroke.StrokeMode.ERASE;
					brushTool.mode = current == erase ? BrushStroke.StrokeMode.DRAW : erase;
				}
				else {
					CropShapeView shapeTool = state.shapeTool;
					CropShapeView.EditMode current = shapeTool.mode;
					CropShapeView.EditMode erase = CropShapeView.EditMode.ERASE;
					shapeTool.mode = current == erase ? CropShapeView.EditMode.DRAW : erase;
					shapeTool.drawMask();
				}
				// XOR with true flips the flag, so inverting twice restores it.
				state.inverted ^= true;
				if (state.previewHost != null) {
					Bitmap sourceBitmap = state.sourceBitmap;
					((MaskUpdater)state.previewHost).onMaskChanged(sourceBitmap);
				}
				if (state.fragmentHost != null) {
					BrushEditorSettingsListener listener = (BrushEditorSettingsListener)state.fragmentHost;
					// Only touches the fragment's views while it is still attached.
					if (listener.fragment.isAdded()) {
						listener.fragment.updateSettingsVisibility(false);
					}
				}
			}
		});
		brushPreview = (BrushPreviewView)view.findViewById(R.id.brush_preview);
		brushPreview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		sizeSeekBar = (EditorSeekBar)view.findViewById(R.id.seeBar_brush_size);
		sizeLabel = (TextView)view.findViewById(R.id.lbl_brush_size);
		sizeSeekBar.setDelegate(new EditorSeekBar.ProgressListener() {
			@Override public void onTouchReleased() {
				setPreviewVisible(BrushEditorFragment.this, false);
			}
			@Override public void onProgressChanged(int start, int progress) {
				setPreviewVisible(BrushEditorFragment.this, true);
				// Example: progress 30 of 100 gives pressure 0.3.
				brushEditor.brushTool.pressure = 1.0f * progress / sizeSeekBar.getMax();
				brushEditor.brushTool.applyPaintStyle(true);
				maskEditorView.invalidate();
				// Progress 0 is shown as 1, so the label never shows a size of 0.
				sizeLabel.setText(String.valueOf(progress != 0 ? progress : 1));
				// Radius is (progress + 1) / 2. Example: 0 gives 0.5, and 9 gives 5.
				brushPreview.setRadius(1.0f * (progress + 1) / 2.0f);
			}
		});
		opacitySeekBar = (EditorSeekBar)view.findViewById(R.id.seekBar_brush_opacity);
		opacityLabel = (TextView)view.findViewById(R.id.lbl_brush_opacity);
		opacitySeekBar.setDelegate(new EditorSeekBar.ProgressListener() {
			@Override public void onTouchReleased() {
				setPreviewVisible(BrushEditorFragment.this, false);
			}
			@Override public void onProgressChanged(int start, int progress) {
				setPreviewVisible(BrushEditorFragment.this, true);
				// Opacity is progress over the maximum, while the preview gets the raw progress
				// value.
				brushEditor.brushTool.alpha = 1.0f * progress / opacitySeekBar.getMax();
				brushEditor.brushTool.applyPaintStyle(false);
				maskEditorView.invalidate();
				opacityLabel.setText(String.valueOf(progress));
				brushPreview.setOpacity(progress);
			}
		});
		hardnessSeekBar = (EditorSeekBar)view.findViewById(R.id.seekBar_brush_hardness);
		hardnessLabel = (TextView)view.findViewById(R.id.lbl_brush_hardness);
		hardnessSeekBar.setDelegate(new EditorSeekBar.ProgressListener() {
			@Override public void onTouchReleased() {
				setPreviewVisible(BrushEditorFragment.this, false);
			}
			@Override public void onProgressChanged(int start, int progress) {
				setPreviewVisible(BrushEditorFragment.this, true);
				brushEditor.brushTool.softness = 1.0f * progress / hardnessSeekBar.getMax();
				brushEditor.brushTool.applyPaintStyle(true);
				maskEditorView.invalidate();
				hardnessLabel.setText(String.valueOf(progress));
				brushPreview.setHardness(progress);
			}
		});
		rectShapeView = view.findViewById(R.id.shape_rect);
		rectShapeView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				brushEditor.shapeTool.shape = CropShapeView.ShapeType.RECTANGLE;
				brushEditor.shapeTool.drawMask();
				maskEditorView.invalidate();
				updateShapeButtons(BrushEditorFragment.this);
			}
		});
		ovalShapeView = view.findViewById(R.id.shape_oval);
		ovalShapeView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				brushEditor.shapeTool.shape = CropShapeView.ShapeType.ELLIPSE;
				brushEditor.shapeTool.drawMask();
				maskEditorView.invalidate();
				updateShapeButtons(BrushEditorFragment.this);
			}
		});
		eraseModeButton = (Button)view.findViewById(R.id.shape_erase_mode);
		eraseModeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				brushEditor.shapeTool.mode = CropShapeView.EditMode.ERASE;
				brushEditor.shapeTool.drawMask();
				maskEditorView.invalidate();
				updateModeButtons(BrushEditorFragment.this);
			}
		});
		drawModeButton = (Button)view.findViewById(R.id.shape_draw_mode);
		drawModeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				brushEditor.shapeTool.mode = CropShapeView.EditMode.DRAW;
				brushEditor.shapeTool.drawMask();
				maskEditorView.invalidate();
				updateModeButtons(BrushEditorFragment.this);
			}
		});
		shapeHardnessBar = (SettingsSeekBar)view.findViewById(R.id.shape_hardness);
		shapeHardnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every change, including one made from code, redraws the shape mask at the new
				// inset ratio.
				brushEditor.shapeTool.insetRatio = 1.0f * progress / seekBar.getMax();
				brushEditor.shapeTool.drawMask();
				maskEditorView.invalidate();
				shapeHardnessBar.setValue(String.valueOf(progress));
			}
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
		});
	}
	
	/**
	 * Shows the brush preview while a slider is dragged and hides it on release.
	 */
	public static void setPreviewVisible(BrushEditorFragment fragment, boolean visible)
	{
		fragment.brushPreview.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called on camera changes once onActivityCreated has registered the listener. The brush paint
	 * is rebuilt and the view redrawn. Before the state exists, nothing happens.
	 */
	@Override public void onChanged()
	{
		if (brushEditor != null) {
			BrushStroke brushEditor = this.brushEditor.brushTool;
			brushEditor.applyPaintStyle(true);
			this.brushEditor.invalidateView();
		}
	}
	
	/**
	 * Does nothing once the activity is gone or finishing, so finishedByUser then stays false.
	 */
	public final void finishEditing()
	{
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Set before the pop, because popBackStackImmediate runs onDetach, which reads this flag,
		// before returning.
		finishedByUser = true;
		getActivity().getSupportFragmentManager().popBackStackImmediate();
	}
	
	public static void closeEditor(BrushEditorFragment fragment)
	{
		fragment.finishEditing();
	}

	public final boolean isDrawMode()
	{
		// Brush mode is 0, and the brush must also be in DRAW, so shape mode never counts as draw.
		return (brushEditor.mode == 0 
				&& brushEditor.brushTool.mode == BrushStroke.StrokeMode.DRAW);
	}
	public final boolean isEraseMode()
	{
		return (brushEditor.mode == 0 
				&& brushEditor.brushTool.mode == BrushStroke.StrokeMode.ERASE);
	}
	public static void updateModeButtons(BrushEditorFragment fragment)
	{
		fragment.eraseModeButton.setSelected(fragment.brushEditor.shapeTool.mode == CropShapeView.EditMode.ERASE);
		fragment.drawModeButton.setSelected(fragment.brushEditor.shapeTool.mode == CropShapeView.EditMode.DRAW);
	}
	public static void updateShapeButtons(BrushEditorFragment fragment)
	{
		fragment.rectShapeView.setSelected(fragment.brushEditor.shapeTool.shape == CropShapeView.ShapeType.RECTANGLE);
		fragment.ovalShapeView.setSelected(fragment.brushEditor.shapeTool.shape == CropShapeView.ShapeType.ELLIPSE);
	}
	/**
	 * When animate is true, the panel for the current mode is shown and the other hidden. The
	 * three tool buttons' selection is updated either way.
	 */
	public final void updateSettingsVisibility(boolean animate)
	{
		if (animate) {
			boolean brushFirst = (brushEditor.mode == 0);
			if (brushFirst) {
				brushSettingsView.setVisibility(View.VISIBLE);
				shapeSettingsView.setVisibility(View.GONE);
			}
			else {
				brushSettingsView.setVisibility(View.GONE);
				shapeSettingsView.setVisibility(View.VISIBLE);
			}

			if (isEraseMode()) {
				eraseButton.isSelected();
			}
			if (isDrawMode()) {
				brushButton.isSelected();
			}
			boolean shapeMode = (brushEditor.mode == 1);
			if (shapeMode) {
				shapeButton.isSelected();
			}
		}
		eraseButton.setSelected(isEraseMode());
		brushButton.setSelected(isDrawMode());
		shapeButton.setSelected(brushEditor.mode == 1);
	}
	@Override public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Refreshes the limit to the undo stack's size each time the fragment is shown again.
			brushEditor.history.limit = brushEditor.history.undoStack.size();
		}
	}
}
