package app.editor;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;
import com.google.android.exoplayer2.ui.PlayerView;

import d.e.b.b.b1;
import d.e.b.b.j2.a_2;
import d.e.b.b.k1;
import d.e.b.b.k2.s0;
import d.e.b.b.m2.l;
import d.e.b.b.n1;
import d.e.b.b.n2.i_2;
import d.e.b.b.o0;
import d.e.b.b.p0;
import d.e.b.b.x1;
import d.e.b.b.z1;

import java.util.List;

/**
 * Plays the single file passed as the "path" argument. Under scoped storage, source errors get one
 * retry through a resolved content Uri.
 */
public class VideoPlayerFragment  extends Fragment implements View.OnClickListener, i_2.d_2, View.OnSystemUiVisibilityChangeListener, n1.a_2 {

    public PlayerView playerView;
    public String videoPath;

    public x1 player;

    public boolean retried, retriedGood;
    public Uri videoUri;

    @Override
    public void d(int visibility) {
        // VISIBLE clears all system UI flags. Any other value hides the status and navigation bars
        // in immersive mode with a stable full-screen layout.
        if (visibility == View.VISIBLE) {
            playerView.setSystemUiVisibility(0);
        } else {
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.watching_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without a "path" argument, player and playerView stay null. The lifecycle and error
        // callbacks check player for exactly this case.
        if (args == null || !args.containsKey("path")) return;
        videoPath = args.getString("path", "");
        playerView = view.findViewById(R.id.player);

        // The player is built on the application context, not the fragment's.
        Context context = App.appContext2;
        o0 rendererFactory = new o0(context);
        rendererFactory.d_4 = true;
        player = new x1.b_2(context, rendererFactory).a();
        playerView.setPlayer(player);

        b1.c_2 media = new b1.c_2();
        media.a(videoPath);
        b1 videoSource = media.a();

        player.a(videoSource);
        player.d();


        playerView.setControllerVisibilityListener(this);
        playerView.setOnSystemUiVisibilityChangeListener(this);

        View v = view.findViewById(R.id.exo_full);
        v.setOnClickListener(this);

        v = view.findViewById(R.id.exo_back);
        v.setOnClickListener(this);

        v = view.findViewById(R.id.exo_open);
        v.setOnClickListener(this);

        TextView txtVideoInfo = view.findViewById(R.id.video_info);
        txtVideoInfo.setText(StorageUtils.getSavePath(videoPath));

        // The listener is added last, after the source and view are wired. onDestroyView removes
        // it again.
        player.d_4.a(this);
        player.a(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed before player.b(), and the view is detached afterwards. Clearing
        // player makes onResume, onPause and the error handler skip it.
        if (player != null) {
            player.d_4.b(this);
            player.b();
            playerView.setPlayer(null);
            playerView.setOnSystemUiVisibilityChangeListener(null);
            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 1 is the idle playback state
        if (player != null && player.l() == 1) {
            player.d();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        if (player != null) {
            player.c(false);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }

    @Override
    public void a(p0 error) {
        // 0 is the source error type
        if (error.l == 0) {
            // The resolved videoUri is preferred when present, otherwise the path parsed as a Uri.
            // onClick makes the same choice.
            Uri uri = videoUri;
            if (uri == null) {
                uri = Uri.parse(videoPath);
            }
            Analytics.logEventWithItemName("player_err",StorageUtils.describeUri(uri));
            // This return also skips the final error report below.
            if (getActivity() == null || getActivity().isFinishing() || player == null) return;

            // Only paths containing "external_primary" under scoped storage are retried. retried
            // is set only when resolveVideoUri returns non-null, so a null result lets a later
            // error try again.
            if (!retried && StorageUtils.isScopedStorage() && videoPath.contains("external_primary")) {
                videoUri = StorageUtils.resolveVideoUri(App.appContext2, Uri.parse(videoPath));
                if (videoUri != null) {
                    retried = true;
                    b1.c_2 media = new b1.c_2();
                    media.b_4 = videoUri;
                    player.a(media.a());
                    player.d();
                }
            } else if (retried) {
                // An error after the retry logs pl_retry_bad at most once, guarded by retriedGood,
                // and drops back to the path.
                if (!retriedGood) {
                    retriedGood = true;
                    Analytics.logEvent("pl_retry_bad");
                }
                videoUri = null;
            }
        }

        // Every error, source or not, is reported here unless the early return was taken.
        d.e.d.m.i_2.a().a(error);
    }

    @Override
    public void a(z1 timeline, int reason) {
        // After a retry, the first non-empty timeline whose first window has a positive p logs
        // pl_retry_good once.
        if (retried && !retriedGood
                && !timeline.c() && timeline.a(0, new z1.c_2()).p > 0L) {
            retriedGood = true;
            Analytics.logEvent("pl_retry_good");
        }

    }

    @Override
    public void onClick(View view) {
        if (getActivity() == null) return;
        if (videoPath == null) return;
        if (view.getId() == R.id.exo_back) {
            // Finishes with result code 0, which is RESULT_CANCELED.
            getActivity().setResult(0);
            getActivity().finish();
        } else if (view.getId() == R.id.exo_full) {
            boolean isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Toggles orientation. Portrait requests sensor landscape, and anything else requests
            // sensor portrait.
            if (isPortrait) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        else if (view.getId() == R.id.exo_open) {
            Uri uri = videoUri;
            if (uri == null) {
                uri = Uri.parse(videoPath);
            }
            StorageUtils.viewVideo(getActivity(), uri);
        }
    }

    @Override
    public void a(List<a_2> metadata) {
        // This and the following callbacks only pass their arguments to d.e.b.b.m1. Nothing is
        // handled here.
        d.e.b.b.m1.a(this, metadata);
    }

    @Override
    public void a(n1 source, n1.b_2 events) {
        d.e.b.b.m1.a(this, source, events);
    }

    @Override
    public void a(k1 parameters) {
        d.e.b.b.m1.a(this, parameters);
    }

    @Override
    public void a(b1 item, int reason) {
        d.e.b.b.m1.a(this, item, reason);
    }

    @Override
    public void a(s0 groups, l selections) {
        d.e.b.b.m1.a(this, groups, selections);
    }

    @Override
    @Deprecated
    public void a(boolean flag) {
        d.e.b.b.m1.e(this, flag);
    }

    @Override
    @Deprecated
    public void a(boolean flag, int value) {
        d.e.b.b.m1.b(this, flag, value);
    }

    @Override
    @Deprecated
    public void a(z1 timeline, Object manifest, int reason) {
        d.e.b.b.m1.a(this, timeline, manifest, reason);
    }

    @Override
    public void b(boolean flag) {
        d.e.b.b.m1.c(this, flag);
    }

    @Override
    public void d(boolean flag) {
        d.e.b.b.m1.f(this, flag);
    }

    @Override
    public void e(boolean flag) {
        d.e.b.b.m1.a(this, flag);
    }

    @Override
    public void a(int value) {
        d.e.b.b.m1.b(this, value);
    }

    @Override
    public void b(boolean flag, int value) {
        d.e.b.b.m1.a(this, flag, value);
    }

    @Override
    @Deprecated
    public void b() {
        d.e.b.b.m1.a(this);
    }

    @Override
    public void c(int value) {
        d.e.b.b.m1.c(this, value);
    }

    @Override
    public void e(int value) {
        d.e.b.b.m1.d(this, value);
    }

    @Override
    public void f(int value) {
        d.e.b.b.m1.a(this, value);
    }

    @Override
    public void f(boolean flag) {
        d.e.b.b.m1.b(this, flag);
    }

    @Override
    public void g(boolean flag) {
        d.e.b.b.m1.d(this, flag);
    }
}
