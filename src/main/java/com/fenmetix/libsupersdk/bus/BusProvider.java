/*
 * Holds the single Bus shared by the whole SDK; it can't be instantiated.
 */
package com.fenmetix.libsupersdk.bus;

public class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
