/*
 * Stand-in for Firebase Instance ID's com.google.firebase.iid.InstanceIdResult (see FirebaseInstanceId in
 * this folder): the push token, the one member the app calls.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
