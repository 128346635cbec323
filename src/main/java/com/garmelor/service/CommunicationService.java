package com.garmelor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The 52 link: the CommandHub command socket.
 */
public class CommunicationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
