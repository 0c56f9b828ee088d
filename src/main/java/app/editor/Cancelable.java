/*
 * Contract for an object that can be cancelled and can accept a value of type T.
 */
package app.editor;

public interface Cancelable<T> {
	void cancel();

	void accept(T listener);
}
