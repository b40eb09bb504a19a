// Stands in for the second store's (Samsung IAP) service interface, under its obfuscated name. The
// app binds that service only for the Samsung store types, which this build never uses, so no
// service behind this interface is ever reached.
package com.b.a.a;

import android.os.Bundle;
import android.os.RemoteException;

public interface a {
    // Items of a group that can be bought
    Bundle a(int apiVersion, String packageName, String itemGroupId, int startNum, int endNum, String itemType) throws RemoteException;

    // Items of a group that were bought
    Bundle a(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) throws RemoteException;

    // Store initialisation
    Bundle k(int apiVersion) throws RemoteException;
}
