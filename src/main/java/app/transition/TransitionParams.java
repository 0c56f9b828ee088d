/*
 * Static lookup tables: an index from 0 to 3 for each background kind, and min, max and divisor
 * ranges for some transition uniforms, keyed by uniform name.
 */
package app.transition;

import com.velvavo.glsurface.BackgroundT;

import java.util.HashMap;

public class TransitionParams {
   
   public static class ParamRange {
      public ParamRange(int min, int max, int divisor){
      }
   }
   public static HashMap<String, ParamRange> paramRanges = new HashMap<>();
   public static HashMap<BackgroundT, Integer> colorIndexes = new HashMap<>();
   static {
      colorIndexes.put(BackgroundT.COLOR, 0);
      colorIndexes.put(BackgroundT.GRAD_BITMAP, 1);
      colorIndexes.put(BackgroundT.IMAGE_BITMAP, 2);
      colorIndexes.put(BackgroundT.SELF, 3);
      // Keys match uniform names declared in TransitionType, such as startingAngle for angular and
      // adjust for BowTieWithParameter.
      paramRanges.put("startingAngle", new ParamRange(-180, 180, 1));
      paramRanges.put("unzoom", new ParamRange(0, 40, 40));
      paramRanges.put("reflection", new ParamRange(0, 40, 40));
      paramRanges.put("adjust", new ParamRange(0, 100, 100));
   }
}
