package com.ralvivan.support.openapi;

/**
 * Reports from the SDK to its caller, shaped like a Handler message: what, arg1, arg2, obj.
 */
public interface IHandlerLikeNotify {

    void onNotify(int what, int arg1, int arg2, Object obj);
}
