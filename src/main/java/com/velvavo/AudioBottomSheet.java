/*
 * Shows a bottom sheet that lists audio or video items from the media store, feeding query results
 * into an AudioAdapter that also owns a player. When the fragment has an arguments bundle, the
 * sheet is half the screen height and has no tabs or search; with a uri argument it loads that one
 * item, along with any trim range and duration. Without arguments, the sheet is full height with
 * media-kind tabs and a name search, and each of these re-queries into the same adapter. The
 * adapter is built in onViewCreated and its player is released in onDestroyView. The host window's
 * soft-input mode is set to adjust-nothing on attach and set back to adjust-resize on detach.
 */
package com.velvavo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.i;

import com.velvavo.transcoder.App;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.videoeditor.DialogHelper$PendingRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.bottomsheet.a$a;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.Attrs;
import unnamed.AudioAdapter;
import unnamed.AudioAdapter$PlayerListener;
import unnamed.AudioAdapter$UpdateTask;
import unnamed.CallbackExecutors;
import unnamed.EditTextClickListener;
import unnamed.ErrorLogger;
import unnamed.Ids;
import unnamed.Layouts;
import unnamed.MediaQueryCallback;
import unnamed.SearchQueryCallback;
import unnamed.Styles;
import unnamed.TabSelectionListener;

public class AudioBottomSheet extends BottomSheetDialogFragment {

    /**
     * When set, onPause acts on the dialog fragment this request holds; it is cleared in
     * onDestroyView so later pauses skip that step.
     */
    public DialogHelper$PendingRequest pendingRequest;
    /**
     * Chooses between queryVideo and queryAudio for each load other than a search; it is set by
     * the tab selection, or by whether the passed uri contains the video external content uri.
     */
    public boolean videoMode;
    /**
     * Created in onViewCreated; onDestroyView dereferences it without a null check, so it depends
     * on onViewCreated having run first.
     */
    public AudioAdapter audioAdapter;
    public Activity hostActivity;
    /**
     * Hidden whenever a tab is selected, before the new results arrive.
     */
    public View emptyView;
    /**
     * Kept from onCreateDialog so the search focus listener can reach the sheet; it is nulled in
     * onDestroy and that listener checks for null.
     */
    public BottomSheetDialog bottomSheetDialog;

    /**
     * One shared callback receives the initial load, every tab switch and every cleared search, so
     * all non-search results take the same path into the list.
     */
    public final MediaQueryCallback loaderCallback = new MediaQueryCallback(0, this);

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        int theme = getTheme();
        // getTheme returns 0 when no theme was set on the fragment; the theme then comes from the
        // context's bottomSheetDialogTheme attribute, or the light bottom sheet dialog style when
        // that attribute does not resolve.
        if (theme == 0) {
            TypedValue outValue = new TypedValue();
            Resources.Theme contextTheme = context.getTheme();
            if (contextTheme.resolveAttribute(Attrs.bottomSheetDialogTheme, outValue, true)) {
                theme = outValue.resourceId;
            } else {
                theme = Styles.Theme_Design_Light_BottomSheetDialog;
            }
        }
        bottomSheetDialog = new BottomSheetDialog(context, theme);
        bottomSheetDialog.A = true;
        bottomSheetDialog.B = true;
        bottomSheetDialog.D = new a$a(bottomSheetDialog);
        bottomSheetDialog.a().o(1);
        return bottomSheetDialog;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
            // Keeps the window from resizing for the keyboard while the sheet is attached;
            // onDetach restores adjust-resize.
            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view itself.
        return inflater.inflate(Layouts.audio_chooser, container, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        bottomSheetDialog = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        pendingRequest = null;
        AudioAdapter adapter = audioAdapter;
        // Listener removal and release happen only when a player exists, and the field is nulled
        // afterwards so a second teardown skips this block.
        if (adapter.player != null) {
            adapter.player.removeListener(adapter.playerListener);
            adapter.player.release();
            adapter.player = null;
        }
        // A null token removes every pending callback and message on the adapter's handler, so
        // nothing posted earlier runs after the view is gone.
        adapter.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        if (hostActivity != null) {
            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            hostActivity = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // y(false, false) is called on the request's fragment whether or not its dialog is a
        // BottomSheetDialog.
        if (pendingRequest != null) {
            DialogHelper$PendingRequest request = pendingRequest;
            DialogFragment dialogFragment = request.dialogFragment;
            Dialog dialog = dialogFragment.D;
            if (dialog instanceof BottomSheetDialog) {
                BottomSheetDialog bottomSheet = (BottomSheetDialog) dialog;

                // c() is called when y is null, so that the next read of y has an object to
                // dereference.
                if (bottomSheet.y == null) {
                    bottomSheet.c();
                }

                boolean behaviorFlag = bottomSheet.y.s;
            }

            dialogFragment.y(false, false);
        }
    }

    @Override
    public final void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(Ids.no_items_view);

        int height;
        final RecyclerView list = view.findViewById(Ids.audio_rv);
        list.addItemDecoration(new i(getActivity()));
        // The adapter starts with an empty list and -1 for both selectedPosition and
        // playingPosition, meaning no row is selected or playing. It receives its task, listener
        // and handler before the list is bound to it, and host points back to this fragment.
        audioAdapter = new AudioAdapter();
        audioAdapter.items = new ArrayList<>();
        audioAdapter.selectedPosition = -1;
        audioAdapter.playingPosition = -1;
        audioAdapter.updateTask = new AudioAdapter$UpdateTask(audioAdapter);
        audioAdapter.playerListener = new AudioAdapter$PlayerListener(audioAdapter);
        audioAdapter.handler = new Handler();
        audioAdapter.host = this;
        final LinearLayout contentContainer = view.findViewById(Ids.content_container);
        final TabLayout tabLayout = view.findViewById(Ids.tab_layout);
        App app = App.instance;
        list.setLayoutManager(new LinearLayoutManager(LinearLayout.VERTICAL) {
            @Override
            public final boolean f() {
                // The inherited f() result is gated: it becomes false when the list holds at most
                // one item or when the adapter's scrollLocked is set.
                return audioAdapter.items.size() > 1 && !audioAdapter.scrollLocked && super.f();
            }
        });
        list.setAdapter(audioAdapter);
        Bundle arguments = getArguments();
        String selection = null;
        // True whenever any arguments bundle exists, even one without audio_uri. In that case
        // selection stays null and the final query still uses 1.
        boolean audioMode = arguments != null;
        videoMode = false;
        if (audioMode) {
            // With arguments the sheet takes half the display height; for example, 2400 pixels
            // gives 1200.
            height = App.instance.getResources().getDisplayMetrics().heightPixels / 2;
            tabLayout.setVisibility(View.GONE);
            String audioUriRaw = getArguments().getString("audio_uri", "");
            if (!TextUtils.isEmpty(audioUriRaw)) {
                // A uri such as the video external content uri followed by /42 switches every
                // later load to video queries.
                videoMode = audioUriRaw.contains(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());

                try {
                    Uri url = Uri.parse(audioUriRaw);
                    // parseId reads the last path segment, so ".../media/42" gives "_id = 42". On
                    // failure the error is logged and the selection matches no row, so the
                    // one-row query returns nothing.
                    selection = "_id = " + ContentUris.parseId(url);
                } catch (Exception e) {
                    ErrorLogger.getInstance().log(e);
                    selection = "1 = 0";
                }

                TrimParams trimParams = null;

                if (getArguments() != null) {
                    trimParams = getArguments().getParcelable("trim");
                }

                long decodedTotal = 0;
                if (getArguments() != null) {
                    decodedTotal = getArguments().getLong("duration");
                }

                // Trim start and end are copied only when a trim parcel was passed. Duration falls
                // back to getLong's default of 0 when absent, and trimEnabled is set whenever a
                // non-empty uri was given.
                if (trimParams != null) {
                    audioAdapter.trimStart = trimParams.start;
                    audioAdapter.trimEnd = trimParams.end;
                }

                audioAdapter.duration = decodedTotal;
                audioAdapter.trimEnabled = true;
            }
        } else {
            height = app.getResources().getDisplayMetrics().heightPixels;
            final EditText searchEditText = view.findViewById(Ids.audio_search);
            final ImageView clearButton = view.findViewById(Ids.clear_button);
            ((ViewGroup) searchEditText.getParent()).setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);

            tabLayout.a(new TabSelectionListener() {
                @Override
                public final void onTabSelected(TabLayout.Tab tab) {
                    // When tab.d is 0, audio is loaded; any other value loads video. Both use the
                    // same 0, 50 arguments as the initial load, and results go to loaderCallback.
                    if (tab.d == 0) {
                        videoMode = false;
                        com.velvavo.videoeditor.MediaStoreQueries.queryAudio(0, 50, App.instance, null)
                                .addCallback(loaderCallback, CallbackExecutors.DEFAULT);
                    } else {
                        videoMode = true;
                        com.velvavo.videoeditor.MediaStoreQueries.queryVideo(0, 50, App.instance, null)
                                .addCallback(loaderCallback, CallbackExecutors.DEFAULT);
                    }

                    emptyView.setVisibility(View.GONE);
                    audioAdapter.k();
                    list.scrollToPosition(0);
                }
            });

            searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    // Focus hides the tabs and shows the clear button. If the dialog still exists,
                    // STATE_EXPANDED is passed to y.A, with c() called first when y is null.
                    // Losing focus reverses the visibility change.
                    if (hasFocus) {
                        clearButton.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.GONE);

                        if (bottomSheetDialog != null) {
                            if (bottomSheetDialog.y == null) {
                                bottomSheetDialog.c();
                            }
                            bottomSheetDialog.y.A(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    } else {
                        clearButton.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public final void afterTextChanged(Editable s) {
                    String string = s.toString();
                    // Non-empty text always searches audio by display name with the arguments 0
                    // and 100, whatever videoMode says, and routes results to a new
                    // SearchQueryCallback instead of loaderCallback. For example, typing rock'n
                    // gives _display_name LIKE '%rock''n%'.
                    if (!TextUtils.isEmpty(string)) {
                        App app = App.instance;
                        HashMap cache = com.velvavo.videoeditor.MediaStoreQueries.cache;
                        // Quotes are doubled so the search text stays inside the SQL string literal
                        com.velvavo.videoeditor.MediaStoreQueries.queryAudio(0, 100, app,
                                        "_display_name LIKE '%" + string.replace("'", "''") + "%'")
                                .addCallback(new SearchQueryCallback(this, list, string), CallbackExecutors.DEFAULT);
                    } else {
                        // Empty text calls k() on the adapter, then reloads the kind that
                        // videoMode names through the shared loaderCallback.
                        audioAdapter.k();
                        (videoMode
                                ? com.velvavo.videoeditor.MediaStoreQueries.queryVideo(0, 50, App.instance, null)
                                : com.velvavo.videoeditor.MediaStoreQueries.queryAudio(0, 50, App.instance, null))
                                .addCallback(loaderCallback, CallbackExecutors.DEFAULT);
                    }
                }
            });

            // The clear button's listener holds the search field it acts on.
            clearButton.setOnClickListener(new EditTextClickListener(0, searchEditText));
        }

        // The height chosen above is applied to the root view. In the load below, selection is
        // null unless a uri was parsed, so without arguments the query has no filter.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // A passed audio uri loads only that single item, otherwise the first page is loaded
        (videoMode
                ? com.velvavo.videoeditor.MediaStoreQueries.queryVideo(0, audioMode ? 1 : 50, App.instance, selection)
                : com.velvavo.videoeditor.MediaStoreQueries.queryAudio(0, audioMode ? 1 : 50, App.instance, selection))
                .addCallback(loaderCallback, CallbackExecutors.DEFAULT);
    }
}
