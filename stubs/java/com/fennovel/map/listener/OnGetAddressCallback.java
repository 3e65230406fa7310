package com.fennovel.map.listener;

/**
 * Stand-in for the maker's map library (com.fennovel.map, not served):
 * gets the address of a reverse look-up, on the main thread; "" when none was found.
 */
public interface OnGetAddressCallback {
    void onGetAddress(String address);
}
