/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a low-priority worker thread and passes
 * each chunk it reads to a callback. startAudioRecord spawns the worker, which creates, starts and
 * reads the AudioRecord. stopAudioRecord stops that AudioRecord from the caller's thread and joins
 * the worker. recordThread, guarded by the instance lock, marks the live worker: a worker that is
 * no longer that thread exits, and clearing the field lets a new start proceed. A failed start
 * releases the AudioRecord and schedules a new start one second later on the main looper.
 */
package com.quavador.companion.module.wechat.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class Recorder {

    private static final String TAG = "AppRecorder";
    private static final int RECORD_INTERVAL = 100;

    private Handler workHandler;

    private int audioSource;          //音频源：音频输入-麦克风
    private int sampleRateInHz;    //采样率：44100是目前的标准，但是某些设备仍然支持22050，16000，11025
    private int channelConfig; //单声道
    private int audioFormat;   //量化位数：每个样本使用 16 位来表示
    private int bufferSizeInByte;       // 最小缓冲区大小
    private AudioRecord audioRecord;
    /**
     * The live worker; startAudioRecord does nothing while it is set, and stop, a start failure or
     * a stop before creation clears it.
     */
    private Thread recordThread;

    /**
     * Reused for every read, so the callback receives the same array each time and must consume or
     * copy the bytes before returning.
     */
    private byte[] readBuffer;

    private OnRecordDataCallback onRecordDataCallback;


    public Recorder(OnRecordDataCallback callback) {
        onRecordDataCallback = callback;
        workHandler = new WorkHandler(this);
        prepareAudioRecorderParam();
    }

    /**
     * Fixes the capture settings and sizes readBuffer: ENCODING_PCM_16BIT is 2, so 16000 * 2 * 100
     * / 1000 = 3200 bytes, which is 100 ms of 16-bit mono samples.
     */
    private void prepareAudioRecorderParam() {
        audioSource = MediaRecorder.AudioSource.MIC;
        audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        sampleRateInHz = 16000;
        channelConfig = AudioFormat.CHANNEL_IN_MONO;
        bufferSizeInByte = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

        // 每次读取100ms的数据
        readBuffer = new byte[sampleRateInHz * audioFormat * RECORD_INTERVAL / 1000];
    }

    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "start record thread");

            // Checking and creating in one locked step means stopAudioRecord either finds this
            // AudioRecord to stop or finds none and clears recordThread first, with no gap
            // between.
            synchronized (Recorder.this) {
                // A stop that came before the recorder was created has let this thread go.
                if (recordThread != Thread.currentThread()) {
                    return;
                }
                audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                                              channelConfig, audioFormat, bufferSizeInByte);
            }
            String errorMessage = null;

            try {
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                errorMessage = "start recording failure: " + e.getMessage();
            }

            // startRecording can return without throwing yet leave the recorder idle, so the state
            // is checked too; either case is a start failure that leads to a restart.
            if (errorMessage == null) {
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    errorMessage = "start recording failure: " + audioRecord.getRecordingState();
                }
            }

            while (errorMessage == null) {
                // 读取数据
                int ret = audioRecord.read(readBuffer, 0, readBuffer.length);

                // A read of zero or less leaves the loop with errorMessage still null, so the
                // worker only releases and logs, with no restart.
                if (ret > 0) {
                    // After stopAudioRecord stops the recorder a read may still return bytes; the
                    // state check keeps them from the callback.
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING &&
                        onRecordDataCallback != null) {
                        // 返回有效数据
                        onRecordDataCallback.onData(readBuffer, ret);
                    }
                } else {
                    Log.e(TAG, "read data error, break: " + ret);
                    break;
                }
            }

            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            audioRecord.release();
            audioRecord = null;

            if (errorMessage != null) {
                Log.e(TAG, "record error, restart: " + errorMessage);
                restartRecord();
            } else {
                Log.d(TAG, "Stop record");
            }
        }
    };

    public synchronized void startAudioRecord() {
        if (recordThread != null) {
            return;
        }
        recordThread = new Thread(recordRunnable);
        recordThread.setPriority(Thread.MIN_PRIORITY);
        recordThread.start();
    }

    /**
     * Blocks until the worker ends. Dropping a pending delayed start first keeps an earlier failed
     * start from reviving capture after this stop.
     */
    public void stopAudioRecord() {
        workHandler.removeMessages(MSG_START_RECORD);
        AudioRecord record;
        synchronized (this) {
            if (recordThread == null) return;
            record = audioRecord;
            if (record == null) {
                // Not created yet, so the thread ends without it, or already released after a read
                // error: nothing to stop or wait for.
                recordThread = null;
                return;
            }
        }
        // Stopping from this thread is what ends the worker's read loop; join then waits for it to
        // release the recorder.
        record.stop();

        // 等待录音线程退出
        try {
            recordThread.join();
        } catch (InterruptedException e) {}

        synchronized (this) {
            recordThread = null;
        }
        Log.d(TAG, "Wait join finish");
    }

    /**
     * Runs on the worker after it has released its AudioRecord. It clears recordThread so the
     * delayed MSG_START_RECORD can start a fresh worker, and it drops any earlier pending start so
     * only one is queued.
     */
    private void restartRecord() {
        workHandler.removeMessages(MSG_START_RECORD);
        workHandler.sendEmptyMessageDelayed(MSG_START_RECORD, 1000);
        synchronized (this) {
            recordThread = null;
        }
    }

    private static final int MSG_START_RECORD = 1;

    private void handleMessage(Message msg) {
        if (MSG_START_RECORD == msg.what) {
            startAudioRecord();
        }
    }

    public interface OnRecordDataCallback {
        /**
         * buffer is the shared readBuffer and size the byte count of the last read, at most
         * buffer.length; called on the worker thread.
         */
        void onData(byte[] buffer, int size);
    }


    /**
     * Holds the Recorder weakly, so a queued restart does not keep it reachable; a message that
     * arrives after it is collected is dropped.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<Recorder> recorderRef;

        WorkHandler(Recorder recorder) {
            super(Looper.getMainLooper());
            recorderRef = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (recorderRef.get() != null) {
                recorderRef.get().handleMessage(msg);
            }
        }
    }

}
