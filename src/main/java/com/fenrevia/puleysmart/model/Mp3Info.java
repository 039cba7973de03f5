package com.fenrevia.puleysmart.model;

/**
 * A music track passed to OnMusicChangeListener; no caller reads its fields yet.
 */
public class Mp3Info {
}
