// Stand-in for Play services' base client: i() hands out the connected service interface.
package com.google.android.gms.common.internal;

import android.os.IInterface;

public class a_2 {
    private final IInterface service;

    public a_2(IInterface service) {
        this.service = service;
    }

    /**
     * This returns the given service with no connection check, unlike Play services' base client,
     * which throws when it is not connected.
     */
    public IInterface i() {
        return service;
    }
}
