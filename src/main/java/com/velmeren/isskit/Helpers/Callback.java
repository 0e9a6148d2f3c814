package com.velmeren.isskit.Helpers;

/**
 * The result of an asynchronous call. Errors are only logged unless the caller overrides onError.
 */
public abstract class Callback<T> {
    public abstract void onSuccess(T result);

    public void onError(Exception error) {
        LogManager.log(error);
    }
}
