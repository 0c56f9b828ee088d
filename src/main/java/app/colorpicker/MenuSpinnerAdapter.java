/*
 * Adapts menu entries into rows of one layout, used for both the spinner's closed view and its
 * drop-down. Each entry has an icon, a title, an optional footer, an enabled flag and an id. Rows
 * are reused when the list passes a convert view, and disabled entries are greyed and cannot be
 * selected.
 */
package app.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;

import androidx.appcompat.content.res.AppCompatResources;

public class MenuSpinnerAdapter extends ArrayAdapter<MenuSpinnerAdapter.MenuItem2> {
    public Context context;

    public static class MenuItem2 {
        public final String footer;
        public final boolean enabled;
        public final int iconRes;
        public final int id;
        public final String title;

        public MenuItem2(int iconRes, String title, String footer, boolean enabled, int id) {
            this.iconRes = iconRes;
            this.title = title;
            this.footer = footer;
            this.enabled = enabled;
            this.id = id;
        }

        /**
         * ArrayAdapter uses this text when it turns an item into a string, for example when
         * filtering.
         */
        public String toString() {
            return this.title;
        }
    }

    public MenuSpinnerAdapter(Context context) {
        super(context, R.layout.drawing_top_menu_spinner_item);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is passed; a reused row still holds the previous
        // item's values, so every field is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.drawing_top_menu_spinner_item, parent, false);
        }
        MenuItem2 item = getItem(position);
        TextView text1 = (TextView) convertView.findViewById(R.id.title);
        TextView text2 = (TextView) convertView.findViewById(R.id.title_footer);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        text1.setText(item.title);
        icon.setImageDrawable(AppCompatResources.getDrawable(convertView.getContext(), item.iconRes));
        // A null footer hides the footer view with GONE, so it takes no space and no stale footer
        // stays from a recycled row; an empty string still shows it.
        if (item.footer != null) {
            text2.setVisibility(View.VISIBLE);
            text2.setText(item.footer);
        } else {
            text2.setVisibility(View.GONE);
        }
        text1.setEnabled(item.enabled);
        // The row's view id becomes the item's id, so code that receives the row view can tell
        // which entry it shows.
        convertView.setId(item.id);
        return convertView;
    }

    @Override // android.widget.ArrayAdapter
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override // android.widget.BaseAdapter
    public boolean isEnabled(int position) {
        // Disabled entries are reported as not enabled, so the list does not let them be selected;
        // only the title text is also greyed.
        return getItem(position).enabled;
    }
}
