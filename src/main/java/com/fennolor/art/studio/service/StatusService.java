package com.fennolor.art.studio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Placeholder until the shop part writes the pack catalogue loader. */
public class StatusService extends Service {
    public static int status;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
