/*
 * One-shot result of an asynchronous call: a value on success or a message on error.
 */
package app.rewardedvideo;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(String message);
}
