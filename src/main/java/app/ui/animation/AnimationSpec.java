/*
 * Gson-mapped enter and exit params; AnimationController.create reads them and toSpec builds them.
 */
package app.ui.animation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AnimationSpec {

    @SerializedName("exit_anim")
    public ArrayList<AnimationParams> exitAnimations;

    @SerializedName("enter_anim")
    public ArrayList<AnimationParams> enterAnimations;
}
