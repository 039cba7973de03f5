// Stand-in for the camera vendor's SDK: FrameQueue, a thread-safe queue of frames.
package com.velrevia.data;

import java.util.LinkedList;

public class FrameQueue {
    private final LinkedList<FrameData> list = new LinkedList<>();

    public synchronized void addLast(FrameData frame) {
        list.addLast(frame);
    }

    /** The oldest frame, or null when empty. */
    public synchronized FrameData removeHead() {
        return list.pollFirst();
    }

    public synchronized int getCount() {
        return list.size();
    }

    public synchronized void removeAll() {
        list.clear();
    }
}
