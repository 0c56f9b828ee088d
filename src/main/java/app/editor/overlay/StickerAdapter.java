/*
 * List adapter that shows stickers as images in single_sticker rows. Each item is a drawable
 * resource id, and a tap on the preview is reported to the inherited listener as ItemAction.ITEM
 * with the holder's current position.
 */
package app.editor.overlay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.videoeditor.R;
import app.ui.recycler.BaseListAdapter;
import app.ui.recycler.ItemAction;

/**
 * Simple Sticker View Adapter
 * - Basic Sticker [Image] View
 */
public class StickerAdapter extends BaseListAdapter {

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewView;
        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.sticker_preview);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row itself.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.single_sticker, parent,false);

        final StickerViewHolder h = new StickerViewHolder(itemView);
        //Item Action Listener
        h.previewView.setOnClickListener(v -> {
            // NO_POSITION means the holder no longer has an adapter position, for example while
            // being removed, and such clicks are ignored.
            if(listener != null && h.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemAction(h.getAdapterPosition(), ItemAction.ITEM);
            }
        });
        return h;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        StickerViewHolder h = (StickerViewHolder)holder;
        // Items must be Integer drawable resource ids; any other item type throws
        // ClassCastException here.
        Integer item = (Integer)getItem(position);
        h.previewView.setImageResource(item);
    }
}
