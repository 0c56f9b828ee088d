package video.preload;

/**
 * Completes the running task with its cache file, then starts the next queued task.
 */
public class PreloadRunnable implements Runnable {

    public final VideoPreloader manager;

    public PreloadRunnable(VideoPreloader manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // pick current task out
        VideoPreloader.PreloadTask current = manager.current;

        if (current != null) {
            current.callback.onResult(
                    manager.diskCache.fileFor(current.url, current.positionMs)
            );
            // Uses the task captured above, since the callback may change the manager's current task.
            if (manager.pendingByIndex.get(current.taskId) == current) {
                manager.pendingByIndex.remove(current.taskId);
            }
        }
        manager.current = null;
        manager.processQueue();
    }
}
