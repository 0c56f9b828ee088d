/*
 * Adds a rewind button to the play and pause controls that seeks the current playlist item back by
 * 2.5 seconds; the button shows only while paused, and only after setRewindVisible(true).
 */
package app.editor.background;

import android.view.View;

import com.velvavo.videoeditor.R;

import app.editor.PlaylistController;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class RewindControls extends PlayPauseController {
   public final View rewindButton;
   public boolean rewindVisible;

   public RewindControls(View container, final PlaylistController project, long delayMillis) {
      super(container, project, delayMillis);
      this.rewindButton = container.findViewById(R.id.v_player_rewind);
      rewindButton.setOnClickListener(v -> {
         SimpleExoPlayer player = project.player;
         if (player != null) {
            // Clamped at 0, so a position of 1800 ms seeks to the start of the same window.
            long newPosition = Math.max(0, player.getCurrentPosition() - 2500);
            project.seekToItem(project.player.getCurrentWindowIndex(), newPosition);
         }
      });
      rewindVisible = false;
   }

   @Override
   public void onUpdate() {
      // onUpdate leaves the button alone until rewind has been enabled.
      if (rewindButton == null || !rewindVisible) {
         return;
      }
      rewindButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
   }

   public void setRewindVisible(boolean visible) {
      this.rewindVisible = visible;
      if (!visible) {
         rewindButton.setVisibility(View.GONE);
      } else if (!isPlaying) {
         rewindButton.setVisibility(View.VISIBLE);
      }
   }
}
