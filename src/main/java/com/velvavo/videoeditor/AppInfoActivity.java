/*
 * Shows a settings and info screen as a RecyclerView list built in onCreate from Row entries:
 * section headers, plain items and switch rows. Each non-header row carries an actionId;
 * RowAdapter sends it to an ActionListener on a tap or switch change and then rebinds the row, and
 * the listener flips and saves feature flags, opens support, store, privacy or license screens,
 * shows the consent form, or stores the theme choice and recreates the activity. On leaving, the
 * caller gets RESULT_OK only when the current theme differs from the one it passed in the "dark_t"
 * extra.
 */
package com.velvavo.videoeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import app.core.ThemeHelper;

import com.velvavo.transcoder.App;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import de.psdev.licensesdialog.LicensesDialog;

import app.DividerDecoration;
import app.core.CacheManager;
import app.editor.ExportDoneListener;
import app.editor.FeatureFlags;
import app.editor.StorageUtils;
import app.editor.overlay.EditorUtils;
import app.editor.panels.ValueCallback;

import java.util.ArrayList;
import java.util.List;

public class AppInfoActivity extends AppCompatActivity {

    /**
     * Static so the static RowAdapter can style holders; set in onCreate before the adapter is
     * attached, so they are ready when holders are created.
     */
    public static int PrimaryTextColor, SecondaryTextColor;

    /**
     * The dark-theme state the caller launched with, from the "dark_t" extra, false when there is
     * no intent or no extra.
     */
    public boolean darkTheme;

    /**
     * Example: launched with dark_t true, the user switches to light and presses back, so the
     * result is RESULT_OK; with no theme change it is RESULT_CANCELED.
     */
    @Override
    public void onBackPressed()
    {
        // tell the caller whether the theme was changed
        setResult((ThemeHelper.isDarkTheme() == darkTheme) ? RESULT_CANCELED : RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme((Context) this);
        setContentView(R.layout.app_info);

        Intent intent = getIntent();
        darkTheme = (intent != null && getIntent().getBooleanExtra("dark_t", false));

        PrimaryTextColor = EditorUtils.resolveColor(this, android.R.attr.textColorPrimary);
        SecondaryTextColor = EditorUtils.resolveColor(this, android.R.attr.textColorSecondary);

        final RecyclerView recycler = findViewById(R.id.info_list);
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        final ArrayList<Row> rows = new ArrayList<>();

        // Rows appear in the order added; the numbers given to items and switch rows are the
        // actionIds the listener's switch below dispatches on.
        rows.add(Row.ofHeader(R.string.gen_settings));
        {
            // Runs inside onBindViewHolder while the adapter's binding flag is set, so setChecked
            // here syncs the switch with the stored state without firing an action.
            RowBinder binder = holder ->
            {
                holder.toggleSwitch.setVisibility(View.VISIBLE);
                holder.toggleSwitch.setChecked(ThemeHelper.isDarkTheme());
            };
            rows.add(new Row("Dark Theme", 9, binder));
        }
        {
            RowBinder binder = holder ->
            {
                holder.toggleSwitch.setVisibility(View.VISIBLE);
                holder.toggleSwitch.setChecked(FeatureFlags.instance.smoothSeeking);
            };
            rows.add(new Row("SPEED SEEKING", 7, binder));
        }

        // The row for action 8 exists only when StorageUtils.isScopedStorage() is true, so that
        // case is reached only then.
        if (StorageUtils.isScopedStorage()) {
            {
                RowBinder binder = holder ->
                {
                    holder.toggleSwitch.setVisibility(View.VISIBLE);
                    holder.toggleSwitch.setChecked(FeatureFlags.instance.saveFileNotInSubDirectoryAndroid10);
                };
                rows.add(new Row("Save 2", 8, binder));
            }
        }

        rows.add(Row.ofHeader(R.string.gen_support));
        rows.add(Row.ofItem(R.string.problem_report, 0));
        rows.add(Row.ofItem(R.string.gen_contact_us, 1));

        rows.add(Row.ofHeader(R.string.app_name));
        rows.add(Row.ofItem(R.string.gen_rate_us, 2));
        rows.add(Row.ofItem(R.string.gen_invite_friends, 3));

        rows.add(Row.ofHeader(R.string.gen_about));
        rows.add(Row.ofItem(R.string.gen_privacy_policy, 4));
        rows.add(Row.ofItem(R.string.notices_title, 5));

        // The consent row is added only when consent is REQUIRED at the moment the screen is
        // built.
        if (App.appComponent.consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            rows.add(Row.ofItem(R.string.gdpr_consent_title, 6));
        }

        // Called with the actionId of a tapped row or toggled switch; the adapter calls
        // notifyItemChanged right after, so switch rows rebind from the state this callback just
        // changed.
        final RowAdapter adapter = new RowAdapter(rows, new ActionListener()
        {
            @Override
            public void onValue(Integer actionId) {
                switch (actionId) {
                    case 0: // Report a problem
                    case 1: // contact us
                        StorageUtils.sendFeedbackEmail(AppInfoActivity.this);
                        break;

                    case 2: // Rate Us
                    {
                        Activity activity = AppInfoActivity.this;
                        // Tries the market scheme first; if no installed app handles it, the same
                        // details page is opened through the https store URL instead.
                        try {
                            activity.startActivity(EditorUtils.buildStoreIntent(activity, "market://details"));
                        } catch (ActivityNotFoundException ex) {
                            activity.startActivity(EditorUtils.buildStoreIntent(activity, "https://play.google.com/store/apps/details"));
                        }
                        break;
                    }

                    case 3: // invite friends
                        StorageUtils.shareApp(AppInfoActivity.this);
                        break;

                    case 4: // Privacy Policy
                        startActivity(new Intent(AppInfoActivity.this, PrivacyActivity.class));
                        break;

                    case 5: // Open Source Licences
                        // Any exception while building or showing the license dialog leads to
                        // recreate() instead of a crash.
                        try {
                            LicensesDialog.Builder builder = new LicensesDialog.Builder(AppInfoActivity.this);
                            builder.setNotices(R.raw.notices); // notices file
                            builder.build().show();
                        } catch (Exception ex) {
                            recreate();
                        }
                        break;

                    // Every branch passes dismissListener on exactly once, either called directly
                    // or handed to the consent form.
                    case 6: // GDPR Consent
                    {
                        AppInfoActivity activity = AppInfoActivity.this;
                        ExportDoneListener dismissListener = new ExportDoneListener(this);
                        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
                        // Without a required or given consent there is no form to show, and the
                        // listener is told at once.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            dismissListener.onConsentFormDismissed(null);
                            break;
                        }
                        // On load success the form is shown with dismissListener; on load failure
                        // the error goes straight to the same handler.
                        UserMessagingPlatform.loadConsentForm(activity,
                                consentForm -> consentForm.show(activity, dismissListener),
                                dismissListener::onConsentFormDismissed);
                        break;
                    }

                    case 7: // smooth seeking
                        // XOR with true flips the flag, and the new value is saved under
                        // "smooth_seeking" with apply(), which writes asynchronously.
                        FeatureFlags.instance.smoothSeeking ^= true;
                        FeatureFlags.instance.getPrefs().edit().putBoolean("smooth_seeking", FeatureFlags.instance.smoothSeeking).apply();
                        break;

                    case 8: // save outside the sub directory
                        // Same flip-and-save pattern as action 7, stored under the flag's own
                        // name.
                        FeatureFlags.instance.saveFileNotInSubDirectoryAndroid10 ^= true;
                        FeatureFlags.instance.getPrefs().edit().putBoolean("saveFileNotInSubDirectoryAndroid10", FeatureFlags.instance.saveFileNotInSubDirectoryAndroid10).apply();
                        break;

                    case 9: // dark theme
                        // The opposite of the current theme is saved as "isDarkTheme", then
                        // recreate() runs onCreate again, including ThemeHelper.applyTheme, to
                        // build the screen anew.
                        boolean darkThemeEnabled = (!ThemeHelper.isDarkTheme());
                        // update prefs
                        CacheManager.getAddTextPrefs().edit().putBoolean("isDarkTheme", darkThemeEnabled).apply();

                        recreate();
                        break;

                    // Ids with no case, such as a header's -1, do nothing.
                    default:
                        break;
                }
            }
        });

        recycler.setAdapter(adapter);

        // The back button in the layout reports the same result as onBackPressed before finishing.
        findViewById(R.id.action_back).setOnClickListener(view -> {
            setResult((ThemeHelper.isDarkTheme() == darkTheme) ? RESULT_CANCELED : RESULT_OK);
            finish();
        });

        recycler.addItemDecoration(new DividerDecoration(this)
        {
            @Override
            public boolean shouldDrawDivider(View view) {
                // A view whose holder or adapter position is unknown (-1) still gets a divider.
                RecyclerView.ViewHolder holder = recycler.findContainingViewHolder(view);
                int pos = (holder != null ? holder.getAdapterPosition() : -1);
                if (pos == -1) return true;
                // Headers and the last row get none: with 14 rows, position 13 draws no divider
                // while an item at 12 does.
                return !adapter.rows.get(pos).header && pos < adapter.getItemCount() - 1;
            }
        });
    }

    /**
     * One layout, info_item, serves both headers and items; the switch is found under the
     * row_image id.
     */
    public static class RowHolder extends RecyclerView.ViewHolder
    {
        public TextView titleText;
        public Switch toggleSwitch;

        public RowHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.row_text);
            toggleSwitch = itemView.findViewById(R.id.row_image);
        }
    }

    /**
     * A header has actionId -1 and no binder; a row with a binder shows a switch that the binder
     * sets.
     */
    public static class Row
    {
        public boolean header;
        public String title;
        public int actionId;
        public RowBinder binder;

        public Row(String title, int actionId, RowBinder binder) {
            this(false, title, actionId);
            this.binder = binder;
        }

        public Row(boolean header, String title, int actionId) {
            this.header = header;
            this.title = title;
            this.actionId = actionId;
        }

        /**
         * Titles are resolved from string resources through App.application when the row is made.
         */
        public static Row ofHeader(int title) {
            return new Row(true, App.application.getString(title), -1);
        }

        public static Row ofItem(int title, int key) {
            return new Row(false, App.application.getString(title), key);
        }
    }

    /**
     * Receives the actionId of a tapped or toggled row.
     */
    public interface ActionListener extends ValueCallback<Integer> {
    }

    /**
     * Sets up the extra widgets of a holder for one row, such as making its switch visible and
     * checked.
     */
    public interface RowBinder {
        void bind(RowHolder holder);
    }

    public static class RowAdapter extends RecyclerView.Adapter
    {
        public List<Row> rows;
        /**
         * True only while a row's binder runs, so the switch listener can tell a bind-time
         * setChecked from a user toggle.
         */
        public boolean binding;
        public ValueCallback<Integer> listener;

        public RowAdapter(List<Row> rows, ValueCallback<Integer> listener) {
            this.rows = rows;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RowHolder holder = new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.info_item, parent, false));

            // Type 1 is a header, as returned by getItemViewType(). Headers get no click or switch listeners, so
            // tapping them does nothing.
            if (viewType == 1) { // header
                holder.titleText.setTextColor(PrimaryTextColor);
                holder.titleText.setTextSize(18f);

            } else {
                holder.titleText.setTextColor(SecondaryTextColor);
                holder.titleText.setTextSize(15f);

                // Left padding in pixels, since setPadding takes pixels, applied to items but not
                // headers.
                int padding = 30;

                holder.itemView.setPadding(padding, 0, 0, 0);
                // Resolves the theme's selectable background for touch feedback; the TypedArray is
                // recycled after the drawable is read.
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray typedArray = parent.getContext().obtainStyledAttributes(attrs);
                Drawable backgroundResource = typedArray.getDrawable(0);
                holder.itemView.setBackground(backgroundResource);
                typedArray.recycle();

                // Tapping anywhere on a switch row fires its action too, without going through the
                // switch; the rebind then sets the switch from the new state.
                holder.itemView.setOnClickListener(v -> {
                    listener.onValue(rows.get(holder.getAdapterPosition()).actionId);
                    notifyItemChanged(holder.getAdapterPosition()); // refresh
                });
                // The parent check also skips views that have no parent, that is, views not
                // attached to the list.
                holder.toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // ignore changes made while binding
                    if (!binding && holder.itemView.getParent() != null) {
                        listener.onValue(rows.get(holder.getAdapterPosition()).actionId);
                        notifyItemChanged(holder.getAdapterPosition()); // refresh
                    }
                });
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RowHolder h = (RowHolder) holder;

            Row row = rows.get(position);

            h.titleText.setText(row.title);
            // Hidden on every bind because holders are recycled across rows; only a binder shows
            // it again.
            h.toggleSwitch.setVisibility(View.GONE);
            if (row.binder != null) {
                binding = true;
                row.binder.bind((RowHolder) holder);
                binding = false;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks headers and 0 items, the values onCreateViewHolder branches on.
            return rows.get(position).header ? 1 : 0;
        }
    }
}
