/*
 * Captures 16 kHz mono 16-bit PCM from the voice-communication source and passes it to a listener
 * in chunks, on background threads. startRecord moves the state from idle to starting and wires a
 * cold Flowable, whose loop reads an AudioRecord, through a PublishProcessor and a buffered
 * observeOn stage into the listener. One volatile state field drives the loop. finishTask sets it
 * to stopping, the loop exits, and the completion handler resets it to idle and wakes the waiting
 * caller through the monitor. Pausing only makes the loop skip reads, so the microphone stays
 * open.
 */
package com.elberix.nqsdk;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.annotation.NonNull;

import com.valtator.ahlibrary.IAudioRecorder;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.processors.PublishProcessor;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subscribers.DisposableSubscriber;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyAudioRecorder implements IAudioRecorder{
    private CompositeDisposable compositeDisposable;
    private PublishProcessor<byte[]> recordDataPublishProcessor;
    private AudioRecorderListener mAudioRecorderListener;
    /**
     * State moves from IDLE to STARTING in startRecord, then to BUSY when the loop begins, to
     * STOPPING in finishTask and back to IDLE on completion. FAILURE replaces BUSY when a read
     * returns nothing.
     */
    private static final int RECORDER_STATE_FAILURE = -1;
    private static final int RECORDER_STATE_IDLE = 0;
    private static final int RECORDER_STATE_STARTING = 1;
    private static final int RECORDER_STATE_STOPPING = 2;
    private static final int RECORDER_STATE_BUSY = 3;
    private int mRecorderSampleRate = 16000;
    private int mChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * The caller thread, the capture thread and the completion thread all write this field, hence
     * volatile. Waits and wakeups go through mRecorderStateMonitor.
     */
    private volatile int mRecorderState;
    private final Object mRecorderStateMonitor = new Object();
    private final AtomicBoolean mIsPaused = new AtomicBoolean(false);
    private boolean needRecord=true;
    /**
     * Reused for every read; only trimmed copies leave the loop.
     */
    private byte[] mRecordBuffer;

    /**
     * Each subscription opens a fresh AudioRecord and runs the blocking loop on the subscribing io
     * thread, so the Flowable can start again for each recording. DROP would discard chunks while
     * no requests are outstanding. The PublishProcessor requests an unbounded amount, so chunks
     * are not dropped at this stage.
     */
    private final Flowable<byte[]> audioDataFlowable = Flowable.create(emitter -> {
        int bufferSize = AudioRecord.getMinBufferSize(mRecorderSampleRate, mChannelConfig, mAudioFormat);
        // RECORD_AUDIO must already be granted before this runs; the lint check is suppressed
        // here.
        @SuppressLint("MissingPermission") final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                mRecorderSampleRate, mChannelConfig, mAudioFormat, bufferSize);
        try {
            // Only STARTING becomes BUSY. If finishTask already set STOPPING, the loop makes one
            // pass and then exits at the state check.
            if (mRecorderState == RECORDER_STATE_STARTING) {
                mRecorderState = RECORDER_STATE_BUSY;
            }
            mRecordBuffer = new byte[bufferSize];
            audioRecord.startRecording();
            while (true) {
                if (!mIsPaused.get()) {
                    int readLength = audioRecord.read(mRecordBuffer, 0, bufferSize);
                    // Each read is emitted as a copy of the bytes it filled, so the next read does
                    // not overwrite a chunk that is still queued. A read that returns no bytes or
                    // an error code is treated as failure. This moves the state away from BUSY, so
                    // the loop stops.
                    if (readLength > 0) {
                        emitter.onNext(Arrays.copyOf(mRecordBuffer, readLength));
                    } else {
                        onRecordFailure();
                    }
                }
                // A paused loop still reaches this check, so a stop request ends it without
                // resuming first.
                if (mRecorderState != RECORDER_STATE_BUSY) {
                    break;
                }
            }
        } finally {
            // The finally block frees the microphone even when startRecording or read throws; the
            // exception then reaches the subscriber's onError through Flowable.create.
            audioRecord.release();
        }
        emitter.onComplete();
    }, BackpressureStrategy.DROP);

    public MyAudioRecorder(@NonNull AudioRecorderListener audioRecorderListener) {
        mAudioRecorderListener = audioRecorderListener;
    }

    /**
     * This runs on the capture thread, so FAILURE is set first: finishTask then skips the wait for
     * a loop that can only end after this call returns.
     */
    private void onRecordFailure() {
        mRecorderState = RECORDER_STATE_FAILURE;
        finishRecord();
    }

    /**
     * A new container and processor are made per recording, because finishTask disposes the
     * previous container.
     */
    private void startRecordThread() {
        compositeDisposable=new CompositeDisposable();
        recordDataPublishProcessor = PublishProcessor.create();
        // This subscription is not added to compositeDisposable; the producer stops through the
        // state field.
        audioDataFlowable.subscribeOn(Schedulers.io()).subscribe(recordDataPublishProcessor);
        // onBackpressureBuffer queues every chunk while the listener is slow, and observeOn moves
        // listener calls off the capture thread.
        compositeDisposable.add(recordDataPublishProcessor
                .onBackpressureBuffer()
                .observeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<byte[]>() {
                    @Override
                    public void onNext(byte[] recordBuffer) {
                        // Copying to a local means a concurrent release() cannot null the field
                        // between the check and the call.
                        AudioRecorderListener listener = mAudioRecorderListener;
                        if (listener != null) {
                            listener.onRecording(recordBuffer);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A recorder that fails to open, start or read ends like a finished one.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        AudioRecorderListener listener = mAudioRecorderListener;
                        if (listener != null) {
                            listener.onFinishRecord();
                        }
                        // Resetting under the monitor and notifying wakes a finishTask caller
                        // blocked in wait, and lets startRecord begin again.
                        synchronized (mRecorderStateMonitor) {
                            mRecorderState = RECORDER_STATE_IDLE;
                            mRecorderStateMonitor.notifyAll();
                        }
                    }
                }));
    }

    @Override
    public void startRecord() {
        // Calls made while starting, busy, stopping or failed are ignored, so a second start does
        // not open a second AudioRecord.
        if (mRecorderState == RECORDER_STATE_IDLE) {
            mRecorderState = RECORDER_STATE_STARTING;
            startRecordThread();
        }
    }

    @Override
    public void finishRecord() {
        needRecord=true;
        finishTask();
    }


    @Override
    public void pauseRecord() {
        mIsPaused.set(true);
    }

    @Override
    public void resumeRecord() {
        mIsPaused.set(false);
    }

    @Override
    public void abandonRecord() {
        needRecord=false;
        finishTask();
    }

    @Override
    public boolean isRecording() {
        // STARTING, BUSY, STOPPING and FAILURE all count as recording until completion resets the
        // state.
        return mRecorderState != RECORDER_STATE_IDLE;
    }



    /**
     * Stops the recording loop and waits until the recorder is idle again. A failed recorder ends
     * its loop by itself (the failure may be reported from that loop), so it is not waited for.
     */
    private void finishTask() {
        synchronized (mRecorderStateMonitor) {
            if (mRecorderState == RECORDER_STATE_STARTING || mRecorderState == RECORDER_STATE_BUSY) {
                mRecorderState = RECORDER_STATE_STOPPING;
            }
            while (mRecorderState == RECORDER_STATE_STOPPING) {
                try {
                    // Blocks the caller until onComplete sets IDLE; the while loop re-checks after
                    // spurious wakeups.
                    mRecorderStateMonitor.wait();
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag keeps it visible to the caller; the state may
                    // still be STOPPING on return.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // A failed loop is left to complete, so that its end sets the recorder back to idle.
        if (compositeDisposable != null && mRecorderState != RECORDER_STATE_FAILURE) {
            compositeDisposable.dispose();
        }
    }

    public void release() {
        // Detaches the listener; later chunks and completion are dropped by the null checks in the
        // subscriber.
        mAudioRecorderListener = null;
    }

    /**
     * onRecording gets one new array per read, sized to the bytes actually read. onFinishRecord
     * follows on an io thread after a normal stop or a failure.
     */
    public interface AudioRecorderListener {

        void onRecording(byte[] recordBuffer);

        void onFinishRecord();
    }
}
