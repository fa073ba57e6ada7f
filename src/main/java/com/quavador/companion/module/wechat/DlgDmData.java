package com.quavador.companion.module.wechat;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;

import com.quavador.companion.module.wechat.widget.SpeechWidget;

/**
 * The dialog's current widget and status, as LiveData the dialog UI observes. Setters may be
 * called from any thread; values are set on the main looper in call order (none is coalesced).
 */
public final class DlgDmData {

    public enum Status { IDLE, LISTENING, UNDERSTANDING, SPEAKING }

    private static final DlgDmData instance = new DlgDmData();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MutableLiveData<SpeechWidget> widget = new MutableLiveData<>();
    private final MutableLiveData<Status> status = new MutableLiveData<>();

    private DlgDmData() {
    }

    public static DlgDmData get() {
        return instance;
    }

    public LiveData<SpeechWidget> getWidget() {
        return widget;
    }

    public LiveData<Status> getStatus() {
        return status;
    }

    public void setSpeaking(SpeechWidget speechWidget) {
        set(widget, speechWidget);
    }

    public void setStatusIdle() {
        set(status, Status.IDLE);
    }

    public void setStatusListening() {
        set(status, Status.LISTENING);
    }

    public void setStatusUnderstanding() {
        set(status, Status.UNDERSTANDING);
    }

    public void setStatusSpeaking() {
        set(status, Status.SPEAKING);
    }

    private <T> void set(MutableLiveData<T> data, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            main.post(() -> data.setValue(value));
        }
    }
}
