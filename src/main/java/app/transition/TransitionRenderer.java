/*
 * Transition program whose uniform values come from a Param array; bindParam uploads the value at
 * the given position to the given location, so each position must be a valid index into
 * paramValues.
 */
package app.transition;

import app.gl.param.Param;
import render.player.TransitionProgram;

public class TransitionRenderer extends TransitionProgram {
   public final Param[] paramValues;
   
   public TransitionRenderer(TransitionCache cache, String fragmentShader, String[] uniforms, String fragmentSource, Param[] paramValues){
      super(fragmentShader, uniforms, fragmentSource);
      this.paramValues = paramValues;
   }
   
   @Override
   public void bindParam(int location, int position){
      paramValues[position].upload(location);
   }
   
}
