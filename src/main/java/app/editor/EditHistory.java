/*
 * Creates one shared instance on the first getInstance call and returns that same instance
 * afterwards; callers read and change its public deque of VideoExporter entries directly.
 */
package app.editor;

import java.util.ArrayDeque;

public class EditHistory {
    public ArrayDeque<VideoExporter> history = new ArrayDeque<>();
    public static EditHistory instance;
    public static EditHistory getInstance() {
        if (instance == null) {
            instance = new EditHistory();
        }
        return instance;
    }
}
