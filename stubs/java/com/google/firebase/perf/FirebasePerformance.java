// Stand-in for Firebase Performance Monitoring (Firebase is on Google Maven, not served here, and its service can't be reached): keeps the collection flag; nothing is measured or sent.
package com.google.firebase.perf;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();
    private volatile boolean collectionEnabled;

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public void setPerformanceCollectionEnabled(boolean enable) {
        collectionEnabled = enable;
    }

}
