// Stand-in for Firebase's messaging service: each delivered intent becomes one RemoteMessage
// handed to c(). The push transport itself is not rebuilt.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import messaging.RemoteMessage;

public abstract class FirebaseMessagingService extends Service {

    public abstract void c(RemoteMessage message);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Every intent becomes a message here, whatever its action; Firebase's service sends
            // its new-token intent to onNewToken instead.
            c(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
