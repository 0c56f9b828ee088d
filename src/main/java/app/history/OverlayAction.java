/*
 * Abstract HistoryAction subtype with no members of its own; TextEditAction extends it.
 */
package app.history;

public abstract class OverlayAction extends HistoryAction {

}
