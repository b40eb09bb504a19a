package com.evrivo.core.remote;

import android.os.Handler;

/**
 * A handler passed to the engine for its notifications
 * */
public final class UiHandler extends Handler {
}
