package com.quavador.companion.module.wechat;

import ai.dui.sma.dds.ContextIntent;
import ai.dui.sma.dds.DdsClient;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.quavador.companionapp.sdk.util.AILog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's console to the DDS dialog: device info, dialog start and stop, speech stop and one-shot
 * listening. The app start calls init(context) once; uploadDeviceInfo needs it.
 */
public final class DDSConsole {

    private static final String TAG = "DDSConsole";
    private static final DDSConsole console = new DDSConsole();

    private volatile Context context;
    private volatile boolean inDialog;

    public interface OnListeningCallback {
        /** code 0 with {"text":"..."} is a recognition; any other code is a failure. */
        void onResult(int code, String result);
    }

    private DDSConsole() {
    }

    public static DDSConsole getConsole() {
        return console;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Told by the dialog lifecycle; stopDialog only stops a dialog that is going on. */
    public void setInDialog(boolean inDialog) {
        this.inDialog = inDialog;
    }

    /** Uploads the device's screen-on and lock state to the product context of DDS. */
    public void uploadDeviceInfo() {
        Context ctx = context;
        if (ctx == null) {
            AILog.e(TAG, "uploadDeviceInfo before init");
            return;
        }
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        try {
            JSONObject info = new JSONObject()
                    .put("screenOn", pm.isInteractive())
                    .put("locked", km.isKeyguardLocked());
            DdsClient.get().updateProductContext(new ContextIntent("deviceInfo", info));
        } catch (JSONException e) {
            AILog.e(TAG, "device info: " + e.getMessage());
        }
    }

    /** Stops the current dialog, then starts a new one with the given text. */
    public void restartDialog(String text) {
        stopDialog();
        DdsClient.get().startDialog(text);
    }

    public void stopDialog() {
        if (inDialog) {
            DdsClient.get().stopDialog();
        }
    }

    /** Stops the speech that is playing. */
    public void stopSpeak() {
        DdsClient.getTtsEngine().shutup("");
    }

    /** Listens for one sentence; the callback runs on the main looper. */
    public void startListening(OnListeningCallback callback) {
        DdsClient.get().startListening(callback::onResult);
    }
}
