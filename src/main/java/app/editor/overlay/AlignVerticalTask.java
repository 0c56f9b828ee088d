/*
 * Runnable that applies AlignVerticalClick's static alignment to the one sticker fixed at
 * construction.
 */
package app.editor.overlay;

import app.overlay.text.Sticker;

public final class AlignVerticalTask implements Runnable {
  private final Sticker target;
  public AlignVerticalTask(Sticker target) { this.target = target; }
  @Override public final void run() { AlignVerticalClick.applyVerticalAlign(target); }
}
