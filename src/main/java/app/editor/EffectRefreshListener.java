/*
 * Callback contract with a single no-argument refresh notification.
 */
package app.editor;

public interface EffectRefreshListener {
    void refresh();
}
