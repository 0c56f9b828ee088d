package app.editor;

import c.e_2;
import c.g_2;

/**
 * Stateless singleton that passes the finished task to ProjectEditor.logTaskError and returns
 * null.
 */
public final class TaskCallback implements e_2 {
   
   public final static TaskCallback INSTANCE = new TaskCallback();
   
   private TaskCallback(){
   }
   @Override
   public final Object a(g_2 future){
      ProjectEditor.logTaskError(future);
      return null;
   }
}
