/*
 * Holds one shared VideoBackground, created with null arguments when the class loads.
 */
package app;

import com.velvavo.project.VideoBackground;

public class BackgroundHolder {
    public static VideoBackground defaultBackground = new VideoBackground(null, null);
}
