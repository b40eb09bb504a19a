/*
 * Lets the same operation run with either an activity (UI mode) or a plain ContextWrapper plus an
 * OperationCallback (non-UI mode). isActivityBased decides which source each accessor uses. The
 * notify methods reach a callback only in non-UI mode, since the activity constructor leaves it
 * null.
 */
package com.torvibex.container;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * This calls hold an context and callback for operations which might require both UI and non-UI call.
 * It helps to make same actions for both contexts.
 */
public final class ContextHolder
{
    private FragmentActivity activity;
    private OperationCallback callback;
    private ContextWrapper contextWrapper;

    /**
     * Create a context holder instance for UI operation.
     *
     * @param activity the context of v4 support library activity
     */
    public ContextHolder(FragmentActivity activity)
    {
        this.activity = activity;
        callback = null;
        contextWrapper = null;
    }

    /**
     * Create a context holder instance for non-UI operation.
     *
     * @param callback callback to notify the result of operation
     * @param contextWrapper a context in generic form
     */
    public ContextHolder(OperationCallback callback, ContextWrapper contextWrapper)
    {
        this.callback = callback;
        this.contextWrapper = contextWrapper;
        activity = null;
    }

    /* Indicates type of context under holder management */
    public final boolean isActivityBased()
    {
        return activity != null;
    }

    public final ContextWrapper getContextWrapper()
    {
        // FragmentActivity is itself a ContextWrapper, so both modes return a usable wrapper.
        return isActivityBased() ? activity : contextWrapper;
    }

    /* To inform about unsuccessful operation */
    public final void notifyError()
    {
        // In UI mode the callback is null, so both notify methods do nothing there.
        if (callback != null)
        {
            callback.onError();
        }
    }

    /* To inform about successful operation */
    public final void notifySuccess()
    {
        if (callback != null)
        {
            callback.onSuccess();
        }
    }

    public final FragmentActivity getActivity()
    {
        return activity;
    }

    /**
     * Returns an application context
     *
     * @return Context
     */
    public final Context getApplicationContext()
    {
        return isActivityBased() ? activity.getApplicationContext() : contextWrapper.getApplicationContext();
    }

    public final String getString(int stringId)
    {
        return isActivityBased() ? activity.getString(stringId): contextWrapper.getString(stringId);
    }

    public final FragmentManager getSupportFragmentManager()
    {
        // Non-UI holders have no fragment manager, so callers must check isActivityBased or handle
        // null before showing dialogs.
        return isActivityBased() ? activity.getSupportFragmentManager() : null;
    }

    public final AccountManager getAccountManager(String service)
    {
        // Callers must pass the account manager service name, because the result is cast to
        // AccountManager.
        return (AccountManager)(isActivityBased() ? activity.getSystemService(service) : contextWrapper.getSystemService(service));
    }
}
