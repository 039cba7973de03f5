// Stand-in for the NetEase IM SDK (no registry serves it): internals shared by the stand-in services, not an SDK class.
// The stand-in's "cloud" is this process: callbacks and observers run on the main Looper, as the SDK delivers them.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NimStub {
    /** The account logged in through AuthService, or null. */
    public static volatile String account;

    private NimStub() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Observers registered with (observer, true) and removed with (observer, false). */
    public static class Observers<T> {
        private final List<Observer<T>> list = new CopyOnWriteArrayList<>();

        public void set(Observer<T> observer, boolean register) {
            if (observer == null) return;
            if (!register) list.remove(observer);
            else if (!list.contains(observer)) list.add(observer);
        }

        /** Hands the event to every observer registered at the time it is delivered. */
        public void emit(final T event) {
            post(() -> {
                for (Observer<T> o : list) o.onEvent(event);
            });
        }
    }
}
