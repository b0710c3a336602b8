/*
 * Passes the binder from an Android service connection through a one-slot blocking queue, so a
 * waiting thread can take it once the service connects.
 */
package com.ogury.core.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class BinderServiceConnection implements ServiceConnection {
    public boolean bound;
    // Hands the connected binder over to the thread waiting on this queue.
    public final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // A null component name or binder throws NullPointerException here, before the queue is
        // touched.
        componentName.getClass();
        binder.getClass();
        try {
            // put blocks while the slot is still full; on interrupt, the error is logged and the
            // binder is dropped.
            this.binderQueue.put(binder);
        } catch (InterruptedException e) {
            Logger.INSTANCE.e(LogTag.INTERNAL, SourceTag.CORE, e);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        componentName.getClass();
    }
}
