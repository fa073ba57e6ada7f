/*
 * A node of the foreground service that keeps the dialog side informed of device state. While
 * created, it uploads device info whenever the screen turns off. On an RxBus event with code 7918,
 * it uploads device info and then restarts the dialog with the event's string argument. onCreate
 * registers the receiver and the bus subscription, and onDestroy undoes both, so the two calls
 * must come in pairs.
 */
package com.galleto.companionapp.node;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import com.quavador.companion.module.wechat.DDSConsole;
import com.quavador.companionapp.sdk.rxbus.RxBus;
import com.quavador.companionapp.sdk.rxbus.RxEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DialogWakeupNode extends NodeService {
    private static final String TAG = "DialogWakeupNode";

    private KeyguardManager km;
    private PowerManager pm;


    private Disposable wakeUpSubscribe;

    @Inject
    DialogWakeupNode() {
    }

    @Override
    public void onCreate(Service service) {
        pm = (PowerManager) service.getApplication().getSystemService(Context.POWER_SERVICE);
        km = (KeyguardManager) service.getApplication().getSystemService(Context.KEYGUARD_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered on the application, so onDestroy has to unregister it through the same
        // application.
        service.getApplication().registerReceiver(receiver, filter);
        //唤醒监听
        wakeUpSubscribe =
                RxBus.getDefault().toObservableRxEvent().subscribe(new Consumer<RxEvent>() {
                    @Override
                    public void accept(RxEvent rxEvent) throws Exception {
                        // Other event codes are ignored. Device info is uploaded before the
                        // restart, which receives the event's argString.
                        if (rxEvent.event == 7918) {
                            DDSConsole.getConsole().uploadDeviceInfo();
                            DDSConsole.getConsole().restartDialog(rxEvent.argString);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are only printed, and under RxJava rules an error ends this
                    // subscription.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onDestroy() {
        getService().getApplication().unregisterReceiver(receiver);
        // Relies on onCreate having run first, because otherwise the subscription is still null.
        wakeUpSubscribe.dispose();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only ACTION_SCREEN_OFF, so this runs when the screen turns off.
            Log.d(TAG, "Device info changed");
            DDSConsole.getConsole().uploadDeviceInfo();
        }
    };

}
