/*
 * Shows one selectable row per effect, each with a thumbnail and a name, and creates any missing
 * thumbnails on demand. When a row is bound, a PNG already in the FilterSession cache is loaded
 * with Picasso. Otherwise a ThumbnailRenderTask is queued on the GL surface. loadingState records
 * how far each item has got: absent means never requested, FALSE means requested but not yet
 * saved, and TRUE means saved. The task sets TRUE after the file is written and then calls
 * notifyItemChanged, so the row is bound again and finds the cached file.
 */
package app.editor;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.videoeditor.R;

import app.ui.recycler.SelectableListAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

public class EffectAdapter extends SelectableListAdapter<FontItem, RecyclerView.ViewHolder> {
    public FilterSession filterSession;
    public VideoBaseGlSurfaceView surface;
    public HashMap<FontItem, Boolean> loadingState = new HashMap<>();

    public Handler handler = new Handler(Looper.getMainLooper());

    public EffectAdapter(FilterSession fs, final VideoBaseGlSurfaceView parent) {
        new HashMap<>();
        filterSession = fs;
        surface = parent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final EffectViewHolder holder = new EffectViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_item, parent, false));
        holder.itemView.setOnClickListener(
                itemView -> {
                    // The position is read when the click happens. A click on a row that is
                    // already selected does nothing.
                    if (!EffectAdapter.this.isSelected(holder.getAdapterPosition()))
                        EffectAdapter.this.select(holder.getAdapterPosition(), true);
                });
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder aholder, int position) {
        final EffectViewHolder holder = (EffectViewHolder) aholder;
        super.onBindViewHolder(holder, position);

        final FontItem item = getItem(position);
        // The file name depends only on the source path and the font name. A file left in the
        // cache directory from an earlier session therefore counts as already rendered.
        File cacheFile = filterSession.cacheFileFor(item);
        if (cacheFile.exists()) {
            Picasso.get().load(cacheFile)
                    .placeholder(R.drawable.thumb_placeholder)
                    .into(holder.thumbnail, null);

        } else {
            holder.thumbnail.setImageResource(R.drawable.thumb_placeholder);
            Boolean loadingResult = loadingState.get(item);
            // FALSE is stored before the task is posted, so later binds of the same item never
            // queue a second render. A failed render also leaves FALSE, so this adapter does not
            // retry that item.
            if (loadingResult == null) {
                loadingState.put(item, Boolean.FALSE);
                // The task is handed to the surface's queueEvent, so its GLES20 calls run there
                // rather than on the main thread.
                handler.post(() -> {
                    File outputFile = filterSession.cacheFileFor(item);
                    // The adapter is passed twice: once for its surface, session and loadingState,
                    // and once as the list to notify when the save finishes.
                    surface.queueEvent(new ThumbnailRenderTask(EffectAdapter.this, item, outputFile, EffectAdapter.this));
                });
            } else if (loadingResult) {
                //already rendered
            } else {
                //still rendering, or rendering failed
            }

        }
        holder.title.setText(item.fontName);
    }

    /**
     * Caches the preview image and name views from effect_item so binding does not have to look
     * them up again.
     */
    public static class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView title;

        public EffectViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ef_preview);
            title = view.findViewById(R.id.ef_name);
        }
    }
}
