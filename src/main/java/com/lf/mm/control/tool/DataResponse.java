package com.lf.mm.control.tool;

/**
 * The answer of an exchange request, handed over on the main thread.
 */
public interface DataResponse<T> {
    void onSuccess(T t);

    void onErr(int status, String err);
}
