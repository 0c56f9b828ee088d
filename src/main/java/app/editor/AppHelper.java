package app.editor;

/**
 * The shared codec order used after a hardware decoder has failed: software-only codecs first
 * (see {@link TrackPriorityComparator}). Compared by identity ({@link AppHolder#helper}) to tell
 * whether that fallback is already in use.
 */
public class AppHelper extends TrackPriorityComparator {
}
