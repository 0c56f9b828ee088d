/*
 * Runnable that applies AlignHorizontalClick's static alignment to the one sticker fixed at
 * construction.
 */
package app.editor.overlay;

import app.overlay.text.Sticker;

public final class AlignHorizontalTask implements Runnable {
  private final Sticker target;
  public AlignHorizontalTask(Sticker target) { this.target = target; }
  @Override public final void run() { AlignHorizontalClick.applyHorizontalAlign(target); }
}
