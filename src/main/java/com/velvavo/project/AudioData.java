/*
 * Describes one audio clip in a project: its source URI, name, full duration, a trim range, a
 * placement value named position2 and a MIME type. The constructors build a clip from scratch,
 * copy another clip, or copy it with a new trim, and the Parcel constructor must read fields in
 * the same order writeToParcel writes them. length reports the trimmed length, and myEquals
 * compares clips by URI, position2 and trim.
 */
package com.velvavo.project;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.velvavo.transcoder.TrimParams;

@Keep
public class AudioData implements Parcelable {
  public String mediaUri;
  public String displayName;
  public long totalDuration;
  public TrimParams trimParams;
  public long position2;
  public String mimeType;

  /**
   * The trim is duplicated through copy(), so later edits to one clip's trim do not reach the
   * other; position2 and mimeType are carried over as well.
   */
  public AudioData(AudioData audioData) {
    this(audioData.mediaUri, audioData.displayName, audioData.totalDuration, audioData.trimParams.copy());
    this.setPosition2(audioData.getPosition2());
    this.setMimeType(audioData.getMimeType());
  }

  /**
   * Takes the source fields of audioData with a new position2 and the given trim object, stored as
   * is; mimeType is not taken from audioData and stays null.
   */
  public AudioData(AudioData audioData, long position2, TrimParams trimParams) {
    this(audioData.mediaUri, audioData.displayName, audioData.totalDuration, trimParams);
    this.setPosition2(position2);
  }

  /**
   * Starts with an empty display name and a trim from 0 to totalDuration, so length() equals
   * totalDuration.
   */
  public AudioData(String mediaUri, long totalDuration) {
    this(mediaUri, "", totalDuration, new TrimParams(0, totalDuration));
  }

  public AudioData(String mediaUri, String displayName, long totalDuration, TrimParams trimParams) {
    this.mediaUri = mediaUri;
    this.displayName = displayName;
    this.totalDuration = totalDuration;
    this.trimParams = trimParams;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getMediaUri() {
    return mediaUri;
  }

  public String getMimeType() {
    return mimeType;
  }

  public long getPosition2() {
    return position2;
  }

  public long getTotalDuration() {
    return totalDuration;
  }

  public TrimParams getTrim() {
    return trimParams;
  }

  /**
   * Example: a trim from 2000 to 7000 gives 5000; without a trim the full duration is returned.
   */
  public long length() {
    if (trimParams != null) {
      return trimParams.end - trimParams.start;
    }
    return totalDuration;
  }

  /**
   * displayName, totalDuration and mimeType are ignored, and trimParams must be non-null because
   * identical is called on it.
   */
  public boolean myEquals(AudioData audio) {
    if (!this.getMediaUri().equals(audio.getMediaUri())) {
      return false;
    }
    if (this.getPosition2() != audio.getPosition2()) {
      return false;
    }
    return trimParams.identical(audio.trimParams);
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public void setPosition2(long position2) {
    this.position2 = position2;
  }

  public void setTrimParams(TrimParams trimParams) {
    this.trimParams = trimParams;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mediaUri);
    dest.writeString(displayName);
    dest.writeLong(totalDuration);
    dest.writeParcelable(trimParams, flags);
    dest.writeLong(position2);
    dest.writeString(mimeType);
  }

  public static final Creator<AudioData> CREATOR = new Creator<AudioData>() {
    @Override
    public AudioData createFromParcel(Parcel in) {
      return new AudioData(in);
    }

    @Override
    public AudioData[] newArray(int size) {
      return new AudioData[size];
    }
  };

  public AudioData(Parcel parcel) {
    mediaUri = parcel.readString();
    displayName = parcel.readString();
    totalDuration = parcel.readLong();
    trimParams = parcel.readParcelable(TrimParams.class.getClassLoader());
    position2 = parcel.readLong();
    mimeType = parcel.readString();
  }
}
