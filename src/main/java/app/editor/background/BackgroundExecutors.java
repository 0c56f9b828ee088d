/*
 * One shared single-thread executor, so submitted background jobs run one at a time in the order
 * they were submitted.
 */
package app.editor.background;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutors {
   public static ExecutorService executor = Executors.newSingleThreadExecutor();
}
