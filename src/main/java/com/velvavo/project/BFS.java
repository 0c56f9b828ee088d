/*
 * Wraps a clip's tune values; MediaData parcels it as one JSON string.
 */
package com.velvavo.project;

import androidx.annotation.Keep;

@Keep
public class BFS {

    public TuneValues tuneValues;
}
