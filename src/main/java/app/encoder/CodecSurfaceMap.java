/*
 * Keeps codecs keyed by name, each paired with an optional Surface, along with source and limit
 * providers, a registry and a codec selector. releaseAll frees every codec and its Surface, then
 * empties the map.
 */
package app.encoder;

import android.media.MediaCodec;
import android.util.Pair;
import android.view.Surface;

import app.common.Provider;
import app.source.SampleSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CodecSurfaceMap {
  public final Provider<List<SampleSource>> sources;
  public final Provider<Integer> limit;
  public final CodecSelector lister;
  public final CodecList registry;
  public HashMap<String, Pair<MediaCodec, Surface>> codecSurfaces = new HashMap<>();

  public CodecSurfaceMap(Provider<List<SampleSource>> sources,
      Provider<Integer> limit, CodecList registry) {
    this.sources = sources;
    this.limit = limit;
    this.registry = registry;
    this.lister = new CodecSelector();
  }

  public void releaseAll() {
    // Removing through the iterator clears each entry as it goes, so the map ends empty and the
    // same codec is not released twice.
    Iterator<Pair<MediaCodec, Surface>> itr = codecSurfaces.values().iterator();
    while (itr.hasNext()) {
      Pair<MediaCodec, Surface> item = itr.next();
      item.first.release();
      if (item.second != null) {
        item.second.release();
      }
      itr.remove();
    }
  }
}
