/*
 * Shows a bottom sheet that lists audio or video items from device storage for picking or
 * previewing. StorageUtils loads them in pages of 50, and the results are appended to
 * AudioListAdapter on the UI thread. Every load increments loadGeneration and passes its
 * continuation through forLoad, so a result from an older load (an earlier tab or earlier search
 * text) is dropped. With arguments, the sheet runs in trim mode: half screen height, one row
 * queried by the id in "audio_uri", and the adapter seeded with the trim range. Without arguments,
 * it shows audio/video tabs and a search field that matches both audio and video by display name.
 */
package app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DividerItemDecoration;

import bolts.Continuation;
import bolts.Task;

import com.velvavo.transcoder.App;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.R;
import com.google.android.material.tabs.TabLayout;

import app.editor.AudioTrackController;
import app.editor.MediaItem;
import app.editor.StorageUtils;
import app.editor.color.EmptyTabSelectedListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.editor.overlay.EditorUtils;

import java.util.List;

public class AudioChooserDialog extends BottomSheetDialogFragment implements AudioListAdapter.Host {
    /**
     * This interface has no members. onPause casts the callback to
     * AudioTrackController.ClipCallback to reach the dialog it holds.
     */
    public interface AudioChooserCallback {
    }

    public AudioChooserCallback callback;
    public LinearLayout contentContainer;
    public AudioListAdapter adapter;
    public BottomSheetDialog dialog;
    public Activity hostActivity;
    public boolean isVideoSource;
    public View emptyView;

    /**
     * Appends results and never clears the list. A page shorter than 50 sets endReached, so 37
     * items end paging while exactly 50 leave more to load. Search pages of 100 are compared
     * against the same 50.
     */
    public Continuation<List<MediaItem>, Object> resultCallback = list -> {
        // Results that arrive after the activity is gone or finishing are ignored, so no views are
        // touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }

        List<MediaItem> items = list.getResult();

        // A null result leaves the list, the empty view and endReached unchanged.
        if (items != null) {
            adapter.audioList.addAll(items);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

            adapter.endReached = items.size() < 50;
        }

        return null;
    };

    /**
     * Incremented before each new load starts. Only the load holding the current value may change
     * the adapter.
     */
    public int loadGeneration;

    /**
     * Captures the generation when the load starts. For example, switching to the video tab makes
     * it 2, so the audio load started with 1 finishes and returns null without touching the
     * adapter.
     */
    public Continuation<List<MediaItem>, Object> forLoad(int generation) {
        return task -> generation == loadGeneration ? resultCallback.then(task) : null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept so the search focus listener can expand the sheet. It is set to null again in
        // onDestroy.
        dialog = new BottomSheetDialog(getContext(), getTheme());
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
            // While the sheet is attached, the keyboard does not resize the host window. onDetach
            // restores SOFT_INPUT_ADJUST_RESIZE.
            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.audio_chooser, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        callback = null;
        // Stop and release the preview player.
        SimpleExoPlayer player = adapter.player;
        if (player != null) {
            player.removeListener(adapter.playerListener);
            adapter.player.release();
            adapter.player = null;
        }
        // A null token removes every pending callback and message from the adapter's handler.
        adapter.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (hostActivity != null) {
            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            hostActivity = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Whenever a callback is set, pausing this sheet dismisses the dialog held by that
        // ClipCallback.
        if (callback != null) {
            androidx.fragment.app.DialogFragment bottomSheet = ((AudioTrackController.ClipCallback) callback).dialog;
            boolean expanded = false;
            if (bottomSheet.getDialog() instanceof BottomSheetDialog) {
                BottomSheetDialog dialog = (BottomSheetDialog) bottomSheet.getDialog();
                expanded = dialog.getBehavior().isHideable();
            }
            bottomSheet.dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.no_items_view);
        RecyclerView audioRv = view.findViewById(R.id.audio_rv);
        audioRv.addItemDecoration(new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL));

        // The layout manager reads adapter.getItemCount and isDragging to decide whether scrolling
        // is allowed. The adapter is created on the next line, before the layout manager is
        // attached.
        AudioLayoutManager layoutManager = new AudioLayoutManager(this, App.application);
        adapter = new AudioListAdapter(this);

        contentContainer = view.findViewById(R.id.content_container);
        TabLayout tabs = view.findViewById(R.id.tab_layout);

        audioRv.setLayoutManager(layoutManager);
        audioRv.setAdapter(adapter);

        int screenHeight = App.application.getResources().getDisplayMetrics().heightPixels;
        // Any arguments bundle, even an empty one, selects trim mode.
        boolean isViewTrimSource = getArguments() != null;

        isVideoSource = false;
        String selection = null;

        if (isViewTrimSource) {
            screenHeight /= 2;
            tabs.setVisibility(View.GONE);

            // An empty or absent audio_uri leaves selection null, so the final load fetches one
            // audio row with no filter.
            String audioUri = getArguments().getString("audio_uri", "");
            if (!TextUtils.isEmpty(audioUri)) {
                // A URI whose string contains the external video content URI is queried from the
                // video table instead of the audio table.
                isVideoSource = audioUri.contains(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());

                try {
                    // Limits the query to the URI's row, e.g. ".../media/42" gives "_id = 42". If
                    // parsing throws, the selection matches no row and the load is empty.
                    selection = "_id = " + ContentUris.parseId(Uri.parse(audioUri));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    selection = "1 = 0";
                }

                TrimParams trimParams = getArguments() != null ?
                                        (TrimParams) getArguments().getParcelable("trim") : null;
                long durationMs = getArguments() != null ? getArguments().getLong("duration") : 0;
                if (trimParams != null) {
                    // Without trim params, the adapter's start and end positions keep their
                    // defaults. A missing "duration" gives 0.
                    adapter.startPosition = trimParams.start;
                    adapter.endPosition = trimParams.end;
                }
                adapter.durationMs = durationMs;
                // Playback is marked active only when a non-empty audio_uri was passed.
                adapter.isPlaybackActive = true;
            }
        }

        if (!isViewTrimSource) {
            EditText searchField = view.findViewById(R.id.audio_search);
            ImageView clearBtn = view.findViewById(R.id.clear_button);

            ((ViewGroup) searchField.getParent()).setVisibility(View.VISIBLE);
            tabs.setVisibility(View.VISIBLE);

            EmptyTabSelectedListener tabListener = new EmptyTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tab 0 loads the first 50 audio items and any other tab loads the first 50
                    // videos. isVideoSource records the choice for the empty-search reload.
                    if (tab.getPosition() == 0) {
                        isVideoSource = false;
                        StorageUtils.loadAudioList(App.application, 0, 50, null)
                            .continueWith(forLoad(++loadGeneration), Task.UI_THREAD_EXECUTOR);
                    } else {
                        isVideoSource = true;
                        StorageUtils.loadVideoList(App.application, 0, 50, null)
                            .continueWith(forLoad(++loadGeneration), Task.UI_THREAD_EXECUTOR);
                    }

                    // These run right away, before the asynchronous result arrives and is
                    // appended.
                    emptyView.setVisibility(View.GONE);
                    adapter.release();
                    audioRv.scrollToPosition(0);
                }
            };
            tabs.addOnTabSelectedListener(tabListener);

            searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // While the field has focus the tabs are hidden, and they return when focus is
                    // lost.
                    if (hasFocus) {
                        clearBtn.setVisibility(View.VISIBLE);
                        tabs.setVisibility(View.GONE);
                        if (dialog != null) {
                            // expand the sheet while searching
                            dialog.getBehavior().setState(3);
                        }
                    } else {
                        clearBtn.setVisibility(View.GONE);
                        tabs.setVisibility(View.VISIBLE);
                    }
                }
            });

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    if (!TextUtils.isEmpty(text)) {
                        // One generation covers both halves of the search. Up to 100 audio matches
                        // are applied first, then a video query with the same generation appends
                        // video matches. Typing again in between makes both stale.
                        int generation = ++loadGeneration;
                        StorageUtils.loadAudioList(App.application, 0, 100, StorageUtils.buildDisplayNameQuery(text))
                                .continueWith(task -> {
                                   if (generation != loadGeneration) {
                                       return null;
                                   }
                                   // The release and scroll happen only when the audio result is
                                   // still current, so the previous list stays on screen until
                                   // then.
                                   audioRv.scrollToPosition(0);
                                   adapter.release();

                                   // endReached is set by this audio page and then set again by
                                   // the video page that follows.
                                   resultCallback.then(task);

                                   StorageUtils.loadVideoList(App.application, 0, 100, StorageUtils.buildDisplayNameSelection(text))
                                             .continueWith(forLoad(generation), Task.UI_THREAD_EXECUTOR);

                                   return null;
                                 }, Task.UI_THREAD_EXECUTOR);
                    } else {
                        // Empty text reloads the first 50 items of whichever source the current
                        // tab chose.
                        adapter.release();
                        (isVideoSource ?
                         StorageUtils.loadVideoList(App.application, 0, 50, null) :
                         StorageUtils.loadAudioList(App.application, 0, 50, null))
                                .continueWith(forLoad(++loadGeneration), Task.UI_THREAD_EXECUTOR);
                    }
                }
            });

            // Setting empty text triggers afterTextChanged, which reloads the tab's list. Clearing
            // focus brings the tabs back.
            clearBtn.setOnClickListener(v -> {
                searchField.setText("");
                EditorUtils.hideKeyboard(searchField);
                searchField.clearFocus();
            });
        }

        // The root is fixed to full screen height, or half in trim mode.
        // The sheet is a FrameLayout and the view is already in it (fragment 1.3 adds it before
        // onViewCreated), so its params must be FrameLayout's.
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                        screenHeight));

        ((isVideoSource ?
          StorageUtils.loadVideoList(App.application, 0, isViewTrimSource ? 1 : 50, selection) :
          StorageUtils.loadAudioList(App.application, 0, isViewTrimSource ? 1 : 50, selection)))
          .continueWith(forLoad(++loadGeneration), Task.UI_THREAD_EXECUTOR);
    }

}
