// Stand-in for the camera vendor's SDK: the progress callback of local playback (PlayLocal).
package com.velrevia.callback;

public interface PlayLocalFileCallback {
    void callbackplaylocal(int width, int height, int fileTime, int timestamp, int audioType, int state);
}
