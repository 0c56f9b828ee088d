/*
 * Holds one filter choice (a config string, an intensity and an alias) tied to a LifeSpan, and
 * exposes it through FilterConfig. It can be copied onto a new span or sent through a Parcel,
 * where the Parcel constructor reads the fields in the order writeToParcel writes them: span,
 * intensity, config, alias.
 */
package com.velvavo.project;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.effect.FilterConfig;
import app.overlay.text.LifeSpan;

@Keep
public class EffectItem implements FilterConfig, Parcelable {

  public String config;

  public int intensity;

  public String alias;

  public LifeSpan span;

  public EffectItem(LifeSpan span, String config, int intensity, String alias) {
    this.span = span;
    this.config = config;
    this.intensity = intensity;
    this.alias = alias;
  }

  /**
   * Copies config, intensity and alias from item but attaches the given span, so the result
   * differs from item only in its span.
   */
  public EffectItem(LifeSpan span, EffectItem item) {
    this(span, item.config, item.intensity, item.alias);
  }

  public String alias() {
    return alias;
  }

  @Override
  public String config() {
    return config;
  }

  @Override
  public int getIntensity() {
    return intensity;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeParcelable(span, i);
    parcel.writeInt(intensity);
    parcel.writeString(config);
    parcel.writeString(alias);
  }

  public EffectItem(Parcel in) {
    span = in.readParcelable(LifeSpan.class.getClassLoader());
    intensity = in.readInt();
    config = in.readString();
    alias = in.readString();
  }

  public static final Parcelable.Creator<EffectItem> CREATOR = new Parcelable.Creator<EffectItem>() {
    @Override
    public EffectItem createFromParcel(Parcel in) {
      return new EffectItem(in);
    }

    @Override
    public EffectItem[] newArray(int size) {
      return new EffectItem[size];
    }
  };
}
