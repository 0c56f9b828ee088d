/*
 * Stores effect items as a list of lists and moves them through a Parcel. writeList writes each
 * inner list as one value, and the Parcel constructor reads them back into a fresh outer list,
 * using EffectItem's class loader so the nested items can be recreated.
 */
package com.velvavo.project;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Effects implements Parcelable {
  public List<List<EffectItem>> items;

  public Effects() {
    this.items = new ArrayList<>();
  }

  public Effects(Parcel in) {
    this.items = new ArrayList<>();
    in.readList(this.items, EffectItem.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeList(this.items);
  }

  public static final Creator<Effects> CREATOR = new Creator<Effects>() {
    @Override
    public Effects createFromParcel(Parcel in) {
      return new Effects(in);
    }

    @Override
    public Effects[] newArray(int size) {
      return new Effects[size];
    }
  };
}
