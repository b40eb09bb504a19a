/*
 * Runs engine start-up off the UI thread. doInBackground first asks BaseUpdateChecker whether the
 * stored version code changed and outdated bases were updated; if both hold, the loader status is
 * refreshed and the user is sent to the download or base screens instead of loading. Otherwise
 * DictionaryManager.initialize runs with the force flag and, on success, message 200 goes to the
 * caller's handler.
 */
package com.evrivo.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.evrivo.oald.billing.PurchaseStateStore;

final class InitTask extends AsyncTask {
    private DictionaryManager manager;
    private boolean force = false;
    private boolean delayed = true;

    public InitTask(DictionaryManager manager, boolean forceInit) {
        super();
        this.manager = manager;
        this.force = forceInit;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // runInitTask passes a Handler array as the params array, so this cast holds.
        this.handler = ((Handler[]) params)[0];
        BaseUpdateChecker updater = new BaseUpdateChecker(manager.mContext);
        // Because of &&, updateOutdatedBases runs only when the stored version code was updated.
        if (updater.updateStoredVersionCode()
                && updater.updateOutdatedBases(PurchaseStateStore.isDisabled())) {
            manager.baseState.refreshStatus();
            manager.openDownloadOrBase();
        } else {
            if (StoreType.containsDefault(StoreType.AMAZON)) {
            } else if (StoreType.containsDefault(StoreType.SAMSUNG_NODRM,
                    StoreType.GOOGLE_NODRM,
                    StoreType.APPSCLUB_NODRM)) {
            } else if (StoreType.containsDefault(StoreType.GOOGLE, StoreType.SAMSUNG)) {
            } else if (StoreType.containsDefault(StoreType.INSTITUTIONAL)) {
            }
            if (manager.initialize(force)) {
                Message.obtain(handler, 200).sendToTarget();
            }
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        manager.getHandler().postDelayed(null, delayed ? 1000l : 0l);
    }

    private Handler handler;
}
