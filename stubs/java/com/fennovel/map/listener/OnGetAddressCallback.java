/*
 * Stand-in for the maker's map library (com.fennovel.map, not served):
 * gets the address of a reverse look-up, on the main thread; "" when none was found.
 */
package com.fennovel.map.listener;

public interface OnGetAddressCallback {
    void onGetAddress(String address);
}
