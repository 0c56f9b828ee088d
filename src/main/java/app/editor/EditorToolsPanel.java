/*
 * Connects the editor's tool buttons to handlers that open a tool panel or apply an edit directly,
 * and keeps the open panel in activeTool. Most handlers return at once while activeTool is
 * non-null, so only one tool opens at a time. A tool is shut through closeTool or onToolFinished,
 * which tell the ItemSelectionListener and clear activeTool. When a tool finishes with an edit,
 * the undo action is pushed onto editorController.history, then the change is applied, then
 * notifyChange is called. mediaController and toolHost are not set by the constructor, so they
 * must be assigned before any handler runs.
 */
package app.editor;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.Effects;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.App;
import com.velvavo.transcoder.CropAreaView;
import com.velvavo.transcoder.CropParams;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.R;

import app.background.render.PreviewRenderer;
import app.edit.AudioCommand;
import app.edit.CommandGroup;
import app.edit.CropCommand;
import app.edit.EditAction;
import app.edit.EffectsCommand;
import app.edit.FlipAction;
import app.edit.MediaListAction;
import app.edit.MediaUtils;
import app.edit.ProjectEditor;
import app.edit.TrimCommand;
import app.editor.background.BackgroundTool;
import app.editor.background.CropPanel;
import app.editor.background.PanelHost;
import app.editor.background.TrimPanel;
import app.editor.background.TrimPlayerListener;
import app.editor.overlay.EditorHost;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class EditorToolsPanel
    implements View.OnClickListener
{
  /**
   * Project model and undo history; every finished edit goes through its history and notifyChange.
   */
  public final ProjectEditor editorController;
  public PanelHost editorActivity;
  public PlaylistController mediaController;
  public EditorHost toolHost;
  public TimingConfig overlayHost;
  /**
   * Tool that is open now, or null. The handlers that check it refuse to open a second tool while
   * it is set; closeTool and onToolFinished reset it.
   */
  public EffectRefreshListener activeTool;
  /**
   * Created on first use by ensureTextTool and reused for every later text session.
   */
  public TextOverlayPanel textTool;
  public final View videoToolsPanel;
  public ItemSelectionListener toolManager;
  public final View cropButton;
  
  public final View trimButton;
  public final View textButton;
  public final View stickerButton;
  
  /**
   * Looks up the button views through the host and attaches a listener to each. The trim button's
   * visibility is decided once, here, from the first media item.
   */
  public EditorToolsPanel(PanelHost panelHost, ItemSelectionListener toolListener, ProjectEditor editController, TimingConfig overlayHost)
  {
    editorActivity = panelHost;
    editorController = editController;
    toolManager = toolListener;
    EditorActivity.EditorPanelHost activity = (EditorActivity.EditorPanelHost) panelHost;
    videoToolsPanel = activity.findView(R.id.video_tools_panel);
    cropButton = activity.findView(R.id.action_crop);
    stickerButton = activity.findView(R.id.action_add_sticker);
    textButton = activity.findView(R.id.action_add_text);
    trimButton = activity.findView(R.id.action_trim);
    this.overlayHost = overlayHost;
    
    activity.findView(R.id.action_split).setOnClickListener(view -> {
      MediaData currentMedia = mediaController.getCurrentMedia();
      int index = mediaController.getMediaList().indexOf(currentMedia);
      long position = mediaController.player.getCurrentPosition();
      // Splits only when the playhead is more than 200 ms from both ends of the item. For a 5000
      // ms clip, a split at 150 ms or at 4900 ms does nothing, and a split at 2000 ms goes ahead.
      if (position > 200L && currentMedia.getDuration() - position > 200L)
      {
        // Built from the media list before the two parts replace the item; it is pushed to history
        // only if the split goes ahead.
        MediaListAction action = new MediaListAction(mediaController.getMediaList());
        TrimParams trim = currentMedia.getTrim();
        boolean image = currentMedia.isImage();
        boolean added;
        // A video item without a trim cannot be split by offset, so the event is logged and
        // nothing changes.
        if (trim == null && !image)
        {
          Analytics.logEvent("trim_null");
          added = false;
        } else
        {
          // The first part ends at the playhead, the second part starts there
          MediaData firstPart = currentMedia.cloneA();
          if (!image)
          {
            // Positions are relative to the trim start. With trim 1000..6000 and playhead 2000,
            // the first part gets 1000..3000 and the second part gets 3000..6000.
            long start = trim.start;
            firstPart.addTrim(new TrimParams(start, start + position));
          } else
          {
            // An image has no trim, so its total duration is divided instead: 5000 ms split at
            // 2000 gives 2000 and 3000.
            firstPart.setTotalDuration(position);
          }
          MediaData secondPart = currentMedia.cloneA();
          if (!image)
          {
            secondPart.addTrim(new TrimParams(trim.start + position, trim.end));
          } else
          {
            secondPart.setTotalDuration(currentMedia.getTotalDuration() - position);
          }
          int mediaIndex = mediaController.getMediaList().indexOf(currentMedia);
          List<MediaData> parts = Arrays.asList(new MediaData[]{firstPart, secondPart});
          MediaUtils.ensureBackgrounds(parts);
          mediaController.project.replaceMediasAt(mediaIndex, parts);
          added = true;
        }
        if (added)
        {
          editorController.history.push(action);
          editorController.notifyChange(currentMedia, EditorTool.DURATION);
          // Moves the playhead to the start of the second part, which now sits at index + 1.
          mediaController.seekToItem(index + 1, 0L);
        }
      }
    });
    
    cropButton.setOnClickListener(view -> {
      if (activeTool != null)
      {return;}
      MediaData currentMedia = mediaController.getCurrentMedia();
      if (currentMedia != null)
      {
        Analytics.logEventWithItemName("tool_open", "crop");
        
        // The same 0.92 zoom is handed to CropPanel, so the renderer and the panel agree on the
        // scale of the preview.
        PreviewRenderer.defaultZoom = 0.92F;
        
        CropPanel cropTool = new CropPanel(editorActivity, mediaController, 0.92F, currentMedia);
        activeTool = cropTool;
        toolManager.onItemChangedIn(EditorTool.CROP, cropTool);
        CropParams crop = cropTool.media.getCrop();
        cropTool.cropView = new CropAreaView(cropTool.glView.getContext());
        cropTool.cropView.setFrameVisibility(true);
        cropTool.cropView.setDimVisibility(true);
        cropTool.cropView.setGridType(CropAreaView.GridType.MAJOR, false);
        // The side padding of the crop view becomes the offset between the crop view's coordinates
        // and the video rectangle.
        cropTool.offset = (int) cropTool.cropView.getSidePadding();
        RectF videoPixelRect = cropTool.glView.getVideoPixelRect();
        cropTool.insetRect(videoPixelRect);
        // The crop area exceeds the video by the side padding on every edge
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            Math.round(videoPixelRect.width() + cropTool.offset * 2),
            Math.round(videoPixelRect.height() + cropTool.offset * 2));
        params.gravity = Gravity.CENTER;
        cropTool.videoFrameLayout.addView(cropTool.cropView, params);
        // Converts a saved crop from texture fractions into crop-view pixels, flipping Y so the
        // origin is at the bottom. Take a 1000x500 video, offset 20, trX 0.1, trY 0.2, scaleX 0.5
        // and scaleY 0.6: left is 120, bottom is 420, and the rect is (120, 120, 620, 420).
        if (crop != null && crop.cropRect != null)
        {
          cropTool.pendingAspectRatio = crop.lockedAspectRatio;
          cropTool.cropView.setLockedAspectRatio(cropTool.pendingAspectRatio);
          float bottom = videoPixelRect.height() - videoPixelRect.height() * crop.textureTrY + cropTool.offset;
          float left = videoPixelRect.width() * crop.textureTrX + cropTool.offset;
          float width = videoPixelRect.width() * crop.pictureScaleX;
          float height = videoPixelRect.height() * crop.pictureScaleY;
          RectF actualRect = new RectF(left, bottom - height, width + left, bottom);
          // A zero scale gives an empty rect; in that case the stored cropRect is used instead.
          cropTool.cropView.setActualRect(actualRect.isEmpty() ? crop.cropRect : actualRect);
        } else
        {
          cropTool.pendingAspectRatio = 0.0F;
          // With no saved crop, the crop view is seeded with the video's aspect ratio, for example
          // 1000/500 = 2.0, and no aspect ratio is locked.
          cropTool.cropView.setActualRect(videoPixelRect.width() * 1.0F / videoPixelRect.height());
        }
        if (cropTool.secondaryView != null)
        {
          cropTool.scrollToSelected();
        }
        // A non-null result records a CropCommand for undo before the crop is applied. A null
        // result removes the crop and adds no history entry. The tool closes in both cases.
        cropTool.cropListener = cropParams -> {
          if (cropParams != null)
          {
            editorController.history.push(new CropCommand(currentMedia));
            editorController.addCrop(currentMedia, cropParams);
          } else
          {
            editorController.addCrop(currentMedia, null);
          }
          closeTool(EditorTool.CROP);
        };
      } else
      {
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Current Media is null: crop"));
      }
    });
    // Hides the trim button for image projects; no click listener is attached in that case.
    if (editorController.getFirstMedia() != null && editorController.getFirstMedia().isImage())
    {
      trimButton.setVisibility(View.GONE);
    } else
    {
      trimButton.setOnClickListener(view -> {
        if (activeTool != null)
        {return;}
        if (isPlayerLoading())
        {return;}
        Analytics.logEventWithItemName("tool_open", "trim");
        TrimPanel trimTool = new TrimPanel(mediaController, activity);
        activeTool = trimTool;
        MediaData media = mediaController.getCurrentMedia();
        toolListener.onItemChangedIn(EditorTool.TRIM, trimTool);
        trimTool.media = media;
        // Labeled block: when the host has no player, break setup skips the done and cancel wiring
        // and the player listener registration.
        setup:
        {
          if (trimTool.secondaryView != null)
          {
            trimTool.player = trimTool.host.player;
            if (trimTool.player == null)
            {break setup;}
            // When player.getDuration() is positive, the saved trim is applied now. Otherwise it is handed
            // to a TrimPlayerListener registered on the player.
            if (trimTool.player.getDuration() > 0L)
            {
              trimTool.setupTrimUi(media.getTrim());
            } else
            {
              trimTool.player.addListener(new TrimPlayerListener(trimTool, media));
            }
          }
          if (trimTool.primaryView != null)
          {
            trimTool.primaryView.findViewById(R.id.btn_done).setOnClickListener(trimTool::onConfirmClick);
            trimTool.primaryView.findViewById(R.id.btn_up).setOnClickListener(trimTool::onCancelClick);
          }
          trimTool.player.addListener(trimTool.playerListener);
        }
        // Same pattern as crop: undo is recorded only when trim parameters are returned, and null
        // clears the trim.
        trimTool.listener = trimParams -> {
          if (trimParams != null)
          {
            editorController.history.push(new TrimCommand(media));
            editorController.addTrim(media, trimParams);
          }
          else
          {
            editorController.addTrim(media, null);
          }
          closeTool(EditorTool.TRIM);
        };
      });
    }
    textButton.setOnClickListener(view -> {
      if (activeTool != null)
      {return;}
      if (isPlayerLoading())
      {return;}
      // The checks run in this order: loading state, media with positive duration, then a prepared
      // view area. Each failure leaves activeTool unset.
      if (hasNoMedia())
      {return;}
      if (!isPlayerReady())
      {return;}
      Analytics.logEventWithItemName("tool_open", "addText");
      // The text panel is reused across sessions, and its close callback is closeTool(ADD_TEXT).
      ensureTextTool();
      toolListener.onItemChangedIn(EditorTool.ADD_TEXT, textTool);
      ((app.editor.ProjectEditor) toolHost).stateHolder.initPanels();
      textTool.updateOverlayView(false);
      activeTool = textTool;
    });
    stickerButton.setOnClickListener(view -> {
      if (activeTool != null)
      {return;}
      if (hasNoMedia())
      {return;}
      if (isPlayerLoading())
      {return;}
      Analytics.logEventWithItemName("tool_open", "addSticker");
      // The sticker picker is a fragment placed over android.R.id.content through a fragment
      // transaction. Unlike the other tools, it is not announced through onItemChangedIn here.
      StickerPickerFragment pickerTool = new StickerPickerFragment();
      pickerTool.stickerListener = new ClipSourcePair(this, toolListener);
      activeTool = pickerTool;
    
      FragmentManager fragmentManager = ((app.editor.ProjectEditor) toolHost).activity.getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(android.R.id.content, pickerTool);
      transaction.commit();
    });
    activity.findView(R.id.action_background).setOnClickListener(view -> {
      if (activeTool != null)
      {return;}
      MediaData currentMedia = mediaController.getCurrentMedia();
      if (currentMedia == null)
      {
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Current Media is null: background"));
        return;
      }
      Analytics.logEventWithItemName("tool_open", "background");
      // MediaClipHolder receives this panel and the media selected when the button was pressed.
      BackgroundTool backgroundTool = new BackgroundTool(editorActivity, mediaController, editorController, new MediaClipHolder(this, currentMedia));
      activeTool = backgroundTool;
      toolListener.onItemChangedIn(EditorTool.BACKGROUND, backgroundTool);
    });
    // The remaining buttons share onClick, which tells them apart by view id.
    activity.findView(R.id.action_adjust).setOnClickListener(this);
    activity.findView(R.id.action_music).setOnClickListener(this);
    activity.findView(R.id.action_add_photo).setOnClickListener(this);
    activity.findView(R.id.action_filter).setOnClickListener(this);
    activity.findView(R.id.action_replace).setOnClickListener(this);
    activity.findView(R.id.action_flip).setOnClickListener(this);
  }
  
  /**
   * Same effect as closeTool; anonymous callbacks call it with the panel passed in explicitly.
   */
  public static void onToolFinished(EditorToolsPanel panel, EditorTool editorTool)
  {
    panel.toolManager.onItemChanged(editorTool);
    panel.activeTool = null;
  }
  
  public final void ensureTextTool()
  {
    if (textTool == null)
    {
      textTool = new TextOverlayPanel(toolHost, () -> closeTool(EditorTool.ADD_TEXT));
    }
  }
  
  /**
   * Opens the transition tool for the media at index in the project list. Its callback pushes only
   * the top action of the returned stack, records the change against that media, and then closes
   * the tool.
   */
  public void openTransitionTool(int index)
  {
    if (activeTool != null)
    {return;}
    EditorActivity.EditorPanelHost activity = (EditorActivity.EditorPanelHost) editorActivity;
    
    MediaData media = editorController.project.medias().get(index);
    Analytics.logEventWithItemName("tool_open", "transitions");
    TransitionPanel transitionTool = new TransitionPanel(index, mediaController, (VideoBaseGlSurfaceView) activity.findView(R.id.video_v), editorActivity, new ClipVisitor()
    {
      @Override
      public void visit(Stack<EditAction> stack)
      {
        if (!stack.isEmpty())
        {
          editorController.history.push(stack.pop());
          editorController.notifyChange(media, EditorTool.TRANSITIONS);
        }
        onToolFinished(EditorToolsPanel.this, EditorTool.TRANSITIONS);
      }
    });
    activeTool = transitionTool;
    toolManager.onItemChangedIn(EditorTool.TRANSITIONS, transitionTool);
  }
  
  public final void closeTool(EditorTool item)
  {
    toolManager.onItemChanged(item);
    activeTool = null;
  }
  
  /**
   * True when there is no first media item or its total duration is zero or negative.
   */
  public final boolean hasNoMedia()
  {
    return editorController.getFirstMedia() == null || editorController.getFirstMedia().getTotalDuration() <= 0L;
  }
  
  /**
   * Treats a missing frameListView as still loading. It shows a short toast, so callers can return
   * without telling the user anything more.
   */
  public final boolean isPlayerLoading()
  {
    if ((((EditorActivity.EditorPanelHost)editorActivity).editor).frameListView == null)
    {
      Toast.makeText(App.application, R.string.gen_loading_please_wait, Toast.LENGTH_SHORT).show();
      return true;
    }
    return false;
  }
  
  /**
   * A missing view area counts as not ready. Before returning false, a Crashlytics report is sent
   * with whether the player has an error and the first media's size, for example "1920x1080".
   */
  public final boolean isPlayerReady()
  {
    boolean prepared = ((app.editor.ProjectEditor) toolHost).editorModel.cameraState.hasViewArea();
    if (!prepared)
    {
      SimpleExoPlayer player = mediaController.player;
      boolean playerError = player != null && player.getPlayerError() != null;
      String dimensions = editorController.getFirstMedia().getWidth() + "x" + editorController.getFirstMedia().getHeight();
      FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Bad dimensions, Player error:" + playerError + " D:" + dimensions));
      return false;
    }
    return true;
  }
  
  @Override
  public void onClick(View view)
  {
    if (activeTool != null)
    {return;}
    if (isPlayerLoading())
    {return;}
    final MediaData currentMedia = mediaController.getCurrentMedia();
    if (currentMedia == null)
    {
      // Any button that reaches this point with no current media is reported under the label
      // "tune".
      FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Current Media is null: tune"));
    } else
    if (view.getId() == R.id.action_adjust)
    {
      Analytics.logEventWithItemName("tool_open", "tune");
      // Tune collects every action from the session into one CommandGroup, so a single undo
      // reverts the whole session.
      TunePanel tuneTool = new TunePanel(editorActivity, new ClipVisitor()
      {
        @Override
        public void visit(Stack<EditAction> stack)
        {
          if (!stack.isEmpty())
          {
            editorController.history.push(new CommandGroup(stack));
            editorController.notifyChange(mediaController.getCurrentMedia(), EditorTool.TUNE);
          }
          onToolFinished(EditorToolsPanel.this, EditorTool.TUNE);
        }
      }, mediaController);
      toolManager.onItemChangedIn(EditorTool.TUNE, tuneTool);
      activeTool = tuneTool;
    } else
    if (view.getId() == R.id.action_music)
    {
      Analytics.logEventWithItemName("tool_open", "audio");
      currentMedia.isSilent();
      // cancel closes the tool and records nothing. accept expects an AudioCommand, pushes it, and
      // closes the tool without calling notifyChange.
      AudioTrackController audioTool = new AudioTrackController(editorController.getAudios(), mediaController, overlayHost, editorActivity, new Cancelable()
      {
        @Override
        public void cancel()
        {
          onToolFinished(EditorToolsPanel.this, EditorTool.MUSIC);
        }
        
        @Override
        public void accept(Object value)
        {
          AudioCommand audioCommand = (AudioCommand) value;
          editorController.history.push(audioCommand);
          onToolFinished(EditorToolsPanel.this, EditorTool.MUSIC);
        }
      });
      toolManager.onItemChangedIn(EditorTool.MUSIC, audioTool);
      activeTool = audioTool;
    } else
    if (view.getId() == R.id.action_add_photo)
    {
      StorageUtils.startPicker(((app.editor.ProjectEditor) toolHost).activity, 10, 100, "");
    } else
    if (view.getId() == R.id.action_filter)
    {
      Analytics.logEventWithItemName("tool_open", "filters");
      // The effects are captured when the button is pressed, so the EffectsCommand pushed on
      // accept holds the effects that were in place before the change.
      final Effects currentEffects = editorController.project.getEffects();
      EffectsPanel filterTool = new EffectsPanel(editorActivity, new Cancelable()
      {
        @Override
        public void cancel()
        {
          onToolFinished(EditorToolsPanel.this, EditorTool.FILTER);
        }
        
        @Override
        public void accept(Object value)
        {
          Effects effects = (Effects) value;
          editorController.history.push(new EffectsCommand(currentEffects));
          editorController.project.setEffects(effects);
          // Effects belong to the whole project and are set on the project, so no single media
          // item is passed.
          editorController.notifyChange(null, EditorTool.FILTER);
          onToolFinished(EditorToolsPanel.this, EditorTool.FILTER);
        }
      }, currentMedia, mediaController, editorController);
      toolManager.onItemChangedIn(EditorTool.FILTER, filterTool);
      activeTool = filterTool;
    } else
    if (view.getId() == R.id.action_replace)
    {
      // Image and video items use different picker calls; both pass the current index as a string.
      if (currentMedia.isImage())
      {
        StorageUtils.startPicker(((app.editor.ProjectEditor) toolHost).activity, 1, 103, String.valueOf(mediaController.getCurrentIndex()));
      } else
      {
        StorageUtils.startPickerWithLimit(((app.editor.ProjectEditor) toolHost).activity, 103, false, String.valueOf(mediaController.getCurrentIndex()), 1);
      }
    } else
    if (view.getId() == R.id.action_flip)
    {
      // The undo action is pushed before flipH is toggled on the media's crop.
      editorController.history.push(new FlipAction(currentMedia));
      boolean flipH = !currentMedia.getCrop().flipH;
      currentMedia.getCrop().flipH = flipH;
      editorController.notifyChange(currentMedia, EditorTool.FLIP);
    }
  }
}
