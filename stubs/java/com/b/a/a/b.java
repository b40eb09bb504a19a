// Stands in for the second store's (Samsung IAP) interface stub, under its obfuscated name: b(IBinder)
// turns the bound binder into the service interface. Only a service in this process could be reached
// (there is no cross-process proxy); for any other binder it gives null, which the caller treats as a
// failed bind.
package com.b.a.a;

import android.os.IBinder;

public final class b {
    private b() {
    }

    public static a b(IBinder binder) {
        return binder == null ? null : (a) binder.queryLocalInterface(a.class.getName());
    }
}
