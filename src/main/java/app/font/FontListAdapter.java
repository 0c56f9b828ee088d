/*
 * RecyclerView adapter for a selectable list of FontItem rows, in a compact or a full-screen
 * layout. onCreateViewHolder wires each row: tapping selects a font, or offers a rewarded-ad
 * unlock for a premium g_fonts font, or toggles a favorite. Long-press offers delete for user
 * fonts, and the action button downloads a font behind a progress dialog. onBindViewHolder picks
 * the star or premium icon from FavoritesStore and the selection, then draws the sample text from
 * the shared TypefaceCache, starts a background load for uncached g_fonts fonts, or takes the
 * typeface from FontUtils for other fonts. A local "font_result" broadcast rebinds rows whose name
 * matches, and the receiver is registered when the adapter is attached.
 */
package app.font;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.recycler.SelectableListAdapter;
import app.util.DeviceUtils;
import app.util.ObjectUtils;
import app.core.BaseApplication;
import app.core.CacheManager;
import com.velvavo.videoeditor.R;
import app.ui.colorpicker.FontTask;
import app.typeface.TypefaceCache;
import app.typeface.TypefaceLoadCallback;
import app.typeface.TypefaceLoadTask;
import app.editor.panels.DeleteConfirmListener;
import app.editor.panels.DownloadProgressUpdater;
import app.editor.panels.FontDownloadCallback;
import app.editor.panels.IndexedItem;
import app.editor.panels.SearchFontFragment;
import app.editor.panels.TrialChecker;
import app.storage.StoragePaths;
import app.editor.overlay.EditorHost;
import app.editor.overlay.EditorUtils;
import app.editor.overlay.RunnableCallable;
import app.ads.AdManager;
import app.main.ads.RewardedLoadCallback;
import app.editor.Analytics;
import app.editor.ProjectEditor;
import app.editor.RewardAdCallback;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;

public class FontListAdapter extends SelectableListAdapter<FontItem, RecyclerView.ViewHolder> {
    /**
     * Taken from the host's activity; the click handlers cast it to Activity for the no-network
     * message.
     */
    public Context context;

    public final boolean fullScreen;

    public Runnable pendingAction;
    /**
     * Long-press casts this to DeleteConfirmListener, so only that type works there.
     */
    public FontActionListener actionListener;
    public EditorHost host;

    /**
     * Every row whose fontName equals the broadcast family name is rebound, so duplicate names are
     * all refreshed.
     */
    public BroadcastReceiver fontResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "font_result".equals(intent.getAction())) {
                String familyName = intent.getStringExtra("family_name");
                if (!TextUtils.isEmpty(familyName)) {
                    for (int i = 0; i < items.size(); i++) {
                        if (familyName.equals(getItem(i).fontName)) {
                            notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * When true the row icon is always hidden, whatever the favorite or premium state.
     */
    public boolean hideStars;
    /**
     * When empty, each row shows its previewUrl, or "Efg" if that is empty too.
     */
    public String sampleText;

    public interface FontActionListener {
        void showDeleteDialog(Context context, FontItem font, FontListAdapter adapter, Boolean delete);
    }

    static public class FontViewHolder extends RecyclerView.ViewHolder {
        public TypefaceTarget fontText;
        public ImageView favIcon, actionButton;
        public TextView smallText;

        /**
         * Both row layouts must contain all four ids, since the holder is shared by both modes.
         */
        public FontViewHolder(View view) {
            super(view);
            fontText = view.findViewById(R.id.font_textview);
            smallText = view.findViewById(R.id.font_textview_small);

            favIcon = view.findViewById(R.id.font_fav_icon);
            actionButton = view.findViewById(R.id.rightButton);
        }
    }

    /**
     * The host must be a ProjectEditor, because its activity is read through a cast.
     */
    public FontListAdapter(EditorHost host, boolean fullScreen, String sampleText) {
        context = ((ProjectEditor) host).activity;
        this.host = host;
        this.fullScreen = fullScreen;
        this.sampleText = sampleText;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resource = !fullScreen ? R.layout.tool_font_item : R.layout.tool_font_item_full_screen;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);

        final FontViewHolder holder = new FontViewHolder(view);
        view.setOnClickListener(clickedView -> {
            // The position is read at click time, not bind time, since rows can shift after
            // insertions or removals.
            int position = holder.getAdapterPosition();
            final FontItem font = getItem(position);
            if (font == null) {
                return;
            }
            // An unselected row is selected, unless a g_fonts font still lacks its typeface or is
            // locked premium. A selected row toggles its favorite in full screen and does nothing
            // in compact mode.
            if (!isSelected(position)) {
                if (font.isGoogle()) {
                    // text view is not showing the font text, so check for the network
                    if (((TypefaceTarget) clickedView.findViewById(R.id.font_textview)).getTypeface2() == null) {
                        if (!DeviceUtils.isOnline(context)) {
                            FontUtils.showNoNetworkMessage((Activity) context);
                        } else {
                            notifyItemChanged(position);
                        }

                        return;
                    } else if (font.premium && !TrialChecker.isTrialActive() && context instanceof Activity) {
                        DialogRunListener runListener = new DialogRunListener(this);
                        MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(context, R.style.BiggerTextDialogTheme);

                        // The message is formatted with a day count read from the "pf_th_days"
                        // preference, 4 when unset.
                        String message = context.getResources().getString(R.string.unlock_premium_msg, CacheManager.getAddTextPrefs()
                                .getInt("pf_th_days", 4)) + "\n";
                        alertBuilder.setMessage(message);
                        alertBuilder.setPositiveButton(R.string.gen_watch, (dialog, which) -> {
                            if (!DeviceUtils.isOnline(context)) {
                                FontUtils.showNoNetworkMessage((Activity) context);
                                return;
                            }
                            // The request wraps this adapter's owner and is handed to
                            // RewardAdCallback, which acts when the ad completes.
                            IndexedItem request = new IndexedItem(2, new OwnerHolder(this));
                            ProjectEditor editor = (ProjectEditor) host;
                            if (request.index == 2) {
                                // A backdrop is added before loading and passed to the callback as
                                // its anchor view.
                                View anchor = editor.overlayParent.addBackdrop();
                                Toast.makeText(editor.activity, com.velvavo.videoeditor.R.string.gen_loading_please_wait,
                                        Toast.LENGTH_LONG).show();
                                Analytics.log("font_reward", "request");
                                Activity activity = editor.activity;
                                RewardAdCallback rewardCallback = new RewardAdCallback(editor, anchor, request);
                                // The ad is not loaded into a finishing or missing activity.
                                if (activity != null && !activity.isFinishing()) {
                                    // load a rewarded ad for unlocking the premium font
                                    AdRequest adRequest = AdManager.buildAdRequest();
                                    RewardedLoadCallback loadCallback = new RewardedLoadCallback(activity, rewardCallback);
                                    RewardedAd.load(activity, "ca-app-pub-0000000000000000/0000000000", adRequest, loadCallback);
                                }
                            }
                        });
                        alertBuilder.setNegativeButton(R.string.gen_see_all, runListener);
                        alertBuilder.show();

                        return;
                    }

                }

                // Selects first so the listener sees the new selection at the current adapter
                // position.
                select(position, true);
                listener.onItemAction(holder.getAdapterPosition(), null);
            } else if (fullScreen) {
                toggleFavorite(font, position);
            }
        });

        if (!fullScreen) {
            // Delete by long-press exists only in compact mode and only for user fonts.
            view.setOnLongClickListener((v) -> {
                FontItem font = getItem(holder.getAdapterPosition());
                if (font != null && font.isUser()) {
                    if (actionListener != null) {
                        DeleteConfirmListener ls = (DeleteConfirmListener) actionListener;
                        EditorHost owner = ls.owner.host;

                        Context context = ((ProjectEditor) owner).activity;

                        int[] coords = EditorUtils.getLocationInRoot(v);
                        // measure the menu text to center the tooltip over the item
                        TextPaint paint = new TextPaint();
                        paint.setTextSize(EditorUtils.dpToPixels(16));
                        int textWidth = (int) paint.measureText(context.getString(R.string.gen_delete));

                        int total = textWidth + EditorUtils.dpToPixels(56);
                        int view_width = v.getWidth();
                        if (total > view_width) {
                            int dif = total - view_width;
                            coords[0] = coords[0] - (dif / 2);
                        }
                        coords[1] -= EditorUtils.dpToPixels(12);

                        FontListAdapter adapter = ls.adapterCallback;
                        // The tooltip's click flag is passed to showDeleteDialog as its delete
                        // argument.
                        View tooltipLayout = EditorUtils.createMenuItemView(context, coords[0], coords[1], context.getString(R.string.gen_delete), R.drawable.ic_baseline_remove_24, clicked -> {
                            ls.showDeleteDialog(context, font, adapter, clicked);
                        });
                        ((ProjectEditor) ls.owner.host).overlayParent.addAnimatedView(tooltipLayout, true);

                    }
                }

                return true;
            });
        } else {
            // The full-screen star toggles a favorite only for free fonts, or for premium fonts
            // while a trial is active.
            holder.favIcon.setOnClickListener(v -> {
                FontItem font = getItem(holder.getAdapterPosition());
                if (font != null && (!font.premium || TrialChecker.isTrialActive())) {
                    toggleFavorite(getItem(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });
        }

        holder.actionButton.setOnClickListener(v -> {
            final FontItem font = getItem(holder.getAdapterPosition());
            final Context context = this.context;

            // Resets progress to 0 and rebinds, so the row leaves the download state and hides the
            // action button.
            Runnable runnable = () -> {
                font.downloadProgress = 0;
                notifyItemChanged(holder.getAdapterPosition());
            };

            Handler handler = new Handler(Looper.getMainLooper());
            FontTask task = EditorUtils.createFontLoader(false, font, context.getApplicationContext(),
                    new FontDownloadCallback(handler, context, font, runnable));

            View dialogLayout = LayoutInflater.from(context).inflate(R.layout.single_font_get, null);
            TextView txtName = dialogLayout.findViewById(R.id.font_family);
            txtName.setText(font.fontName);
            TextView txtProgress = dialogLayout.findViewById(R.id.font_progress);

            // when getting the font, show a dialog
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, 0).setView(dialogLayout);
            // The dialog cannot be dismissed by touch or back; Cancel goes through confirmDialog
            // with the task.
            builder.setCancelable(false);
            AlertDialog dialog = builder.setNegativeButton(R.string.gen_cancel, (dialogInterface, which) -> {
                EditorUtils.confirmDialog(task, dialogInterface, which);
            }).show();

            // The updater watches the cache file named by the font name and first runs 100 ms
            // later on the main handler.
            File file = StoragePaths.getFontCacheFile(font.fontName);
            // start the progress updater
            DownloadProgressUpdater updater = new DownloadProgressUpdater(file, font, txtProgress, handler);
            handler.postDelayed(updater, 100);

            // now start loading the font
            Tasks.call(SearchFontFragment.executor, new RunnableCallable(task)).addOnCompleteListener((result) -> {
                EditorUtils.dismissDialog(handler, dialog, result);
            });
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontViewHolder hv = (FontViewHolder) holder;
        super.onBindViewHolder(hv, position);
        FontItem font = getItem(position);

        // Download state: the row shows the action button and a placeholder, and any load bound to
        // this row's text view is cancelled. It returns early, so the icon and typeface logic
        // below is skipped.
        if (font.downloadProgress > 0 && font.isGoogle() && TypefaceCache.INSTANCE.lruCache.get(font.fontName) == null) {
            TypefaceLoadTask.cancelForTarget(font.fontName, hv.fontText);
            hv.favIcon.setVisibility(View.GONE);
            hv.actionButton.setVisibility(View.VISIBLE);
            if (fullScreen) {
                hv.fontText.applyTypeface(null, font.fontName);
                hv.smallText.setText("");
                return;
            } else {
                // Compact rows show the previewUrl, or "Efg" when it is empty.
                hv.fontText.applyTypeface(null, !ObjectUtils.isEmpty(font.previewUrl) ? font.previewUrl : "Efg");
                return;
            }

        }

        hv.actionButton.setVisibility(View.GONE);

        if (hideStars) {
            hv.favIcon.setVisibility(View.GONE);
        } else {
            // is an existing favorite
            if (FavoritesStore.getFavorites() != null && FavoritesStore.favoriteSet.contains(font)) {
                hv.favIcon.setVisibility(View.VISIBLE);
                hv.favIcon.setImageResource(R.drawable.ic_star_24dp);
            }
            // selected but not current favorite
            else if (fullScreen && selectedPositions.get(position, false)) {
                hv.favIcon.setVisibility(View.VISIBLE);
                hv.favIcon.setImageResource(R.drawable.ic_star_border_24dp);
            }
            // not selected: show the premium icon for premium fonts, else hide the star
            else if (font.premium) {
                hv.favIcon.setVisibility(View.VISIBLE);
                hv.favIcon.setImageResource(R.drawable.ic_premium);
            } else {
                hv.favIcon.setVisibility(View.GONE);
            }
        }

        // Re-enabled on each bind because a recycled row may have been disabled below for a
        // missing user font.
        hv.itemView.setEnabled(true);

        String displayText = "";
        if (TextUtils.isEmpty(sampleText)) {
            displayText = ObjectUtils.isEmpty(font.previewUrl) ? "Efg" : font.previewUrl;
        } else {
            displayText = sampleText;
        }

        if (font.isGoogle()) {
            TypefaceCache cache = TypefaceCache.INSTANCE;
            TypefaceTarget target = hv.fontText;
            FontLoadTask loadListener = new FontLoadTask(this, font);
            String familyName = font.fontName;
            if (familyName != null) {
                // Cached typefaces are keyed by family name, so a hit draws at once with no
                // background work.
                Typeface typeface = cache.lruCache != null ? cache.lruCache.get(familyName) : null;
                String text = TextUtils.isEmpty(displayText) ? "Efg" : displayText;
                if (typeface != null) {
                    // Any earlier load still bound to this view is cancelled so it cannot
                    // overwrite the cached result.
                    target.applyTypeface(typeface, text);
                    TypefaceLoadTask.cancelForTarget(font.fontName, target);
                } else if (TypefaceLoadTask.cancelForTarget(font.fontName, target)) {
                    target.applyTypeface(null, "Loading...");
                    // fonts are loaded on a shared background thread
                    if (cache.handler == null) {
                        HandlerThread thread = new HandlerThread("fonts");
                        thread.start();
                        Looper looper = thread.getLooper();
                        cache.handler = new Handler(looper);
                    }
                    // The task is attached to the target so later binds can find and cancel it,
                    // and the cache is set as its listener to receive the loaded typeface.
                    TypefaceLoadTask loadTask = new TypefaceLoadTask(target, cache.handler);
                    loadTask.listener = cache;
                    target.setTypefaceWorkerTask(loadTask);
                    loadTask.requestedName = text;
                    loadTask.familyName = font.fontName;
                    FontTask loader = loadTask.pendingRunnable = EditorUtils.createFontLoader(true, font, BaseApplication.appContext,
                            new TypefaceLoadCallback(loadTask, loadListener));
                    loadTask.handler.post(loader);
                }
            }
        } else {
            Typeface typeface = FontUtils.getTypeface(font);
            // A user font that comes back as Typeface.DEFAULT is taken as unusable, so the row is
            // disabled and blank.
            if (font.isUser() && typeface == Typeface.DEFAULT) {
                hv.itemView.setEnabled(false);
                hv.fontText.applyTypeface(null, "");
            } else {
                hv.fontText.applyTypeface(typeface, displayText);
            }
        }

        // The full-screen subtitle shows the file name for user fonts and the family name for all
        // others.
        if (fullScreen) {
            if (font.isUser()) {
                hv.smallText.setText(font.getFileName());
            } else {
                hv.smallText.setText(font.fontName);
            }
        }
    }

    /**
     * Loads the store so favoriteSet exists. A new favorite is stored as a copy and saved at once,
     * while removal goes through removeFavorite; the row is refreshed in both cases.
     */
    public final void toggleFavorite(FontItem font, int position) {
        FavoritesStore.getFavorites();
        if (!FavoritesStore.favoriteSet.contains(font)) {
            notifyItemRangeChanged(position, 1, null);

            FavoritesStore.getFavorites();
            if (!FavoritesStore.favoriteSet.contains(font)) {
                FontItem item = font.copy();
                FavoritesStore.getFavorites().add(item);
                FavoritesStore.favoriteSet.add(item);

                FavoritesStore.saveFavorites();
            }

            Context context = BaseApplication.appContext;


        } else {
            notifyItemRangeChanged(position, 1, null);
            FavoritesStore.removeFavorite(font);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The receiver is registered on attach; the detach listener is added directly when the
        // RecyclerView has a parent, otherwise on a posted step.
        LocalBroadcastManager.getInstance(context).registerReceiver(fontResultReceiver, new IntentFilter("font_result"));
        if (recyclerView.getParent() != null) {
            recyclerView.addOnAttachStateChangeListener(new ViewDetachListener(this, recyclerView));
        } else {
            recyclerView.post(() -> recyclerView.addOnAttachStateChangeListener(new ViewDetachListener(this, recyclerView)));
        }
    }

    /**
     * True when the device has a connected network (FontLoadTask checks it before dropping an
     * item).
     */
    public boolean isNetworkAvailable() {
        return DeviceUtils.isNetworkAvailable(context);
    }

    /**
     * Decides from the first item only; an empty list is never a g_fonts list.
     */
    public boolean isGoogleFontsList() {
        // assuming that the list has the same category type of fonts

        return !isEmpty() && getItem(0).isGoogle();
    }

    // removes the font from the list and shifts the selection
    public void removeItem(FontItem font) {
        int pos = items.indexOf(font);
        if (pos >= 0) {
            // selection depends on the position of the elements, keep in mind when removing an item
            int selectedPosition = getLastSelectedPosition();
            if (pos < selectedPosition) {
                clearSelection();
                select(--selectedPosition, false);
            } else if (pos == selectedPosition) {
                clearSelection();
            }

            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }
}
