// Stand-in for the camera vendor's SDK: Packet, buffer helpers.
package com.velrevia.tools;

public class Packet {
    /** A new buffer, or null when there is no memory for it. */
    public static byte[] MallocByte(int size) {
        try {
            return new byte[size];
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
