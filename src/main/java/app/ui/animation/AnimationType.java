/*
 * Phase keys; getAnimations sends LOOP to the exit list.
 */
package app.ui.animation;

public enum AnimationType {
    ENTER,
    EXIT,
    LOOP
}
