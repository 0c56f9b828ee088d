/*
 * Single-method callback that receives one result value of type T.
 */
package video.preload;

public interface ResultCallback<T> {
    public void onResult(T item);
}
