package app.font;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.editor.panels.ViewAttachListener;

/**
 * Unregisters the font broadcast receiver when the RecyclerView
 * is detached from its window.
 */
public class ViewDetachListener extends ViewAttachListener {

    /**
     * Removing itself on the first detach means the receiver is unregistered once; a later detach
     * only fires if the listener is added again.
     */
    public final FontListAdapter owner;
    public final RecyclerView recyclerView;

    public ViewDetachListener(FontListAdapter owner,
                              RecyclerView recyclerView) {
        this.owner = owner;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Stop listening for attach state changes.
        recyclerView.removeOnAttachStateChangeListener(this);
        // Unregister the broadcast receiver.
        LocalBroadcastManager.getInstance(owner.context).unregisterReceiver(owner.fontResultReceiver);
    }
}
