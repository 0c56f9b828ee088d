/*
 * Describes one visual clip on the timeline, video or image, and hands it to the renderer as a
 * RenderSource. Its fields hold the source URI, size, rotation, trim and crop, position matrix,
 * backgrounds, audio flags, transition, and tune values wrapped in a BFS. The RenderSource getters
 * derive render inputs from these fields, such as the crop matrix, aspect ratio and background.
 * cloneA copies the mutable parts, and the Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, with the tune values carried as a JSON string.
 */
package com.velvavo.project;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.BackgroundHolder;
import app.callback.GlUtil;
import app.edit.MediaUtils;
import app.effect.FilterConfig;
import app.media.player.MimeTypes;
import app.overlay.text.Sticker;
import render.layer.Background;
import render.layer.RenderSource;
import app.transition.TransitionParams;

import com.velvavo.glsurface.BackgroundT;
import com.velvavo.transcoder.CropParams;
import com.velvavo.transcoder.TrimParams;
import com.velvavo.transcoder.TrimUs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

@Keep
public class MediaData
    implements Parcelable, Cloneable, RenderSource {

  /**
   * Transient and not written by writeToParcel, so a clip restored from a Parcel has no effect
   * item until one is assigned.
   */
  public transient EffectItem effectItem;

  public BFS bfs;

  public String mediaUri;
  public long totalDuration;
  public int width;
  public int height;
  public int rotation;

  public TrimParams trimParams;
  public CropParams cropParams;
  public String mimeType;
  public float[] positionTransform;
  public ArrayList<VideoBackground> backgrounds = new ArrayList<>();

  public boolean silent;
  public int audioTrackStatus;

  public Transition transition;

  public boolean twoPlusCh;

  @Override
  public float getRatio() {
    return mediaRatio();
  }

  @Override
  public String getUri() {
    return this.mediaUri;
  }

  @Override
  public FilterConfig getFilter() {
    return effectItem;
  }

  @Override
  public TuneValues getTuneValues() {
    if (bfs != null) {
      return bfs.tuneValues;
    }
    return null;
  }

  public int getWidth() {
    return this.width;
  }

  public int getHeight() {
    return this.height;
  }

  @Override
  public float[] getTextureTransform() {
    return MediaUtils.buildCropMatrix(this.cropParams);
  }

  /**
   * Requires at least one background, because rootBackground returns null for an empty list; the
   * first background's type is turned into an index through TransitionParams.colorIndexes.
   */
  @Override
  public Background getBackground() {
    VideoBackground background = rootBackground();
    BackgroundT backgroundT = background.getType();
    int backgroundType = TransitionParams.colorIndexes.get(backgroundT);
    return new Background(backgroundType,
        background.getInfo(),
        background.getTransform(),
        background.getMode(),
        background.getBlur()
    );
  }

  @Override
  public int getRotation() {
    return this.rotation;
  }

  @Override
  public float[] getPosition() {
    return this.positionTransform;
  }

  public MediaData(String mediaUri, long totalDuration, TrimParams trimParams, CropParams cropParams) {
    this.mediaUri = mediaUri;
    this.totalDuration = totalDuration;
    this.trimParams = trimParams;
    this.cropParams = cropParams;
    // Stores a reference to GlUtil.IDENTITY_MATRIX itself rather than a new array, and cloneA goes
    // on sharing whatever array is set here.
    this.positionTransform = GlUtil.IDENTITY_MATRIX;
  }

  public MediaData(String mediaUri, TrimUs trimUs, long position) {

  }

  public boolean doesBackgroundTypeMatch(BackgroundT backgroundT) {
    return rootBackground() != null && rootBackground().getType() == backgroundT;
  }

  public int getAudioTrackStatus() {
    return audioTrackStatus;
  }

  public ArrayList<VideoBackground> getBackgrounds() {
    return backgrounds;
  }

  /**
   * Uses the trim's duration() when a trim exists, otherwise the length of the whole source.
   */
  public long getDuration() {
    if (this.getTrim() != null) {
      return this.getTrim().duration();
    }
    return this.getTotalDuration();
  }

  public MediaData getHeader() {
    return null;
  }

  public String getMediaUri() {
    return mediaUri;
  }

  /**
   * Integer division rounds down, so a duration of 5001 gives 2500.
   */
  public long getMidPoint() {
    return this.getDuration() / 2L;
  }

  public String getMimeType() {
    return mimeType;
  }

  public float[] getPositionTransform() {
    return positionTransform;
  }

  public long getStart() {
    if (this.getTrim() != null) {
      return this.getTrim().start;
    }
    return 0L;
  }

  public long getTotalDuration() {
    return totalDuration;
  }

  public Transition getTransition() {
    return transition;
  }

  public CropParams getCrop() {
    return cropParams;
  }

  public TrimParams getTrim() {
    return trimParams;
  }

  /**
   * Audio counts only when the track status is 2, the clip is not marked silent, and it does not
   * have more than two channels.
   */
  public boolean hasAudio() {
    return hasAudioTrack() && !this.isSilent() && !twoPlusCh;
  }

  public boolean hasAudioTrack() {
    return audioTrackStatus == 2;
  }

  public boolean hasMoreThanTwoChannels() {
    return twoPlusCh;
  }

  public boolean isImage() {
    return MimeTypes.isImage(this.getMimeType());
  }

  public boolean isSilent() {
    return this.silent;
  }

  /**
   * Scales width and height by the crop's picture scales before dividing; 1920x1080 without a crop
   * gives about 1.78, and pictureScaleX 0.5 with pictureScaleY 1 gives about 0.89.
   */
  public float mediaRatio() {
    float ratio = 1.0F;
    float horizontalScaleFactor = 1.0F;
    if (this.getCrop() != null) {
      horizontalScaleFactor = this.getCrop().pictureScaleX;
      ratio = this.getCrop().pictureScaleY;
    }
    return (horizontalScaleFactor * (float) this.getWidth()) / (ratio * (float) this.getHeight());
  }

  /**
   * Only the first entry is used for rendering; returns null when the list is null or empty.
   */
  public VideoBackground rootBackground() {
    return backgrounds != null && backgrounds.size() > 0 ? backgrounds.get(0) : null;
  }

  public void setAudioTrackStatus(int audioTrackStatus) {
    this.audioTrackStatus = audioTrackStatus;
  }

  public void setBackground(VideoBackground background) {
    // Compared by reference: passing the shared default instance clears the list, so
    // rootBackground then returns null, while any other background replaces the list with a
    // one-item list.
    if (background == BackgroundHolder.defaultBackground) {
      this.backgrounds = new ArrayList<>();
    } else {
      ArrayList<VideoBackground> backgrounds = new ArrayList<>();
      backgrounds.add(background);
      this.backgrounds = backgrounds;
    }
  }

  public void setBackgrounds(ArrayList<VideoBackground> backgrounds) {
    this.backgrounds = backgrounds;
  }

  public void setHasMoreThanTwoChannels(boolean hasMoreThanTwoChannels) {
    this.twoPlusCh = hasMoreThanTwoChannels;
  }

  public void setHeader(MediaData header) {
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public void setPositionTransform(float[] positionTransform) {
    this.positionTransform = positionTransform;
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  public void setSilent(boolean silent) {
    this.silent = silent;
  }

  public void setTotalDuration(long totalDuration) {
    this.totalDuration = totalDuration;
  }

  public void setTransition(Transition transition) {
    this.transition = transition;
  }

  /**
   * Creates the BFS wrapper on first use so that getTuneValues can return the values afterwards.
   */
  public void setTuneValues(TuneValues tuneValues) {
    if (this.bfs == null) {
      this.bfs = new BFS();
    }
    this.bfs.tuneValues = tuneValues;
  }

  public void setUri(String assetUri) {
    this.mediaUri = assetUri;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void addCrop(CropParams cropParams) {
    this.cropParams = cropParams;
  }

  public void addTrim(TrimParams trimParams) {
    this.trimParams = trimParams;
  }

  /**
   * Object.clone copies fields shallowly, so cloneTheInternals then puts in copies of the tune
   * values, backgrounds, trim and crop; other references, such as the position array, transition
   * and effect item, stay shared. If cloning throws, the exception is recorded and null is
   * returned.
   */
  public MediaData cloneA() {
    MediaData instance = null;
    try {
      instance = (MediaData) clone();
      instance = cloneTheInternals(instance);
    } catch (CloneNotSupportedException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    return instance;
  }

  public MediaData cloneTheInternals(MediaData other) {
    TuneValues tuneValues = null;
    if (this.bfs != null) {
      tuneValues = this.bfs.tuneValues;
    }
    // When there are no tune values, other keeps the bfs it already had, which after clone() is
    // the same object as this.bfs.
    if (tuneValues != null) {
      other.bfs = new BFS();
      other.bfs.tuneValues = tuneValues.cloneA();
    }
    if (this.backgrounds != null) {
      ArrayList<VideoBackground> backgrounds = new ArrayList<>();
      for (VideoBackground v : this.backgrounds) {
        backgrounds.add(new VideoBackground(v));
      }
      other.backgrounds = backgrounds;
    }

    if (this.trimParams != null) {
      other.addTrim(new TrimParams(this.trimParams));
    }
    if (this.cropParams != null) {
      other.addCrop(new CropParams(this.cropParams));
    }
    return other;
  }

  /**
   * Returns false when the trim starts at or before 0 and ends at 0 or earlier, or at or past the
   * total. With a total of 10000, trims of 0 to 10000 and 0 to 0 give false, while 0 to 5000 and
   * 1000 to 10000 give true.
   */
  public boolean shouldTrim() {
    TrimParams trim = getTrim();
    if (trim != null) {
      return !((trim.start <= 0 && ((trim.end <= 0) || (trim.end >= getTotalDuration()))));
    } else {
      return false;
    }
  }

  public MediaData(Parcel in) {
    mediaUri = in.readString();
    totalDuration = in.readLong();
    width = in.readInt();
    height = in.readInt();
    trimParams = in.readParcelable(TrimParams.class.getClassLoader());
    cropParams = in.readParcelable(CropParams.class.getClassLoader());
    mimeType = in.readString();
    // readFloatArray needs the written array to have the same length as this 16-element buffer.
    positionTransform = new float[16];
    in.readFloatArray(positionTransform);
    backgrounds = in.createTypedArrayList(VideoBackground.CREATOR);
    silent = in.readInt() == 1;
    audioTrackStatus = in.readInt();
    // If the JSON is malformed, bfs stays null and the error is recorded; the string has already
    // been read, so the fields after it are still read in order.
    try {
      bfs = Sticker.json.fromJson(in.readString(), BFS.class);
    } catch (JsonSyntaxException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    transition = in.readParcelable(Transition.class.getClassLoader());
    rotation = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mediaUri);
    dest.writeLong(totalDuration);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeParcelable(trimParams, flags);
    dest.writeParcelable(cropParams, flags);
    dest.writeString(mimeType);
    dest.writeFloatArray(positionTransform);
    dest.writeTypedList(backgrounds);
    dest.writeInt(silent ? 1 : 0);
    dest.writeInt(audioTrackStatus);
    // The BFS wrapper is written as a JSON string through Sticker.json rather than as a
    // Parcelable, matching the read in the Parcel constructor.
    dest.writeString(Sticker.json.toJson(bfs));
    dest.writeParcelable(transition, flags);
    dest.writeInt(rotation);
  }

  @SuppressWarnings("unused")
  public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
    @Override
    public MediaData createFromParcel(Parcel in) {
      return new MediaData(in);
    }

    @Override
    public MediaData[] newArray(int size) {
      return new MediaData[size];
    }
  };

}
