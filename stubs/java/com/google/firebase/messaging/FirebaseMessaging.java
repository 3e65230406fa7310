// Stand-in for Firebase Cloud Messaging (Firebase is on Google Maven, not served here, and its service can't be reached): keeps the auto-init flag; no token is made and no message arrives.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private volatile boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

}
