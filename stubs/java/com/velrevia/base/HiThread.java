// Stand-in for the camera vendor's SDK: HiThread, a worker thread that runs while isRunning is set.
package com.velrevia.base;

public class HiThread extends Thread {
    public volatile boolean isRunning;

    public void startThread() {
        isRunning = true;
        start();
    }

    /** Clears isRunning, wakes the thread and waits for it to end (not when called from the thread itself). */
    public void stopThread() {
        isRunning = false;
        interrupt();
        if (Thread.currentThread() != this) {
            try {
                join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Sleeps ms milliseconds; an interrupt (stopThread) ends the sleep early. */
    public void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // stopThread interrupts; isRunning tells the loop to end.
        }
    }
}
