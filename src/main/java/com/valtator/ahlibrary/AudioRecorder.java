/*
 * Records with AudioRecord through RxJava and delivers each chunk to a listener. startRecord
 * subscribes recordingFlowable on an io thread into a PublishProcessor, and a buffered subscriber
 * on another io thread passes chunks to onRecording and, at the end, calls onFinishRecord and
 * resets state to IDLE. finishRecord and abandonRecord block in waitForStop until that reset, then
 * dispose the subscription. state is the handshake among the caller, the reading thread and the
 * delivering thread.
 */
package com.valtator.ahlibrary;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subscribers.DisposableSubscriber;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * States: IDLE, then STARTING (startRecord), then RECORDING (emitter). From there stop goes to
 * STOPPING through waitForStop, or a read that returns no bytes goes to FAILED. onComplete, or
 * onError, returns it to IDLE.
 */
public class AudioRecorder implements IAudioRecorder {
    private static final int STATE_IDLE = 0;
    private static final int STATE_STARTING = 1;
    private static final int STATE_FAILED = -1;
    private static final int STATE_STOPPING = 2;
    private static final int STATE_RECORDING = 3;

    private int sampleRate = 16000;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private byte[] buffer;
    private CompositeDisposable disposables;
    private PublishProcessor<byte[]> processor;
    /**
     * Written by callers, the reading loop and the subscriber thread; stateLock only guards the
     * wait and notify around it.
     */
    private volatile int state;
    private final Object stateLock = new Object();
    /**
     * While set, the loop skips reads but still checks state, so a stop still ends a paused
     * recording.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private boolean finishRequested = true;

    private AudioRecorderListener listener;


    public AudioRecorder(AudioRecorderListener listener) {
        this.listener = listener;
    }


    public interface AudioRecorderListener {
        void onRecording(byte[] buffer);

        void onFinishRecord();
    }

    /**
     * The body runs once per subscription, so each startRecord opens a new AudioRecord with the
     * fixed CAMCORDER source.
     */
    private final Flowable<byte[]> recordingFlowable = Flowable.create(emitter -> {
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, sampleRate, channelConfig, audioFormat, bufferSize);
        try {
            // Only a start still pending moves to RECORDING; if waitForStop already set STOPPING,
            // one pass runs and the loop then exits.
            if (state == STATE_STARTING) {
                state = STATE_RECORDING;
            }
            // Each read is emitted as a copy of the bytes it filled, so later reads do not
            // overwrite a chunk that is still queued.
            buffer = new byte[bufferSize];
            audioRecord.startRecording();
            while (true) {
                if (!paused.get()) {
                    int len = audioRecord.read(buffer, 0, bufferSize);
                    // A read of zero or fewer bytes sets FAILED, and the state check below then
                    // ends the loop.
                    if (len > 0) {
                        emitter.onNext(Arrays.copyOf(buffer, len));
                    } else {
                        markFailed();
                    }
                }
                if (state != STATE_RECORDING) {
                    break;
                }
            }
        } finally {
            // Released even when a read throws; the exception then skips onComplete and reaches
            // the subscriber as onError.
            audioRecord.release();
        }
        emitter.onComplete();
    }, BackpressureStrategy.DROP);


    private void markFailed() {
        state = STATE_FAILED;
    }

    private void startSubscription() {
        disposables = new CompositeDisposable();
        processor = PublishProcessor.create();
        recordingFlowable.subscribeOn(Schedulers.io()).subscribe(processor);
        // onBackpressureBuffer holds chunks while the listener is slower than the reads, and
        // observeOn keeps listener calls off the reading thread.
        disposables.add(processor.onBackpressureBuffer()
                .observeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<byte[]>() {
                    @Override
                    public void onNext(byte[] buffer) {
                        if (null != listener) {
                            listener.onRecording(buffer);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A recorder that fails to open, start or read ends like a finished one.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (null != listener) {
                            listener.onFinishRecord();
                        }
                        // Wakes any caller blocked in waitForStop once IDLE is set.
                        synchronized (stateLock) {
                            state = STATE_IDLE;
                            stateLock.notifyAll();
                        }
                    }
                }));
    }

    @Override
    public void abandonRecord() {
        finishRequested = false;
        waitForStop();
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public void finishRecord() {
        finishRequested = true;
        waitForStop();
    }

    @Override
    public boolean isRecording() {
        // STARTING, STOPPING and FAILED all count as recording; only the reset in onComplete ends
        // it.
        return state != STATE_IDLE;
    }

    @Override
    public void pauseRecord() {
        paused.set(true);
    }

    @Override
    public void resumeRecord() {
        paused.set(false);
    }

    @Override
    public void startRecord() {
        // A start is ignored until onComplete has reset state, including after a failed read.
        if (state != STATE_IDLE) {
            return;
        }
        state = STATE_STARTING;
        startSubscription();
    }

    /**
     * Example: during RECORDING this sets STOPPING and waits; the loop sees a state other than
     * RECORDING and exits, onComplete sets IDLE and notifies, and the re-read breaks. From FAILED
     * it waits unchanged for that notify. The loop leaves once state is anything but STOPPING.
     */
    private void waitForStop() {
        if (state != STATE_IDLE) {
            synchronized (stateLock) {
                int currentState = state;
                if (currentState == STATE_STARTING || currentState == STATE_RECORDING) {
                    state = STATE_STOPPING;
                    currentState = STATE_STOPPING;
                }
                while (true) {
                    if (currentState != STATE_IDLE) {
                        try {
                            // wait releases stateLock, so onComplete can take it to set IDLE and
                            // notify.
                            stateLock.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                    currentState = state;
                    if (currentState != STATE_STOPPING) {
                        break;
                    }
                }
            }
        }
        // Runs after the wait, when onComplete has already run, and also disposes an earlier
        // subscription when state was IDLE on entry.
        if (null != disposables) {
            disposables.dispose();
        }
    }
}
