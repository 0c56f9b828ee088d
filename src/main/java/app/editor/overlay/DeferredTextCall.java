/*
 * Callable that runs EditorUtils.createDefaultTextStyles on its stored string and always returns
 * null.
 */
package app.editor.overlay;

import java.util.concurrent.Callable;

public final class DeferredTextCall implements Callable {
  private final String text;
  public DeferredTextCall(String text) { this.text = text; }
  @Override public final Object call() { EditorUtils.createDefaultTextStyles(text); return null; }
}
