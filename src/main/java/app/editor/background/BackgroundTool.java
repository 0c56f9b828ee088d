/*
 * Drives the background editing panel of the video editor by wiring ratio presets, a custom width
 * and height stepper, rotate, zoom, fit, eyedropper, color and gradient pickers to the GL preview
 * view and the current media. Before most changes, a BackgroundCommand or RatioCommand is recorded
 * on a local undo stack, and then the GL view and usually the media are updated. setSecondaryView
 * must run before any control works, because it builds canvasSize, looks up the views and
 * registers the change listener. refresh ends the session: it turns the view's edit modes off and,
 * if anything was recorded, pushes the whole stack into the editor history as one CommandGroup
 * before closing the tool.
 */
package app.editor.background;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;
import common.ValueHolder;

import com.velvavo.glsurface.BackgroundT;
import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.MediaData;
import com.velvavo.project.VideoBackground;
import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.OverlayParentView;
import com.velvavo.videoeditor.R;
import com.velvavo.views.MyRadioGroup;
import com.google.android.material.tabs.TabLayout;
import com.solsavex.addtext.ui.EditorSeekBar;
import com.solsavex.common.ui.recycleview.SpeedScrollLinearLayoutManager;

import app.background.render.BackgroundLayer;
import app.background.render.BackgroundRenderer;
import app.background.render.BaseRenderer;
import app.background.render.ContextRenderer;
import app.callback.GlUtil;
import app.colorpicker.Gradient;
import app.edit.BackgroundCommand;
import app.edit.CommandGroup;
import app.edit.EditAction;
import app.edit.MediaUtils;
import app.edit.ProjectEditor;
import app.edit.RatioCommand;
import app.editor.StorageUtils;
import app.editor.EditorTool;
import app.editor.EffectRefreshListener;
import app.editor.EditorToolsPanel;
import app.editor.MediaClipHolder;
import app.editor.OverlayLabel;
import app.editor.PlaylistController;
import app.editor.color.ColorPickerAdapter;
import app.editor.overlay.EditorUtils;
import app.overlay.TargetOverlay;
import app.render.GlUtils;
import app.ui.recycler.SelectableListAdapter;
import app.ui.swatches.GradientAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class BackgroundTool extends ViewSlot implements EffectRefreshListener {

   /**
    * Integer canvas width and height edited by the custom ratio stepper. ratio() divides them as
    * floats, so 16 by 9 gives about 1.778. h stays at 1 or more because setSecondaryView falls
    * back to 1x1 and the down buttons stop at 1.
    */
   public static class RatioSize {
      public int w, h;

      public RatioSize(int w, int h) {
         this.w = w;
         this.h = h;
      }

      public float ratio() {
         return w * 1.f / h;
      }
   }

   /**
    * Mode names shared by onModeChecked, which sends them to the view, and updateControls, which
    * reads them back from the stored background; any other mode is treated as clamp.
    */
   private static final String THUMB_REPEAT = "repeat";
   private static final String THUMB_MIRROR = "mirror";

   public final PanelHost editorActivity;
   public PlaylistController projectData;

   public final VideoBaseGlSurfaceView glView;
   public boolean listenersBound;
   public View customRatioView;
   /**
    * The ratio view that is currently highlighted, or null when none is; the preset and custom
    * clicks compare against it to skip repeated taps.
    */
   public View selectedView;
   public TextView widthRatioText;
   public TextView heightRatioText;
   /**
    * Custom canvas dimensions; built in setSecondaryView and changed in place by the stepper
    * buttons.
    */
   public RatioSize canvasSize;
   public ProjectEditor mediaState;
   public ToolHost host;
   /**
    * X scale taken from element 0 of the media's position transform when the tool opened, or 1
    * when none is stored; it is only used to seed the zoom seek bar.
    */
   public float positionScale;
   /**
    * Edits made during this session, oldest first; refresh wraps them into one history entry.
    */
   public Stack<EditAction> undoStack = new Stack<>();
   /**
    * Filled by onMediaChanged; whether it has a selected item decides if onModeChecked sends a
    * mode.
    */
   public BackgroundAdapter thumbs;

   public BackgroundTool(PanelHost placeHolder, PlaylistController project,
                         ProjectEditor stateSnapshot, ToolHost callback) {
      this.glView = (VideoBaseGlSurfaceView) placeHolder.findView(R.id.video_v);
      this.editorActivity = placeHolder;
      this.projectData = project;
      this.mediaState = stateSnapshot;
      MediaData firstMedia = project.getCurrentMedia();
      float[] pos = firstMedia.getPositionTransform();
      positionScale = pos != null ? pos[0] : 1f;
      this.host = callback;
      // Background edit mode stays on until refresh turns it off.
      glView.setBackgroundEditMode(true);
   }

   /**
    * Used as a Bolts continuation: the task result is taken as a list of thumbnail items and
    * appended to the adapter, and the null return carries no value.
    */
   public Object onMediaChanged(Task task) {
      thumbs.addAll((List) task.getResult());
      return null;
   }

   @Override
   public void setSecondaryView(View v) {
      secondaryView = v;
      MediaData firstMedia = projectData.getCurrentMedia();
      // With no current media nothing can be edited, so the tool closes at once and none of the
      // views below are wired.
      if (firstMedia == null) {
         EditorToolsPanel.onToolFinished(((MediaClipHolder) host).clipSource, EditorTool.BACKGROUND);
         return;
      }
      int[] wh = mediaState.project.getWH();
      // A stored size is used only when both sides are positive; otherwise the stepper starts at
      // 1x1, which keeps ratio() away from a zero divisor.
      if (wh[0] > 0 && wh[1] > 0) {
         canvasSize = new RatioSize(wh[0], wh[1]);
      } else {
         canvasSize = new RatioSize(1, 1);
      }
      FrameLayout bgContainer = (FrameLayout) secondaryView.findViewById(R.id.tool_container);

      TabLayout bgTabs = (TabLayout) secondaryView.findViewById(R.id.background_tab);
      TabSelectionListener listener = new TabSelectionListener(this, bgContainer);
      bgTabs.addOnTabSelectedListener(listener);

      customRatioView = secondaryView.findViewById(R.id.custom_ratio);

      widthRatioText = (TextView) customRatioView.findViewById(R.id.width_ratio);
      heightRatioText = (TextView) customRatioView.findViewById(R.id.height_ratio);

      refreshRatioTexts();
      // Tapping the custom box applies the stepper's current ratio, but only when the box is not
      // already the selected view.
      customRatioView.setOnClickListener(v1 -> {
         if (projectData.getCurrentMedia() == null) {
            return;
         }
         if (selectedView != v1) {
            selectRatioView(v1);
            applyRatio(canvasSize.ratio());
         }
      });
      bindVerticalButtons(customRatioView);
      // Preset buttons carry their ratio as a string tag, so the stored float is turned into the
      // same text, for example 1f becomes "1.0", to find the matching button.
      if (mediaState.getRatio() > 0) {
         //select previous ratio
         float prevRatio = mediaState.getRatio();
         View target = secondaryView.findViewWithTag(String.valueOf(prevRatio));
         if (target != null) {
            selectedView = target;
            target.setSelected(true);
         }
         // When no preset matches, the custom box is selected only if the stored canvas size gives
         // exactly the same float ratio; otherwise nothing is highlighted.
         if (secondaryView.findViewWithTag(String.valueOf(mediaState.getRatio())) == null &&
                 canvasSize.ratio() == mediaState.getRatio()) {
            //custom ratio
            customRatioView.setSelected(true);
            selectedView = customRatioView;
         }
      }

      // Shared by the eight preset buttons. A second tap on the selected button does nothing. A
      // tag that parses to zero or less only moves the highlight without applying a ratio.
      // Float.parseFloat needs the tag to be a numeric String.
      View.OnClickListener ratioListener = v1 -> {
         if (selectedView == v1) {
            return;
         }
         if (selectedView != null) {
            selectedView.setSelected(false);
         }
         Object tag = v1.getTag();
         if (tag != null) {
            float ratio = Float.parseFloat((String) tag);
            if (ratio > 0) {
               applyRatio(ratio);
            }
         }
         v1.setSelected(true);
         selectedView = v1;
      };
      secondaryView.findViewById(R.id._1x1).setOnClickListener(ratioListener);
      secondaryView.findViewById(R.id._4x5).setOnClickListener(ratioListener);
      secondaryView.findViewById(R.id._16x9).setOnClickListener(ratioListener);
      secondaryView.findViewById(R.id._9x16).setOnClickListener(ratioListener);
      secondaryView.findViewById(R.id._3x4).setOnClickListener(ratioListener);
      secondaryView.findViewById(R.id._4x3).setOnClickListener(ratioListener);
      secondaryView.findViewById(R.id._2x3).setOnClickListener(ratioListener);
      secondaryView.findViewById(R.id._3x2).setOnClickListener(ratioListener);

      // Returns to the media's own ratio. With several clips, the renderer is reset in place and
      // an undo group is recorded only when a change listener is set. With one clip, the
      // background and ratio commands are recorded and then the background is cleared. In both
      // paths the rotation returns to 0 and no ratio button stays selected.
      secondaryView.findViewById(R.id.original).setOnClickListener(v1 -> {
         MediaData current = projectData.getCurrentMedia();
         if (projectData.getItemCount() > 1) {
            VideoBaseGlSurfaceView gv = glView;
            float mediaRatio = current.mediaRatio();
            // Without a current layer the view is left unchanged here; only the rotation reset
            // below runs.
            if (gv.renderer.currentLayer != null) {
               gv.setRatio(mediaRatio);
               gv.renderer.setAspectRatio(mediaRatio);
               gv.renderer.setRotation(0f);
               gv.renderer.applyFitMode(true);
               gv.updateClipBounds();
               gv.requestRender();
               VideoBaseGlSurfaceView.BackgroundChangeListener listener1 = gv.backgroundListener;
               if (listener1 != null) {
                  // The crop matrix is read after fit mode and clip bounds are updated, so it
                  // reflects the reset view.
                  float[] transform = gv.renderer.computeCropMatrix();
                  BackgroundChangeListener backgroundListener = (BackgroundChangeListener) listener1;
                  MediaData media = backgroundListener.editor.projectData.getCurrentMedia();
                  if (media != null) {
                     // The command group is built before the new transform is written to the
                     // media.
                     backgroundListener.editor.undoStack.push(new CommandGroup(new BackgroundCommand(media),
                             new RatioCommand(backgroundListener.editor.mediaState.project, mediaRatio)));
                     media.setPositionTransform(transform);
                  }
               }
            }
         } else {
            //store current background for undo
            pushUndoSnapshot();
            //add ratio to undo list
            undoStack.add(new RatioCommand(mediaState.project, current.mediaRatio()));
            glView.clearBackground();
         }
         current.setRotation(0);
         selectRatioView(null);
      });
      secondaryView.findViewById(R.id.rotate).setOnClickListener(v1 -> {
         MediaData current = projectData.getCurrentMedia();
         pushUndoSnapshot();
         int snap = 90;
         // The current rotation goes through GlUtils.snapToGrid with step 90, then 90 is added and
         // the sum wrapped, so 270 turns into 0. Java's % keeps the sign, so a negative value
         // stays negative, which is why the checks use Math.abs.
         int rotation = GlUtils.snapToGrid(current.getRotation() * 1.f, snap) + 90;
         rotation %= 360;
         boolean isRotatedHorizontally = (Math.abs(rotation) == 90) || (Math.abs(rotation) == 270);
         float mediaRatio = current.mediaRatio();
         // At 90 or 270 degrees the frame lies sideways, so the canvas takes the inverse ratio: a
         // 16:9 clip, about 1.778, gets a canvas of 0.5625.
         if (isRotatedHorizontally) {
            applyRatio(1.f / mediaRatio);
         } else {
            applyRatio(mediaRatio);
         }
         float[] matrix = GlUtil.IDENTITY_MATRIX.clone();
         // Both axes are scaled by the larger of the ratio and its inverse, about 1.778 in x and y
         // for a 16:9 clip.
         if (isRotatedHorizontally) {
            float scale = mediaRatio > 1f ? mediaRatio : 1f / mediaRatio;
            float scaleY = mediaRatio > 1f ? mediaRatio : 1f / mediaRatio;
            Matrix.scaleM(matrix, 0, scale, scaleY, 1);
         }
         // The same matrix and rotation go to both the view and the media, so the preview and the
         // stored data agree.
         glView.setTransformMatrix(matrix);
         glView.setTextureRotation((float) rotation);
         current.setPositionTransform(matrix);
         current.setRotation(rotation);
         selectRatioView(null);
      });
      // The default progress maps scale to 0..100 with 50 at scale 1. Below 1, each 0.5 of scale
      // spans 50 steps; above 1, each 2 does. So scale 0.5 gives 0, 2 gives 75 and 3 gives 100,
      // and the int cast truncates.
      SeekBar zoomSb = (SeekBar) secondaryView.findViewById(R.id.zoom_seekbar);
      // default value for seekbar
      int val = (int) (50 * (positionScale - 1) / (positionScale < 1 ? .5f : 2) + 50);
      zoomSb.setProgress(val);
      zoomSb.setOnSeekBarChangeListener(new BlurSeekBarListener(this));

      CheckBox centerCrop = (CheckBox) secondaryView.findViewById(R.id.center_crop);
      // Every toggle records a background snapshot before the fit mode changes.
      centerCrop.setOnCheckedChangeListener((buttonView, isChecked) -> {
         pushUndoSnapshot();
         glView.setFitMode(isChecked);
      });
      ColorPickerAdapter colorAdapter = new ColorPickerAdapter(R.array.backgrounds, R.layout.color_item);
      GradientAdapter gradientsAdapter = new GradientAdapter(R.layout.single_gradient_flexible, 180, true);

      secondaryView.findViewById(R.id.btn_eyedropper).setOnClickListener(v1 -> {
         // Captures the current frame as a bitmap, clears any other overlays and shows a color
         // picker over the bitmap.
         glView.captureBitmap(false, bitmap -> {
            OverlayParentView overlayParent = (OverlayParentView) editorActivity.findView(R.id.view_overlays_parent);
            overlayParent.removeAllViews();
            TargetOverlay bubble = new TargetOverlay(App.appContext);

            // The picker callback can fire many times in one session; this flag lets only the
            // first pick push an undo snapshot.
            ValueHolder<Boolean> imageChanged = new ValueHolder<>(false);
            bubble.show(bitmap, (color1, isDefaultColor) -> {
               if (!imageChanged.value) {
                  imageChanged.value = true;
                  pushUndoSnapshot();
               }
               // A non-default color is always applied; the default color is applied only when the
               // current layer is a ContextRenderer.
               if (glView.renderer.currentLayer instanceof ContextRenderer || !isDefaultColor) {
                  glView.applyColorBackground(color1, !isDefaultColor);
               }
            });
            overlayParent.addAnimatedView(bubble.overlayView, false);
         });
      });
      RecyclerView colorsList = (RecyclerView) secondaryView.findViewById(R.id.colors_list);
      colorsList.setItemAnimator(null);
      // Picking a swatch records a snapshot and applies payload[0] as an int color. It then clears
      // the gradient selection, so only one list shows a choice, and offers the apply-to-all
      // button beside tab 1.
      colorAdapter.listener = (position, item, payload) -> {
         pushUndoSnapshot();
         int color = (int) payload[0];
         glView.applyColorBackground(color, true);
         EditorUtils.scrollToItem(colorsList, position);
         gradientsAdapter.clearSelection();
         showApplyAllButton(1);
      };
      colorsList.setAdapter(colorAdapter);
      colorsList.setLayoutManager(new SpeedScrollLinearLayoutManager(colorsList.getContext(),
              LinearLayoutManager.HORIZONTAL, false));

      RecyclerView gradientsList = (RecyclerView) secondaryView.findViewById(R.id.gradients_list);
      gradientsList.setItemAnimator(null);
      gradientsAdapter.listener = (position, item, payload) -> {
         pushUndoSnapshot();
         Gradient grad = (Gradient) payload[0];
         // The gradient is passed as start:end:angle text; Locale.US keeps the numbers in ASCII
         // digits whatever the device locale.
         glView.setGradient(String.format(Locale.US, "%d:%d:%d", grad.startColor, grad.endColor, grad.angle));
         EditorUtils.scrollToItem(gradientsList, position);
         colorAdapter.clearSelection();
      };
      gradientsList.setAdapter(gradientsAdapter);
      gradientsList.setLayoutManager(new SpeedScrollLinearLayoutManager(gradientsList.getContext(),
              LinearLayoutManager.HORIZONTAL, false));

      //set view callback to glview
      glView.setBackgroundChangeListener(new BackgroundChangeListener(this, centerCrop));
      // If the view shows a background while the media has none, or the reverse, the mismatch is
      // logged as a non-fatal report and the media is applied to the view again at its index in
      // the project.
      if (!viewMatchesData(firstMedia)) {
         FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Background Tool: !doesViewMatchWithData. Gl view:" +
                 glView.hasBackground()));
         //re-apply the media data to the gl view
         MediaUtils.applyMediaToView(firstMedia, mediaState.project.medias().indexOf(firstMedia), glView, true, true);
      }
   }

   /**
    * The guard keeps the four stepper buttons from being bound a second time if setSecondaryView
    * runs again on this instance.
    */
   private void bindVerticalButtons(View customRatioView) {
      if (listenersBound) {
         return;
      }
      listenersBound = true;
      customRatioView.findViewById(R.id.width_up).setOnClickListener(butonClickListener);
      customRatioView.findViewById(R.id.width_down).setOnClickListener(butonClickListener);
      customRatioView.findViewById(R.id.height_up).setOnClickListener(butonClickListener);
      customRatioView.findViewById(R.id.height_down).setOnClickListener(butonClickListener);
   }

   /**
    * Steps the custom canvas size by one, and any tap first selects the custom box. Down taps are
    * ignored at 1, so neither side drops below 1. Each accepted tap updates the texts and applies
    * the new ratio: 4x5 with width up becomes 5x5, ratio 1.0. Unknown ids return without applying
    * anything.
    */
   public View.OnClickListener butonClickListener = v -> {
      if (projectData.getCurrentMedia() == null) {
         return;
      }
      if (!customRatioView.isSelected()) {
         selectRatioView(customRatioView);
      }
      if (v.getId() == R.id.width_up) {
         canvasSize.w++;
      } else if (v.getId() == R.id.width_down) {
         if (canvasSize.w < 2) {
            return;
         }
         canvasSize.w--;
         refreshRatioTexts();
         applyRatio(canvasSize.ratio());
         return;
      } else if (v.getId() == R.id.height_up) {
         canvasSize.h++;
      } else if (v.getId() == R.id.height_down) {
         if (canvasSize.h < 2) {
            return;
         }
         canvasSize.h--;
      } else {
         return;
      }
      refreshRatioTexts();
      applyRatio(canvasSize.ratio());
   };

   public final void refreshRatioTexts() {
      widthRatioText.setText(String.valueOf(canvasSize.w));
      heightRatioText.setText(String.valueOf(canvasSize.h));
   }

   /**
    * Moves the highlight to v; passing null leaves no ratio view selected.
    */
   public final void selectRatioView(View v) {
      if (selectedView != null) {
         selectedView.setSelected(false);
      }
      if (v != null) {
         v.setSelected(true);
      }
      selectedView = v;
   }

   /**
    * Sets the canvas ratio on the view. If the renderer has no layer yet, a solid color background
    * is created instead of updating the renderer. When a change listener is set, the pushed group
    * holds the RatioCommand, plus a BackgroundCommand if a background was created and media
    * exists. Without a listener nothing is recorded and the created background is not stored on
    * the media.
    */
   public final void applyRatio(float val) {
      VideoBaseGlSurfaceView gv = glView;
      gv.setRatio(val);
      VideoBackground background = null;
      if (gv.renderer.currentLayer == null) {
         //no background layer yet: create a solid color background
         background = gv.createColorBackground(Color.parseColor("#2A282B"));
      } else {
         gv.renderer.setAspectRatio(val);
         gv.updateClipBounds();
         gv.requestRender();
      }
      VideoBaseGlSurfaceView.BackgroundChangeListener listener = gv.backgroundListener;
      if (listener != null) {
         BackgroundChangeListener backgroundListener = (BackgroundChangeListener) listener;
         // The center-crop box is usable only while the view has a background.
         backgroundListener.checkBox.setEnabled(backgroundListener.editor.glView.hasBackground());
         MediaData media = backgroundListener.editor.projectData.getCurrentMedia();
         CommandGroup commandGroup = new CommandGroup();
         RatioCommand ratioCommand = new RatioCommand(backgroundListener.editor.mediaState.project, val);
         // The list is created here if the empty CommandGroup has none, before each add.
         if (commandGroup.commands == null) {
            commandGroup.commands = new Stack<>();
         }
         commandGroup.commands.add(ratioCommand);
         if (media != null && background != null) {
            BackgroundCommand backgroundCommand = new BackgroundCommand(media);
            if (commandGroup.commands == null) {
               commandGroup.commands = new Stack<>();
            }
            commandGroup.commands.add(backgroundCommand);
            media.setBackground(background);
         }
         // Undo entries go to the stack of the editor that the listener refers to.
         backgroundListener.editor.undoStack.push(commandGroup);
      }
   }

   /**
    * RadioGroup reports -1 when the check is cleared, which is ignored. The mode is sent only
    * while a thumbnail is selected, and any id other than mirror or repeat maps to clamp.
    */
   public void onModeChecked(RadioGroup group, final int checkedId) {
      if (checkedId == -1) {
         return;
      }
      if (!TextUtils.isEmpty(thumbs.getSelectedItem())) {
         String mode;
         if (checkedId == R.id.p_mirror) {
            mode = THUMB_MIRROR;
         } else if (checkedId == R.id.p_repeat) {
            mode = THUMB_REPEAT;
         } else {
            mode = "clamp";
         }
         glView.setImageBGMode(mode);
      }
   }

   public void onSelfClick(View v) {
      resetBackgroundTransform(BackgroundT.SELF);
   }

   public void onImageClick(View v) {
      resetBackgroundTransform(BackgroundT.IMAGE_BITMAP);
   }

   /**
    * Resets the background transform to identity only when the media's background matches the
    * given type and its transform is not already identity, so a tap that would change nothing
    * leaves no undo entry. The matrix is reset in place on the renderer's layer, and then the
    * layer rebuilds its matrix and the view redraws.
    */
   public final void resetBackgroundTransform(BackgroundT backgroundT) {
      MediaData media = projectData.getCurrentMedia();
      if (media.doesBackgroundTypeMatch(backgroundT) &&
              !Arrays.equals(GlUtil.IDENTITY_MATRIX, media.rootBackground().getTransform())) {
         pushUndoSnapshot();
         BaseRenderer renderer = glView.renderer.currentLayer;
         if (renderer instanceof BackgroundRenderer) {
            BackgroundLayer backgroundLayer = ((BackgroundRenderer) renderer).layer;
            if (backgroundLayer != null) {
               Matrix.setIdentityM(backgroundLayer.background.getTransform(), 0);
               backgroundLayer.updateMatrix();
            }
            glView.requestRender();
         }
      }
   }

   /**
    * Ends the session. The edit and scale modes are turned off and the listener is detached first,
    * so no later view change reaches this tool.
    */
   @Override
   public void refresh() {
      glView.setBackgroundEditMode(false);
      glView.setBackgroundScaleMode(false);
      glView.setBackgroundChangeListener(null);
      if (!undoStack.isEmpty()) {
         // The stepper dimensions are saved only when the project ratio still exactly equals their
         // ratio, that is, when the custom size is the one in effect.
         if (mediaState.getRatio() == canvasSize.ratio()) {
            //on exit, store current resolution when aspect ratio is not changed
            mediaState.project.storeWH(canvasSize.w, canvasSize.h);
         }
         // With more than one clip, each media touched by a BackgroundCommand, either directly or
         // one level inside a CommandGroup, has its transition released on the view; deeper
         // nesting is not searched.
         if (projectData.getItemCount() != 1) {
            for (EditAction editAction : undoStack) {
               if (editAction instanceof BackgroundCommand) {
                  glView.releaseTransitionFor(((BackgroundCommand) editAction).media);
               } else if (editAction instanceof CommandGroup) {
                  Stack<EditAction> commands = ((CommandGroup) editAction).commands;
                  if (commands != null && !commands.isEmpty()) {
                     for (EditAction actionInternal : commands) {
                        if (actionInternal instanceof BackgroundCommand) {
                           glView.releaseTransitionFor(((BackgroundCommand) actionInternal).media);
                        }
                     }
                  }
               }
            }
         }
         MediaClipHolder clipHolder = (MediaClipHolder) host;
         // The whole session is pushed onto the editor history as one CommandGroup, and then the
         // change is announced and the tool closes.
         clipHolder.clipSource.editorController.history.push(new CommandGroup(undoStack));
         clipHolder.clipSource.editorController.notifyChange(clipHolder.media, EditorTool.BACKGROUND);
         EditorToolsPanel.onToolFinished(clipHolder.clipSource, EditorTool.BACKGROUND);
      } else {
         EditorToolsPanel.onToolFinished(((MediaClipHolder) host).clipSource, EditorTool.BACKGROUND);
      }
   }

   /**
    * Shows only the child whose id equals id and hides the rest with GONE, so the hidden children
    * take no layout space.
    */
   public static void showOnlyChild(final BackgroundTool target, final ViewGroup container, int id) {
      for (int i = 0; i < container.getChildCount(); i++) {
         container.getChildAt(i).setVisibility(container.getChildAt(i).getId() == id ? View.VISIBLE : View.GONE);
      }
   }

   /**
    * Holds the thumbnail ImageView of one background list row.
    */
   public static class ThumbViewHolder extends RecyclerView.ViewHolder {

      public ImageView thumb;

      public ThumbViewHolder(View v) {
         super(v);
         thumb = (ImageView) v.findViewById(R.id.v_thumb);
      }
   }

   /**
    * Declares no methods; refresh and setSecondaryView cast the host to MediaClipHolder, so the
    * host passed in must be one.
    */
   public interface ToolHost {
   }

   /**
    * Pushes a BackgroundCommand for the current media ahead of a change; does nothing when there
    * is no current media.
    */
   public void pushUndoSnapshot() {
      MediaData current = projectData.getCurrentMedia();
      if (current != null) {
         undoStack.add(new BackgroundCommand(current));
      }
   }

   /**
    * Seek bar handler for blur. The first progress event of a drag records a snapshot and picks
    * the working background: a copy of the media's background when its type matches
    * backgroundType, or else a new one from createBackground. Later events only change its blur.
    * On release the background is applied with true and the field is cleared, so the next drag
    * starts with a new snapshot.
    */
   public abstract class BlurAdjuster implements EditorSeekBar.ProgressListener {
      public BackgroundT backgroundType;
      public EditorSeekBar seekBar;
      public VideoBackground appliedBackground;
      public OverlayParentView overlayParent;
      public OverlayParentView.OverlayHandle bubbleHandle;

      public abstract VideoBackground createBackground();

      public BlurAdjuster(BackgroundT backgroundT, EditorSeekBar progressBar) {
         this.backgroundType = backgroundT;
         this.seekBar = progressBar;
      }

      @Override
      public void onProgressChanged(int seekBar, int val) {
         if (appliedBackground == null) {
            //save first applied background before all modifications
            pushUndoSnapshot();
            MediaData mediaData = projectData.getCurrentMedia();
            if (mediaData.doesBackgroundTypeMatch(backgroundType)) {
               //start from a copy of the current background
               appliedBackground = new VideoBackground(mediaData.rootBackground());
            } else {
               appliedBackground = createBackground();
            }
         }
         // While dragging, the background is applied with false; onTouchReleased applies the same
         // object with true.
         appliedBackground.setBlur(val);
         glView.applyBackground(appliedBackground, false);
      }

      @Override
      public void onTouchReleased() {
         if (appliedBackground != null) {
            glView.applyBackground(appliedBackground, true);
            appliedBackground = null;
         }
         // The bubble is animated out and dropped, so the next showPercentBubble creates a new
         // one.
         if (bubbleHandle != null) {
            ((OverlayLabel) bubbleHandle).animateOut();
            bubbleHandle = null;
         }
      }

      /**
       * Shows the value above the thumb; the overlay parent is looked up once, and the bubble is
       * created once per drag.
       */
      public void showPercentBubble(int val) {
         if (overlayParent == null) {
            overlayParent = (OverlayParentView) editorActivity.findView(R.id.view_overlays_parent);
         }
         if (bubbleHandle == null) {//not yet created
            bubbleHandle = overlayParent.addFloatingView(seekBar);
         }
         String text = String.format(Locale.US, "%d", val);
         // Expects val in 0..100. Multiplying before dividing keeps integer precision: width 400,
         // thumb 40 and val 50 give an offset of 180 and an anchor of left + 200, the center of
         // the thumb.
         int thumbOffset = (seekBar.getWidth() - seekBar.getThumbSize()) * val / 100;
         int anchorX = seekBar.getLeft() + thumbOffset + seekBar.getThumbSize() / 2;
         ((OverlayLabel) bubbleHandle).setLabelText(text, anchorX);
      }
   }

   /**
    * With more than one clip, places an apply-to-all button beside tab newTabIndex; tapping it
    * copies the current clip's background to every other clip.
    */
   public final void showApplyAllButton(final int newTabIndex) {
      //show apply to all button after new background operation
      if (projectData.getItemCount() > 1) {
         final Runnable applyRunnable = () -> {
            MediaData noChangeMedia = projectData.getCurrentMedia();

            // Every other clip gets a BackgroundCommand in one group, so the copy is recorded as a
            // single entry. The group is pushed even when the current clip has no background, and
            // in that case nothing is copied.
            Stack<EditAction> chain = new Stack<>();
            for (MediaData mediaData : projectData.getMediaList()) {
               if (mediaData != noChangeMedia) {
                  //storeUndo
                  chain.push(new BackgroundCommand(mediaData));
               }
            }
            undoStack.add(new CommandGroup(chain));
            List<MediaData> all = projectData.getMediaList();
            VideoBackground background = noChangeMedia.rootBackground();
            if (background != null) {
               for (MediaData data : all) {
                  if (data != noChangeMedia) {
                     // Each clip receives its own VideoBackground built from the current one.
                     data.setBackground(new VideoBackground(background));
                  }
               }
            }
            Context ctx = App.appContext;
            Toast.makeText(ctx, ctx.getString(R.string.button_apply, projectData.getItemCount()), Toast.LENGTH_SHORT).show();
         };
         TabLayout bgTabs = (TabLayout) secondaryView.findViewById(R.id.background_tab);
         ViewGroup parent = (ViewGroup) bgTabs.getParent();
         View existingBtn = parent.findViewById(R.id.apply_all);
         // The button is rebuilt only if it is missing or its tag names another tab; a button
         // already placed at this tab is kept.
         if (existingBtn == null || !String.valueOf(newTabIndex).equals(existingBtn.getTag())) {
            parent.removeView(existingBtn);//in case View exists, but with wrong location
            TabLayout.Tab newTab = bgTabs.getTabAt(newTabIndex);
            if (newTab != null) {
               int btnSize = StorageUtils.dpToPx(App.appContext, 32f);
               View icon = newTab.view;
               int[] btnLocation = new int[2];
               // The tab's window position minus the parent's gives the tab's offset inside the
               // parent: a tab at (300, 1200) and a parent at (0, 1100) give (300, 100).
               icon.getLocationInWindow(btnLocation);
               int tabInitTop = btnLocation[1];
               int tabInitLeft = btnLocation[0];
               parent.getLocationInWindow(btnLocation);
               btnLocation[1] = tabInitTop - btnLocation[1];
               btnLocation[0] = tabInitLeft - btnLocation[0];
               ImageView applyBtn = (ImageView) LayoutInflater.from(secondaryView.getContext()).inflate(R.layout.img_button,
                       parent, false);
               applyBtn.setBackgroundResource(R.drawable.recty_background);
               ViewCompat.setBackgroundTintList(applyBtn, ColorStateList.valueOf(0xFF444444));
               applyBtn.setId(R.id.apply_all);
               applyBtn.setImageResource(R.drawable.ic_check_all);
               applyBtn.setTag(String.valueOf(newTabIndex));
               FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(btnSize, btnSize);
               lp.gravity = Gravity.LEFT;
               // Centers the 32dp button vertically on the tab and places it at the tab's right
               // edge, overlapping the tab by half its width, or for tab 3 by its width less 6dp.
               lp.topMargin = (newTab.view.getHeight() - btnSize) / 2 + btnLocation[1];
               lp.leftMargin = newTab.view.getWidth() + btnLocation[0]
                       - (newTabIndex == 3 ? btnSize - StorageUtils.dpToPx(App.appContext, 6f) : btnSize / 2);
               applyBtn.setLayoutParams(lp);
               parent.addView(applyBtn);
               applyBtn.setOnClickListener(new RemoveViewOnClick(parent, applyBtn, applyRunnable));
            }
         }

      }
   }

   /**
    * Enables the blur bar and mode group only when an item is selected, meaning index 0 or more,
    * and syncs the checked mode with the stored background; a null or unknown mode shows clamp.
    */
   public void updateControls(EditorSeekBar seekBar, MyRadioGroup modeGroup, int selectedIndex) {
      if (selectedIndex >= 0) {
         seekBar.setEnabled(true);
         modeGroup.setEnabled(true);
         MediaData data = projectData.getCurrentMedia();
         VideoBackground bg = data.rootBackground();
         if (bg != null) {
            String mode = bg.getMode();
            int resId = R.id.p_clamp;
            if (THUMB_MIRROR.equals(mode)) {
               resId = R.id.p_mirror;
            } else if (THUMB_REPEAT.equals(mode)) {
               resId = R.id.p_repeat;
            }
            // The listener is detached while checking, so the sync does not trigger a mode change,
            // and is then restored from the group's stored listener.
            modeGroup.setOnCheckedChangeListener(null);
            modeGroup.check(resId);
            modeGroup.updateSelectedStates(resId);
            modeGroup.setOnCheckedChangeListener(modeGroup.checkedListener);
         }
      } else {
         seekBar.setEnabled(false);
         modeGroup.setEnabled(false);
      }
   }

   /**
    * Compares only whether each side has a background, not what the background contains.
    */
   public final boolean viewMatchesData(MediaData mediaData) {
      VideoBackground vbg = mediaData.rootBackground();
      return glView.hasBackground() == (vbg != null);
   }
}
