/*
 * Holds a primary and a secondary view with setters. reset does nothing here, and subclasses may
 * override it.
 */
package app.editor.background;

import android.view.View;

public abstract  class ViewSlot {

    public View primaryView;
    public View secondaryView;

    public void reset(){

    }

    public void setSecondaryView(View secondaryView) {
        this.secondaryView = secondaryView;
    }

    public void setPrimaryView(View lastView) {
        this.primaryView=lastView;
    }
}
