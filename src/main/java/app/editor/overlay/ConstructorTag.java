/*
 * An empty subclass of Placeholder that adds no fields or methods.
 */
package app.editor.overlay;

import app.util.Placeholder;

public class ConstructorTag extends Placeholder {

}
