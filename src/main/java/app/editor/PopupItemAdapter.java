/*
 * Array adapter for popup rows, each showing a text resource with an icon drawn at the text's
 * right end. Rows are inflated from a layout the caller chooses, which must contain
 * R.id.popup_text.
 */
package app.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvavo.videoeditor.R;

public class PopupItemAdapter extends ArrayAdapter<PopupItemAdapter.PopupItem> {
    public final int layoutResId;

    public static class PopupItem {
        public final int id;
        public final int iconRes;
        public final int textRes;

        public PopupItem(int textRes, int iconRes) {
            this.textRes = textRes;
            this.iconRes = iconRes;
            // The text resource doubles as the id, so two items with the same text share an id.
            this.id = textRes;
        }
    }

    public PopupItemAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.layoutResId = layoutResId;
    }

    @Override
    public long getItemId(int i) {
        // A negative position or a null item reports id 0.
        return (i < 0 || getItem(i) == null) ? 0 : getItem(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused; only new rows are inflated.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(this.layoutResId, viewGroup, false);
        }

        PopupItem item = getItem(i);

        TextView textView = (TextView) view.findViewById(
            R.id.popup_text);
        textView.setText(item.textRes);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.iconRes, 0);

        return view;
    }

}
