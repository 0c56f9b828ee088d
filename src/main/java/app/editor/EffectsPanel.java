/*
 * Lets the user choose an effect for the playlist's current clip, previews it on the GL surface
 * and, when the panel is closed, returns the resulting effect list through a cancelable callback.
 * The constructor sizes two per-clip arrays to the playlist length. setSecondaryView builds the
 * effect list and intensity seek bar and restores the clip's saved effect. The selection and
 * seek-bar callbacks write into those arrays and set dirty. refresh releases the filter session,
 * then either cancels the callback or rebuilds the timeline effects from the per-clip choices.
 */
package app.editor;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.edit.ProjectEditor;
import app.editor.background.PanelHost;
import app.editor.background.ViewSlot;
import app.effect.EffectChain;
import app.effect.EffectType;
import app.effect.TuneFilter;
import app.effect.ShaderEffect;
import app.overlay.text.LifeSpan;
import app.ui.recycler.SelectableListAdapter;

import com.velvavo.glsurface.VideoBaseGlSurfaceView;
import com.velvavo.project.EffectItem;
import com.velvavo.project.Effects;
import com.velvavo.project.MediaData;
import com.velvavo.videoeditor.EditorActivity;
import com.velvavo.videoeditor.R;
import com.solsavex.addtext.ui.EditorSeekBar;
import com.solsavex.common.ui.recycleview.SpeedScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class EffectsPanel extends ViewSlot implements EffectRefreshListener {
	public View controlCenter;
	public ProjectEditor timelineSource;
	public PlaylistController mediaProvider;
	public FontItem[] effectItems;
	public ShaderEffect[] effectInstances;
	public PanelHost editorHost;
	public EffectAdapter effectsAdapter;
	public final VideoBaseGlSurfaceView glView;
	public MediaData media;
	/**
	 * Set by any effect selection or intensity change; while it is false, refresh cancels the
	 * callback instead of delivering effects.
	 */
	public boolean dirty;
	public FilterSession mediaSource;
	public final Cancelable<Effects> effectsCallback;
	public final View containerView;
	
	public EffectsPanel(PanelHost host, Cancelable<Effects> effects, MediaData mediaItem, PlaylistController mediaProvider, ProjectEditor timelineSource){
		editorHost = host;
		effectsCallback = effects;
		EditorActivity.EditorPanelHost editorHost = (EditorActivity.EditorPanelHost) host;
		containerView = editorHost.findView(R.id.player_view_container);
		this.media = mediaItem;
		this.mediaProvider = mediaProvider;
		this.timelineSource = timelineSource;
		glView = containerView.findViewById(R.id.video_v);
		controlCenter = editorHost.findView(R.id.play_control_center);
		// Both arrays are indexed by playlist position and hold one slot per clip as the list
		// stood at construction, so any index from getCurrentIndex must stay below that length.
		effectInstances = new ShaderEffect[mediaProvider.getMediaList().size()];
		effectItems = new FontItem[effectInstances.length];
	}
	
	@Override
	public void setSecondaryView(View secondaryView){
		this.secondaryView = secondaryView;
		Context context = secondaryView.getContext();
		RecyclerView list = secondaryView.findViewById(R.id.effects_rv);
		list.setLayoutManager(new SpeedScrollLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
		list.setItemAnimator(null);
		EditorSeekBar progressBar2 = this.secondaryView.findViewById(R.id.value_seek_bar);
		mediaSource = new FilterSession(media.getMediaUri(), media.getMimeType());
		effectsAdapter = new EffectAdapter(mediaSource, (VideoBaseGlSurfaceView) ((EditorActivity.EditorPanelHost) editorHost).findView(R.id.video_v));
		effectsAdapter.selectionListener = new SelectableListAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged(int position){
				// Returns early when no clip is current (index -1) or when the item or its loaded
				// chain is null, leaving the per-clip arrays untouched.
				int index = mediaProvider.getCurrentIndex();
				if(index == -1){
					return;
				}
				FontItem o = effectsAdapter.getItem(position);
				if(o == null){
					return;
				}
				EffectChain fontN = o.loadFont();
				if(fontN == null){
					return;
				}
				dirty = true;
				effectInstances[index] = fontN;
				effectItems[index] = o;
				// Applies the chain to the live renderer and repaints; the chain and item are also
				// kept per clip so refresh can rebuild effects for every edited clip, not only the
				// current one.
				glView.renderer.filterChain.options.setFilter(fontN, true, TuneFilter.class);
				glView.requestRender();
				progressBar2.updateProgress(fontN.getIntensity(), false);
			}
		};
		ArrayList<FontItem> fontItems = new ArrayList<>();
		for(EffectType type : EffectType.values()){
			fontItems.add(new FontItem(type));
		}
		effectsAdapter.items.addAll(fontItems);
		effectsAdapter.notifyDataSetChanged();
		list.setAdapter(effectsAdapter);
		progressBar2.setDelegate(new EditorSeekBar.ProgressListener(){
			@Override
			public void onTouchReleased(){
				controlCenter.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onProgressChanged(int seekBar, int new_){
				// The playback controls stay hidden while the user drags and are shown again by
				// onTouchReleased.
				controlCenter.setVisibility(View.GONE);
				if(seekBar == 0)
					return;
				int index = EffectsPanel.this.mediaProvider.getCurrentIndex();
				if(index == -1){
					return;
				}
				ShaderEffect
						chain =
						EffectsPanel.this.effectInstances[index];
				// Only an EffectChain carries an intensity, so a clip with an empty slot or
				// another ShaderEffect ignores the slider.
				if(chain instanceof EffectChain){
					EffectsPanel.this.dirty = true;
					EffectChain iEffectChain = (EffectChain) chain;
					iEffectChain.setIntensity(new_);
					EffectsPanel.this.glView.requestRender();
				}
			}
		});
		MediaData imported = mediaProvider.getCurrentMedia();
		// Restores the current clip's saved effect by matching its alias against each item's
		// fontName; with no match, nothing is selected.
		if(imported.effectItem != null){
			String alias = imported.effectItem.alias();
			for(FontItem font : effectsAdapter.items){
				if(font.fontName.equals(alias)){
					int index = effectsAdapter.items.indexOf(font);
					effectsAdapter.select(index, true);
					progressBar2.setProgress(imported.effectItem.getIntensity());
					controlCenter.setVisibility(View.VISIBLE);
					// dirty is cleared after select, so if the selection callback ran and set it,
					// restoring the saved choice alone does not count as an edit.
					dirty = false;
					list.scrollToPosition(index);
					break;
				}
			}
		}
		else {
			effectsAdapter.select(0, false);
		}
	}
	
	@Override
	public void refresh(){
		// Release the filter session on the GL thread
		if(mediaSource != null){
			glView.queueEvent(() -> mediaSource.release());
		}
		if(effectsCallback != null){
			if(!dirty){
				effectsCallback.cancel();
			}
			else {
				// Starts from a copy of the first layer's effects; each edited clip removes the
				// first of these that starts at the clip's offset, and the rest are merged back
				// afterwards.
				ArrayList<EffectItem> imports = new ArrayList<>(timelineSource.project.firstLayer());
				Effects alpha = new Effects();
				alpha.items.add(new ArrayList<>());
				delete:
				for(int idx2 = 0; idx2 < effectItems.length; idx2++){
					FontItem item = effectItems[idx2];
					if(item != null){
						MediaData mediaItem = mediaProvider.getMediaList().get(idx2);
						long offset = mediaProvider.positionOfIndex(idx2);
						// Choosing "original" adds nothing, so the clip's previous effect is only
						// removed; any other choice spans the whole clip, with intensity 100 when
						// the effect is not an EffectChain.
						if(!"original".equals(item.fontName)){
							LifeSpan span = LifeSpan.create(offset, offset + mediaItem.getDuration());
							ShaderEffect effect = effectInstances[idx2];
							alpha.items.get(0).add(new EffectItem(span, item.source.name, effect instanceof EffectChain ? ((EffectChain) effect).getIntensity() : 100, item.fontName));
						}
						for(Iterator<EffectItem> iterator = imports.iterator(); iterator.hasNext(); ){
							EffectItem imported = iterator.next();
							if(imported.span.start == offset){
								iterator.remove();
								// Moves on to the next clip, so at most one existing item is
								// replaced per clip.
								continue delete;
							}
						}
					}
				}
				if(!imports.isEmpty()){
					alpha.items.get(0).addAll(imports);
					// Example: clips start at 0 and 5000, old effects start at 0 and 5000, and
					// only clip 1 was edited. The old 5000 entry is dropped, the new one is added,
					// the 0 entry is appended back, and sorting yields [0 old, 5000 new].
					Collections.sort(alpha.items.get(0), (o1, o2) -> {
						return Long.compare(o1.span.start, o2.span.start);
					});
				}
				effectsCallback.accept(alpha);
			}
		}
	}
}
