/*
 * Stores a transition as an alias, a duration and its parameter values joined into one
 * "@"-separated string, and can be parcelled. toStringValues joins Param objects into that string,
 * and fromStringValues splits it back. create resolves the alias to a TransitionType and builds
 * the TransitionSpec from the shader name, parameter names and parsed values.
 */
package com.velvavo.project;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import base.util.Utils;

import app.gl.param.Param;
import render.player.TransitionSpec;
import app.transition.TransitionType;

@Keep
public class Transition implements Parcelable {

  public String alias;
  public String values;
  public long duration;

  public Transition(String alias, long duration, String values) {
    this.alias = alias;
    this.duration = duration;
    this.values = values;
  }

  public Transition(Transition transition) {
    this(transition.alias, transition.duration, transition.values);
  }

  /**
   * Example: params whose asString values are "0.5" and "1" give "0.5@1", and a null array gives
   * "". A value that contains "@" would be split into extra pieces when read back.
   */
  public static String toStringValues(Param[] params) {
    if (params == null) {
      return "";
    }
    String[] data = new String[params.length];
    for (int i = 0; i < params.length; i++) {
      Param param = params[i];
      data[i] = String.valueOf(param.asString());
    }

    return TextUtils.join("@", data);
  }

  public TransitionSpec create() {
    TransitionType transitionType = TransitionType.fromShaderName(alias);
    Param[] params = Utils.parseParams(transitionType, fromStringValues());
    String[] paramNames = transitionType.getParamNames();
    // The shader file name is the type's shaderName followed by ".glsl".
    return new TransitionSpec(duration, transitionType.shaderName + ".glsl", paramNames, params);
  }

  /**
   * Returns null for a null or empty string; String.split also drops trailing empty pieces, so
   * "a@@" yields one element.
   */
  public String[] fromStringValues() {
    if (!TextUtils.isEmpty(values)) {
      return values.split("@");
    }
    return null;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(alias);
    dest.writeLong(duration);
    dest.writeString(values);
  }

  public Transition(Parcel in) {
    alias = in.readString();
    duration = in.readLong();
    values = in.readString();
  }

  public static final Creator<Transition> CREATOR = new Creator<Transition>() {
    @Override
    public Transition createFromParcel(Parcel in) {
      return new Transition(in);
    }

    @Override
    public Transition[] newArray(int size) {
      return new Transition[size];
    }
  };
}
