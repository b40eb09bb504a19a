/*
 * Cancel action for the buy progress dialog, which forwards to ProductFragment.cancelBuyTask.
 */
package com.torvibex.container;

final class CancelBuyTaskRunnable implements Runnable
{
    @Override
    public final void run()
    {
        ProductFragment.cancelBuyTask();
    }
}
