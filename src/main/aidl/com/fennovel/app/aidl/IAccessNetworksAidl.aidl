package com.fennovel.app.aidl;

// Network requests made for the app's screens by AssistProcessService.
interface IAccessNetworksAidl {
    void ConnectMethod(String methodName, String caller, in Map map);
}
