package com.valtator.ahlibrary;

/**
 * A microphone recorder that hands its chunks to a listener.
 */
public interface IAudioRecorder {
    void startRecord();

    void pauseRecord();

    void resumeRecord();

    /** Stops recording and keeps what was recorded. */
    void finishRecord();

    /** Stops recording and drops what was recorded. */
    void abandonRecord();

    boolean isRecording();
}
