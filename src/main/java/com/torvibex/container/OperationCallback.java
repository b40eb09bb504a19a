package com.torvibex.container;

/**
 * Simple callback for error and success operation results
 */
public interface OperationCallback
{
    /**
     * Will be called after success operation
     */
    void onSuccess();

    /**
     * Will be called after error operation
     */
    void onError();
}
