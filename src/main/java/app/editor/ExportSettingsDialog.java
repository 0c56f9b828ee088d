/*
 * Builds the export settings dialog, where the user picks an output resolution, a video encoder
 * from a static shared list, a bit-rate offset and, when there is audio, an audio engine. Every
 * choice is written into one ExportSettings holder. The save button turns that holder into an
 * ExportSettingsDialog through build and passes it to the callback. The res array and the
 * VideoSizeInfo Capture are shared by the listeners, so a resolution change updates the size that
 * the encoder listener and bit-rate slider read afterwards. Codec entries are created from
 * whatever encoders holds when the dialog is built.
 */
package app.editor;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.TextItemAdapter;
import app.edit.ProjectEditor;
import app.editor.overlay.EditorUtils;
import app.editor.panels.ValueCallback;
import app.overlay.EditorSeekBarAdapter;
import app.ui.recycler.SpacingDecoration;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import bolts.Capture;
import bolts.Task;

import com.velvavo.transcoder.App;
import com.velvavo.videoeditor.R;
import com.solsavex.addtext.ui.EditorSeekBar;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import app.encoder.CodecList;
import com.otaliastudios.transcoder.engine.TrackType;
import app.encoder.CodecSelector;
import app.encoder.VideoSizeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ExportSettingsDialog {
   public final CodecList settings = new CodecList();
   /**
    * Runs each task inline on the calling thread, so the Task.call in createDialog has finished
    * before the following line checks encoders again.
    */
   public static Executor mainExecutor = Runnable::run;
   /**
    * Process-wide list shared by every dialog; loadEncoders appends to it and nothing here clears
    * it.
    */
   public static List<MediaCodecInfo> encoders = new ArrayList<>();
   
   /**
    * id is a position in the size list, which is built in RESOLUTIONS order, so it indexes
    * RESOLUTIONS directly. resolution is stored even when no size is returned or no encoders
    * exist, but then res and the size info keep their old values.
    */
   public static void applyResolution(ExportSettings exportSettings, ProjectEditor project, int[] res, TextItemAdapter adapter, Capture<VideoSizeInfo> disp, EditorSeekBar bitRateSlider, int id){
      exportSettings.resolution = RESOLUTIONS[id];
      int[] size = project.getOutputSize(RESOLUTIONS[id]);
      if(size == null || encoders.isEmpty()) return;
      res[0] = size[0];
      res[1] = size[1];
      // Position 0 is Auto and maps to the first encoder; position p maps to encoders[p - 1], so
      // position 2 uses encoders[1].
      int index = Math.max(0, adapter.getSelectedPosition() - 1);
      VideoSizeInfo info = CodecSelector.fallbackSizeInfo(encoders.get(index), size[0], size[1]);
      disp.set(info);
      // Reapplies the slider's own value after the size info changed, since the bit rate its
      // delegate computes depends on that size.
      bitRateSlider.setProgress(bitRateSlider.getProgress());
   }
   public static AlertDialog createDialog(Context context, ProjectEditor project, boolean hasAudio,
		   int rate,
	       ValueCallback<ExportSettingsDialog> callback){
      ExportSettings exportSettings = new ExportSettings();
      // Size at resolution 1, the original size. When it is null, no dialog is built: the callback
      // receives default settings at once and null is returned, so callers must handle a null
      // dialog.
      int[] res = project.getOutputSize(1);
      if(res == null){
         callback.onValue(exportSettings.build());
         return null;
      }
      String textAuto = context.getString(R.string.exo_track_selection_auto);
      View dialogView = LayoutInflater.from(context).inflate(R.layout.save_settings, null);
      RecyclerView sizes = dialogView.findViewById(R.id.video_sizes);
      RecyclerView vEncoderList = dialogView.findViewById(R.id.video_encoders);
      EditorSeekBar bitRateSlider = dialogView.findViewById(R.id.v_bit_rate_slider);
      TextView bitRate = dialogView.findViewById(R.id.v_bit_rate);
      SpacingDecoration decoration = new SpacingDecoration(StorageUtils.dpToPx(4.0F));
      Executor executor = mainExecutor;
      if(encoders.isEmpty()){
         Task.call(ResetTask.INSTANCE, executor);
      }
      // Holds the chosen encoder's size info; while it is empty, moving the slider off zero
      // changes neither the label nor the bit rate.
      Capture<VideoSizeInfo> info = new Capture<>();
      if(!encoders.isEmpty()){
         VideoSizeInfo videoSizeInfo = CodecSelector.fallbackSizeInfo(encoders.get(0), res[0], res[1]);
         info.set(videoSizeInfo);
      }
      else{
         FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("No encoders found"));
      }
      TextItemAdapter adapter = new TextItemAdapter();
      adapter.addItem(textAuto);
      for(int i = 0; i < encoders.size(); i++){
         adapter.addItem("Codec #" + (i + 1));
      }
      adapter.select(0, true);
      vEncoderList.setAdapter(adapter);
      adapter.selectionListener = id -> {
         int index = Math.max(0, id - 1);
         // Auto leaves sourcePath null, so build registers no name comparator, yet the size info
         // is still taken from the first encoder.
         exportSettings.sourcePath = id == 0 ? null : encoders.get(index).name;
         info.set(CodecSelector.fallbackSizeInfo(encoders.get(index), res[0], res[1]));
      };
      vEncoderList.addItemDecoration(decoration);
      vEncoderList.setLayoutManager(new LinearLayoutManager(vEncoderList.getContext(), LinearLayoutManager.HORIZONTAL, false));
      // With fewer than two encoders the list offers at most Auto plus one codec, so it is hidden.
      if(encoders.size() < 2){
         vEncoderList.setVisibility(View.GONE);
      }
      TextItemAdapter sizeItemAdapter = new TextItemAdapter();
      for(int resolution : RESOLUTIONS){
         if(resolution == 1){
            sizeItemAdapter.addItem(context.getString(R.string.button_original));
         }
         else{
            sizeItemAdapter.addItem(resolution + "p");
         }
      }
      sizes.setAdapter(sizeItemAdapter);
      // Two rows laid out horizontally.
      sizes.setLayoutManager(new GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false));
      sizes.addItemDecoration(decoration);
      sizeItemAdapter.select(0, true);
      sizeItemAdapter.selectionListener = id -> applyResolution(exportSettings, project, res, adapter, info, bitRateSlider, id);
      EditorSeekBarAdapter adapter1 = new EditorSeekBarAdapter(){
         @Override
         public void onProgressChanged(int seekBar, int new_){
            long selectedBitRate;
            // Progress runs from -100 to 100, and 0 means Auto. Otherwise the estimate for the
            // chosen size and frame rate moves by 18,000 per step, with a floor of 200,000. An
            // estimate of 2,000,000 at progress 50 gives 2,900,000, formatted as 2.9. An estimate
            // of 1,500,000 at progress -100 gives -300,000, which is raised to 200,000.
            if(new_ == 0){
               bitRate.setText(textAuto);
               exportSettings.bitRate = Long.MIN_VALUE;
            }
            else if(info.get() != null){
               VideoSizeInfo r = info.get();
               long b = EditorUtils.estimateBitrate(r.width, r.height, rate);
               selectedBitRate = Math.max(200000L, b + (new_ * 18000));
               bitRate.setText(context.getString(R.string.exo_track_bitrate, selectedBitRate / 1_000_000f));
               exportSettings.bitRate = selectedBitRate > 0 ? selectedBitRate : Long.MIN_VALUE;
            }
         }
      };
      bitRateSlider.min = -100;
      bitRateSlider.max = 100;
      // Progress is set to 0 before the delegate is attached; bitRate already defaults to
      // Long.MIN_VALUE, the same value Auto writes.
      bitRateSlider.setProgress(0);
      bitRateSlider.setDelegate(adapter1);
      if(hasAudio){
         dialogView.findViewById(R.id.a_section_t).setVisibility(View.VISIBLE);
         RecyclerView audioEngines = dialogView.findViewById(R.id.audio_engines);
         audioEngines.addItemDecoration(decoration);
         audioEngines.setLayoutManager(new LinearLayoutManager(audioEngines.getContext(), LinearLayoutManager.HORIZONTAL, false));
         TextItemAdapter audioAdapter = new TextItemAdapter();
         audioAdapter.addItem(textAuto);
         audioAdapter.addItem(App.application.getString(R.string.exo_track_selection_title_audio) + " #2");
         audioEngines.setAdapter(audioAdapter);
         audioAdapter.select(0, true);
         // Auto maps to engine 0 and the second entry to 3; these are the only values produced
         // here.
         audioAdapter.selectionListener = id -> exportSettings.audioEngine = id == 0 ? 0 : 3;
      }
      AlertDialog dialog = new MaterialAlertDialogBuilder(context, 0).setView(dialogView).create();
      View viewById = dialogView.findViewById(R.id.save_positive);
      // build runs at click time, so the result reflects the latest choices; the dialog is
      // dismissed after the callback returns.
      viewById.setOnClickListener(view -> {
         callback.onValue(exportSettings.build());
         dialog.dismiss();
      });
      return dialog;
   }
   
   /**
    * Appends the codecs CodecSelector finds for video/avc to the shared list and returns null;
    * each call appends again.
    */
   public static Object loadEncoders(){
      CodecSelector selector = new CodecSelector();
      encoders.addAll(selector.findCodecs("video/avc", false));
      return null;
   }
   
   public ExportSettingsDialog(){
      //NOOP
   }
   /**
    * Mutable choices collected by the dialog; resolution 1 is the original size and a bit rate of
    * Long.MIN_VALUE is what Auto sets.
    */
   public static class ExportSettings {
      public String sourcePath;
      public int resolution = 1;
      public long bitRate = Long.MIN_VALUE;
      public int audioEngine = 0;
      public long defaultBitRate = Long.MIN_VALUE;
      /**
       * Copies the chosen values into a new ExportSettingsDialog and, when an encoder name is set,
       * registers a NameMatchComparator for the video track in its CodecList.
       */
      public ExportSettingsDialog build(){
         ExportSettingsDialog cl = new ExportSettingsDialog();
         if(!TextUtils.isEmpty(sourcePath)){
            cl.settings.comparators.values.put(TrackType.VIDEO, new NameMatchComparator(sourcePath));
         }
         cl.sourcePath = sourcePath;
         cl.resolution = resolution;
         cl.bitRate = bitRate;
         cl.audioEngine = audioEngine;
         return cl;
      }
   }
   /**
    * Entries match the size list positions one to one; 1 is shown as the original label and every
    * other value with a p suffix.
    */
   public final static int[] RESOLUTIONS = {1, 1080, 720, 640, 560, 480, 360, 240};
   public boolean enabled;
   public long bitRate;
   public int resolution;
   public String sourcePath;
   public int audioEngine;
}
