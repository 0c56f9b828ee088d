/*
 * Previews a picked media item. onViewCreated reads the path, MIME type, duration and start/end
 * positions from the fragment arguments. For a video it plays the path through a VideoPlayer and
 * adds a range seek bar when the duration is positive; otherwise it loads the path as an image
 * into an ImageView. An empty path makes the activity's W().X() call at once, or defers it to
 * onAttach through finishOnAttach when there is no activity yet. onDestroyView takes the video
 * setup apart: range listeners first, then the view binding, then the player.
 */
package com.zhihu.matisse.internal.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.rangeview.RangeSeekBarView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import unnamed.CallbackDispatcher;
import unnamed.ClickDispatcher;
import unnamed.EntryMetadata;
import unnamed.ImageLoader;
import unnamed.Layouts;
import unnamed.MediaEntry;
import unnamed.MimeTypeUtils;
import unnamed.PreviewCallback;
import unnamed.RangeChangeListener;
import unnamed.RangeController;
import unnamed.TaskDispatcher;
import unnamed.VideoPlayer;
import unnamed.ViewIds;

public class VideoPreviewFragment extends Fragment {

  public VideoPlayer player;
  public PlayerView playerView;
  public RangeSeekBarView rangeSeekBar;
  public TextView startText;
  public TextView endText;
  public RangeController rangeController;
  /**
   * Selected range bounds, in the same units as the duration argument. They default to 0 and to
   * the duration.
   */
  public long startPosition;
  public long endPosition;
  public PreviewCallback pendingCallback;
  /**
   * Set only when the path is empty and no activity is attached yet, so that onAttach can make the
   * deferred call.
   */
  public boolean finishOnAttach;

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (finishOnAttach && getActivity() != null) {
      getActivity().W().X();
      // Cleared so that a later attach does not repeat the call.
      finishOnAttach = false;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(Layouts.player_view, container, false);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // The listeners are removed while the controller still holds its player, because the removal
    // goes through that reference. Nulling the fields makes a repeated call skip these blocks.
    if (rangeController != null) {
      rangeController.player.removeListener(rangeController.playerListener);
      rangeController.rangeSeekBar.rangeChangeListener = null;
      rangeController.player = null;
      rangeController = null;
    }
    if (playerView != null) {
      // Unbinds the view before the player is released, so the view no longer points at a released
      // player.
      playerView.setPlayer(null);
    }
    if (player != null) {
      player.release();
      player = null;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Each argument falls back to a default when the bundle is missing. Example: duration 60000
    // with no "start" or "end" keys gives a range of 0 to 60000.
    String path = "";
    if (getArguments() != null) {
      path = getArguments().getString("media");
    }
    String type = "video/*";
    if (getArguments() != null) {
      type = getArguments().getString("type");
    }
    long duration = 0;
    if (getArguments() != null) {
      duration = getArguments().getLong("duration", 0);
    }
    long start = 0;
    if (getArguments() != null) {
      start = getArguments().getLong("start", 0);
    }
    startPosition = start;
    long end = duration;
    if (getArguments() != null) {
      end = getArguments().getLong("end", duration);
    }
    endPosition = end;

    // Setup below is skipped after this branch.
    if (TextUtils.isEmpty(path)) {
      // TextUtils.isEmpty also treats a null path as empty, and a null path comes from an absent
      // "media" key.
      if (getActivity() != null) {
        getActivity().W().X();
      } else {
        finishOnAttach = true;
      }
      return;
    }

    final ImageView photoView = view.findViewById(ViewIds.photo_view);
    playerView = view.findViewById(ViewIds.video_view);
    rangeSeekBar = view.findViewById(ViewIds.range_view);
    startText = view.findViewById(ViewIds.p_start);
    endText = view.findViewById(ViewIds.p_end);
    if (MimeTypeUtils.isVideo(type)) {
      view.findViewById(ViewIds.btn_done).setVisibility(View.VISIBLE);
      view.findViewById(ViewIds.btn_done).setOnClickListener(new ClickDispatcher(15, this));
      photoView.setVisibility(View.GONE);
      rangeSeekBar.setVisibility(View.VISIBLE);
      playerView.setVisibility(View.VISIBLE);
      startText.setVisibility(View.VISIBLE);
      endText.setVisibility(View.VISIBLE);

      playerView = view.findViewById(ViewIds.video_view);
      player = new VideoPlayer.Builder(view.getContext()).build();
      playerView.setPlayer(player);
      List streamKeys = Collections.emptyList();
      List subtitles = Collections.emptyList();
      Uri uri = path == null ? null : Uri.parse(path);
      MediaEntry.Source source = null;
      String mediaId = null;
      if (uri != null) {
        source = new MediaEntry.Source(uri, null, null, null, streamKeys, subtitles, null);
        mediaId = uri.toString();
      }
      // The path is not empty here, so mediaId is set.
      Objects.requireNonNull(mediaId);
      // The entry id is the URI string. The source carries only the URI, with empty stream key and
      // subtitle lists.
      player.setMediaEntry(new MediaEntry(mediaId,
              new MediaEntry.Clipping(Long.MIN_VALUE),
              source,
              new MediaEntry.LiveSettings(-9223372036854775807L, -9223372036854775807L,
                      -9223372036854775807L, -3.4028235E38F, -3.4028235E38F),
              new EntryMetadata(0)));
      player.prepare();
      //准备完成后自动进入开始播放阶段
      player.setPlayWhenReady(true);

      // A range needs a positive duration. With 0, which is also the default when the key is
      // absent, the video plays with no range controller, and onDestroyView then finds
      // rangeController null.
      if (duration > 0) {
        rangeController = new RangeController(player, duration, startPosition, endPosition, rangeSeekBar,
                startText, endText);
        CallbackDispatcher rangeCallback = new CallbackDispatcher(11, this);
        // Start at the selected range and keep the seek bar in sync with playback
        rangeController.player.seekTo(rangeController.selectedStart);
        rangeController.rangeSeekBar.post(new TaskDispatcher(9, rangeController));
        rangeController.handler.post(rangeController.progressUpdater);
        rangeController.showRange(rangeController.selectedStart, rangeController.selectedEnd);
        // Seeded with the controller's selected bounds so the listener starts from the range
        // already shown on the bar.
        RangeController.Range range = new RangeController.Range();
        range.start = rangeController.selectedStart;
        range.end = rangeController.selectedEnd;
        rangeController.rangeSeekBar.rangeChangeListener =
                new RangeChangeListener(rangeController, rangeCallback, range);
      }

    } else {
      // Images get no done button, seek bar, player or position labels, so only the photo view
      // stays visible.
      view.findViewById(ViewIds.btn_done).setVisibility(View.GONE);
      rangeSeekBar.setVisibility(View.GONE);
      playerView.setVisibility(View.GONE);
      photoView.setVisibility(View.VISIBLE);
      startText.setVisibility(View.GONE);
      endText.setVisibility(View.GONE);
      ImageLoader.load(view.getContext(), Uri.parse(path), null).resize(1080, 0).into(photoView);
    }
    // A tap anywhere on the root view makes the same W().X() call as the empty-path case, for both
    // videos and images. The tap does nothing if the fragment has no activity.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (getActivity() != null) {
          getActivity().W().X();
        }
      }
    });
  }
}
