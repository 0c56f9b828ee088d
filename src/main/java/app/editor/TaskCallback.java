/*
 * Shared, stateless bolts continuation that passes each finished task to
 * ProjectEditor.logTaskError and returns null.
 */
package app.editor;

import bolts.Continuation;
import bolts.Task;

public final class TaskCallback implements Continuation {
   
   public final static TaskCallback INSTANCE = new TaskCallback();
   
   private TaskCallback(){
   }
   @Override
   public final Object then(Task future){
      ProjectEditor.logTaskError(future);
      return null;
   }
}
