/*
 * Runs the crop step for one media item over the video shown in the GL view. For video items, the
 * constructor makes the player pause at the end of each item and registers this panel as a
 * listener. setSecondaryView wires the aspect-ratio buttons and the play controls, and
 * setPrimaryView wires the confirm and back buttons. Confirming turns the CropAreaView rectangle
 * into fractions of the zoom-inset video rectangle and reports them through cropListener; back
 * reports null instead. Both paths remove the crop view and detach the player listener, and while
 * cropView is null the aspect and confirm buttons do nothing.
 */
package app.editor.background;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.MediaData;
import com.velvavo.transcoder.CropAreaView;
import com.velvavo.transcoder.CropParams;
import com.velvavo.videoeditor.R;

import app.editor.StorageUtils;
import app.editor.EffectRefreshListener;
import app.editor.PlaylistController;

import java.util.List;

public class CropPanel extends ViewSlot implements EffectRefreshListener, com.google.android.exoplayer2.Player.EventListener {
    public CropAreaView cropView;
    public float zoom;
    public View selectedView;
    public MediaData media;
    public final VideoBaseGlSurfaceView glView;
    public final FrameLayout videoFrameLayout;
    public PlaylistController playerHolder;
    public PlayPauseController playerControls;
    public int offset;
    public float pendingAspectRatio = -1;
    public boolean wasPlaying;
    public CropListener cropListener;

    public interface CropListener {
        void onCrop(CropParams result);
    }

    public CropPanel(PanelHost panelHost, PlaylistController playerHolder, float zoom, MediaData media) {
        PanelHost host = panelHost;
        glView = (VideoBaseGlSurfaceView) host.findView(R.id.video_v);
        videoFrameLayout = (FrameLayout) host.findView(R.id.player_view_container);
        this.playerHolder = playerHolder;
        this.zoom = zoom;
        this.media = media;
        if(!media.isImage()) {
            playerHolder.player.setPauseAtEndOfMediaItems(true);
            playerHolder.player.addListener(this);
        }
        // State 4 is ExoPlayer's ended state.
        wasPlaying = playerHolder.player.getPlaybackState() == 4;
    }

    public final void insetRect(RectF rectF) {
        // shrink the rect by the zoom factor, keeping it centered
        float wInset = (rectF.width() - rectF.width() * zoom) / 2;
        float hInset = (rectF.height() - rectF.height() * zoom) / 2;
        rectF.inset(wInset, hInset);
    }

    @Override
    public void setSecondaryView(View view) {
        secondaryView = view;
        View.OnClickListener listener = clicked -> {
            // Tapping the already-selected button, or tapping while no crop view exists, is
            // ignored.
            if (selectedView == clicked || cropView == null) {
                return;
            }
            if (selectedView != null) {
                // unselect the previous
                selectedView.setSelected(false);
            }
            // Buttons carry their ratio as a numeric string tag; a button without a tag only
            // changes the highlight.
            Object tag = clicked.getTag();
            if (tag != null) {
                float lockAspect = Float.valueOf((String) tag);
                cropView.setLockedAspectRatio(lockAspect);
                // Only a positive ratio reshapes the current crop rect; any other value is still
                // set as the lock.
                if (lockAspect > 0) {
                    cropView.setActualRect(lockAspect);
                }
            }
            clicked.setSelected(true);
            selectedView = clicked;
        };
        view.findViewById(R.id._free).setOnClickListener(listener);
        view.findViewById(R.id._1x1).setOnClickListener(listener);
        view.findViewById(R.id._4x5).setOnClickListener(listener);
        view.findViewById(R.id._16x9).setOnClickListener(listener);
        view.findViewById(R.id._9x16).setOnClickListener(listener);
        view.findViewById(R.id._3x4).setOnClickListener(listener);
        view.findViewById(R.id._4x3).setOnClickListener(listener);
        view.findViewById(R.id._2x3).setOnClickListener(listener);
        view.findViewById(R.id._3x2).setOnClickListener(listener);
        // Image items have nothing to play, so the player controls are hidden but keep their
        // space.
        if(media.isImage()) {
            view.findViewById(R.id.editor_play).setVisibility(View.VISIBLE);
            view.findViewById(R.id.crop_player_controls).setVisibility(View.INVISIBLE);
        } else {
            playerControls = new PlayPauseController(view.findViewById(R.id.crop_player_controls), playerHolder, -1);
        }
        // A value of -1 means no ratio is waiting to be highlighted.
        if(pendingAspectRatio != -1) {
            scrollToSelected();
        }
    }

    @Override
    public void setPrimaryView(View view) {
        primaryView = view;
        view.findViewById(R.id.crop).setOnClickListener(v -> {
            if (cropView == null) {
                return;
            }
            // The crop fractions are measured against the video's pixel rect after the same zoom
            // inset.
            RectF videoRectF = glView.getVideoPixelRect();
            insetRect(videoRectF);
            String string = String.format("(%s %s %s %s) %s: %s: %s",
                    cropView.getCropLeft(),
                    cropView.getCropTop(), cropView.getCropRight(), cropView.getCropBottom(),
                    cropView.getCropCenterX(), cropView.getCropCenterY(), cropView.getAspectRatio());
            float width = videoRectF.width();
            float height = videoRectF.height();
            // left,top,w,h
            float w = cropView.getCropWidth()/width;
            float h = cropView.getCropHeight()/height;
            float l = (cropView.getCropLeft()-offset)/width;
            float t = (height-(cropView.getCropBottom()-offset))/height;
            // The bounds and lock ratio are copied first, because removeCropView sets cropView to
            // null.
            RectF bounds = new RectF();
            bounds.set(cropView.cropBounds);
            float lockAspectRatio = cropView.getLockAspectRatio();
            removeCropView();
            if(playerControls!=null)
                playerControls.release();
            if(cropListener != null) {
                // flipH is carried over from the media's existing crop, and it is false when the
                // media has none.
                cropListener.onCrop(new CropParams(w,h,l,t,bounds, lockAspectRatio, media.getCrop()!=null && media.getCrop().flipH));
            }
        });
        view.findViewById(R.id.btn_up).setOnClickListener(v -> {
            refresh();
        });
    }

    public void removeCropView() {
        videoFrameLayout.removeView(cropView);
        cropView = null;
        // This undoes the constructor's pause-at-end setting and listener for every item, image
        // items included.
        playerHolder.player.setPauseAtEndOfMediaItems(false);
        playerHolder.player.removeListener(this);
    }

    public final void scrollToSelected() {
        // The lookup tag is String.valueOf of the float, so a ratio of 1 is looked up as "1.0" and
        // button tags must use that form.
        View viewWithTag = secondaryView.findViewWithTag(String.valueOf(pendingAspectRatio));
        if(viewWithTag != null) {
            selectedView = viewWithTag;
            selectedView.setSelected(true);
            // scroll to the view
            int indexOfChild = ((ViewGroup) selectedView.getParent()).indexOfChild(selectedView);
            // Only the fifth or later buttons scroll, by 60dp per child index, so index 5 scrolls
            // 300dp; post delays the scroll until after layout.
            if(indexOfChild > 3) {
                int scrollX = StorageUtils.dpToPx(secondaryView.getContext(), 60.0F) * indexOfChild;
                secondaryView.post(() -> {
                    secondaryView.findViewById(R.id.crop_scroll_view).scrollTo(scrollX, 0);
                });
            }
        }
    }

    @Override
    public void refresh() {
        // Clearing the pending ratio and the selection lets the panel start fresh next time, and
        // onCrop(null) reports that no crop was made.
        removeCropView();
        pendingAspectRatio = -1;
        selectedView = null;
        if(playerControls!=null)
            playerControls.release();
        if(cropListener != null)
            cropListener.onCrop(null);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Reason 5 is ExoPlayer's end-of-media-item pause, which the pause-at-end setting
        // triggers; the next change after it seeks back to the start of this item.
        if (reason == 5) {
            wasPlaying = true;
        } else if (wasPlaying) {
            wasPlaying = false;
            // restart the video
            List<MediaData> list = playerHolder.getMediaList();
            // indexOf returns -1 when the media is no longer in the playlist, and then no seek is
            // done.
            int seek = list.indexOf(media);
            if (seek >= 0) {
                playerHolder.seekToItem(seek, 0);
            }
        }
    }
}
