/*
 * A named HandlerThread that starts itself on construction and keeps the application for its
 * users.
 */
package com.quareto.sociax.concurrent;

import android.os.HandlerThread;

import com.quareto.sociax.t4.android.Quareto;

public class Worker extends HandlerThread {
    private final Quareto app;

    public Worker(Quareto app, String name) {
        super(name);
        this.app = app;
        start();
    }

    public Quareto getApp() {
        return app;
    }
}
