/*
 * RecyclerView adapter that shows share targets from a SocialItem list, each as a label and an
 * icon. A target with a bundled icon resource uses it; otherwise the installed app's application
 * icon is loaded from the PackageManager, padded and shown with the mask view. Taps on the icon go
 * to the optional listener with the tapped item.
 */
package app.editor.overlay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;

import java.util.List;

/**
 * - Simple Social Item Adapter
 */
public class SocialAdapter extends RecyclerView.Adapter {
    public List<SocialItem> items;
    /**
     * Optional; taps are ignored while it is null.
     */
    public OnItemClickListener listener;

    public SocialAdapter(List<SocialItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.single_social, parent , false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // The position is looked up when tapped, not when the holder is created, because one
        // holder is rebound to many positions.
        viewHolder.iconView.setOnClickListener(v -> {
            if(listener != null) {
                SocialItem selection = items.get(viewHolder.getAdapterPosition());
                listener.onItemClick(selection);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder)holder;
        SocialItem item = items.get(position);
        Context c = vh.itemView.getContext();
        
        // Holders are reused, so padding and mask are reset before each bind and set again only
        // for the package-icon case.
        vh.iconView.setPadding(0,0,0,0);
        vh.maskView.setVisibility(View.GONE);
        vh.nameView.setText(item.label);
        if(item.iconRes != null) {
            vh.iconView.setImageResource(item.iconRes);
        } else {
            vh.maskView.setVisibility(View.VISIBLE);
            //No bundled icon: use the installed app's icon
            try {
                Drawable drawable = c.getPackageManager()
                        .getApplicationIcon(item.packageName);
                
                vh.iconView.setImageDrawable(drawable);
                vh.iconView.setPadding(10,10,10,10);
            } catch (PackageManager.NameNotFoundException e) {
                // When the package is not installed the icon is cleared rather than keeping a
                // previous row's image.
                vh.iconView.setImageDrawable(null);
                e.printStackTrace();
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SocialItem item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public View maskView;

        public ViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.social_name);
            iconView = v.findViewById(R.id.social_icon);
            maskView = v.findViewById(R.id.social_mask);
        }
    }
}
