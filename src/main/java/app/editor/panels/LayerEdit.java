/*
 * Undo/redo record for a sticker's enter and exit animations. The Sticker constructor stores new
 * animation objects for every enter and exit animation, plus the enter and exit slot states. Undo
 * and redo both call applyState, which exchanges that stored state with the sticker's current one,
 * so a single record alternates between the two. The parcel creator and writeToParcel carry no
 * data, so a record rebuilt from a parcel has no sticker.
 */
package app.editor.panels;

import android.os.Parcel;
import android.os.Parcelable;

import app.editor.ProjectEditor;
import app.editor.overlay.EditorUtils;
import app.history.HistoryAction;
import app.overlay.text.Sticker;
import app.ui.animation.AnimationController;
import app.ui.animation.AnimationParams;
import app.ui.animation.BaseAnimation;

import java.util.ArrayList;
import java.util.Iterator;

public class LayerEdit
  extends HistoryAction
{
  public static final Parcelable.Creator<LayerEdit> CREATOR = new Parcelable.Creator()
  {
    @Override
    public LayerEdit createFromParcel(Parcel paramAnonymousParcel)
    {
      return new LayerEdit();
    }
    
    @Override
    public LayerEdit[] newArray(int paramAnonymousInt)
    {
      return new LayerEdit[paramAnonymousInt];
    }
  };
  public ArrayList<BaseAnimation> backLayers;
  public ArrayList<BaseAnimation> frontLayers;
  public Sticker item;
  public PhaseMap<ValueSetChain> stateStore;
  
  public LayerEdit()
  {
    frontLayers = new ArrayList();
    backLayers = new ArrayList();
    stateStore = new PhaseMap();
  }
  
  public LayerEdit(Sticker paramSticker)
  {
    frontLayers = new ArrayList();
    backLayers = new ArrayList();
    stateStore = new PhaseMap();
    item = paramSticker;
    frontLayers.clear();
    backLayers.clear();
    Iterator<BaseAnimation> localIterator = item.animations.enterAnimations.iterator();
    while (localIterator.hasNext())
    {
      BaseAnimation localBaseAnimation = localIterator.next();
      // Each stored entry is a new object built by createEffect from a new AnimationParams, not
      // the live animation itself.
      frontLayers.add(EditorUtils.createEffect(new AnimationParams(localBaseAnimation.params)));
    }
    localIterator = item.animations.exitAnimations.iterator();
    while (localIterator.hasNext())
    {
      BaseAnimation localBaseAnimation = localIterator.next();
      backLayers.add(EditorUtils.createEffect(new AnimationParams(localBaseAnimation.params)));
    }
    stateStore.setEnter(item.animations.slotStates.getEnter());
    stateStore.setExit(item.animations.slotStates.getExit());
  }
  
  // Restores the stored animations and keeps the current ones for the opposite step.
  public final void applyState()
  {
    // The current state is captured before anything is replaced, so it can be stored below for the
    // opposite step.
    LayerEdit localLayerEdit = new LayerEdit(item);
    AnimationController localAnimationController = item.animations;
    ArrayList<BaseAnimation> localArrayList1 = frontLayers;
    ArrayList<BaseAnimation> localArrayList2 = backLayers;
    // reset and clearExit run before the stored enter and exit lists are added back, in their
    // stored order.
    localAnimationController.reset();
    localAnimationController.clearExit();
    Iterator<BaseAnimation> localIterator = localArrayList1.iterator();
    while (localIterator.hasNext()) {
      localAnimationController.addEnterAnimation(localIterator.next());
    }
    localIterator = localArrayList2.iterator();
    while (localIterator.hasNext()) {
      localAnimationController.addExitAnimation(localIterator.next());
    }
    item.animations.slotStates.setEnter(stateStore.getEnter());
    item.animations.slotStates.setExit(stateStore.getExit());
    // The fields now hold the state captured at the start of this call, so the next undo or redo
    // brings back what was shown before this one.
    frontLayers = localLayerEdit.frontLayers;
    backLayers = localLayerEdit.backLayers;
    stateStore = localLayerEdit.stateStore;
    ((ProjectEditor)editor).stateHolder.refreshOverlay(item);
    ((ProjectEditor)editor).editorView.invalidate();
  }
  
  @Override
  public void redo()
  {
    applyState();
  }
  
  @Override
  public void undo()
  {
    applyState();
  }
  
  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt) {}
}
