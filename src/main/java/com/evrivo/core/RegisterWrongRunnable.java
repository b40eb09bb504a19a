/*
 * Run on the UI thread when opening the dictionary reports a JNI error: it shows the
 * register-wrong toast, then finishes the attached activity.
 */
package com.evrivo.core;

import com.oxford.oald.common.gp.R;

final class RegisterWrongRunnable implements Runnable {
    private DictionaryManager manager;

    RegisterWrongRunnable(DictionaryManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        AppHelper.showToast(manager.activity, manager.mContext.getString(R.string.shdd_register_wrong));
        manager.activity.finish();
    }
}
