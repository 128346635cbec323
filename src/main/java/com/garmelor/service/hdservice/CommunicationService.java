package com.garmelor.service.hdservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The HD link: connects ClientManager to the device.
 */
public class CommunicationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
