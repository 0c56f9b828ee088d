/*
 * ElementStyle subclass that adds no fields of its own.
 */
package app.overlay.text;

public class DefaultElementStyle extends ElementStyle{
    
}
