package com.fenrovia.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Runs a task on the main looper every period while started (the position filter's clock). */
class Ticker extends Handler {
    final Runnable task;
    boolean running = false;
    long period;

    Ticker(Runnable task) {
        super(Looper.getMainLooper());
        this.task = task;
    }

    void start(long periodMs) {
        period = periodMs;
        running = true;
        removeMessages(0);
        sendEmptyMessageDelayed(0, periodMs);
    }

    void stop() {
        running = false;
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running)
            return;
        task.run();
        sendEmptyMessageDelayed(0, period);
    }
}
