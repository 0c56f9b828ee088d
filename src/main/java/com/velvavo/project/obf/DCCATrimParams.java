/*
 * Start and end times of one item's trim, read into TrimParams.
 */
package com.velvavo.project.obf;

import androidx.annotation.Keep;

@Keep
public class DCCATrimParams {
    public long startTime;
    public long endTime;

}
