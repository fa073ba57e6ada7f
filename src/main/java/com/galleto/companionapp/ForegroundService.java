/*
 * Runs the two voice nodes inside a lifecycle-aware service. onCreate creates the notification
 * channel, takes a DdsNode and a DialogWakeupNode from the app's component, and hands each node
 * this service. onDestroy calls foregroundServiceDestroy on each node in the same array order.
 * Callers move the service into or out of the foreground through startNodeForeground and
 * stopNodeForeground, which share one notification id.
 */
package com.galleto.companionapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.arch.lifecycle.LifecycleService;
import android.content.Context;
import android.os.Build;

import com.galleto.companionapp.di.AppComponent;
import com.galleto.companionapp.node.DdsNode;
import com.galleto.companionapp.node.DialogWakeupNode;
import com.galleto.companionapp.node.NodeService;

/**
 * Hosts the voice nodes for as long as the app runs. Each node is created with this service and
 * destroyed before its lifecycle ends.
 */
public class ForegroundService extends LifecycleService {
    /**
     * On API 26 and later, a notification passed to startNodeForeground must name this channel to
     * be shown.
     */
    static final String CHANNEL_ID = "abaosuixing_notification";
    /**
     * Every start uses the same id, so a later notification replaces the one shown.
     */
    private static final int NOTIFICATION_ID = 1;

    private NodeService[] nodes;

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel exists before the nodes run, so a node may call startNodeForeground from
        // foregroundServiceCreate.
        createNotificationChannel();
        AppComponent component = ((CompanionApp) getApplication()).getComponent();
        DdsNode ddsNode = component.ddsNode();
        DialogWakeupNode dialogWakeupNode = component.dialogWakeupNode();
        nodes = new NodeService[]{ddsNode, dialogWakeupNode};
        for (NodeService node : nodes) {
            node.foregroundServiceCreate(this);
        }
    }

    @Override
    public void onDestroy() {
        for (NodeService node : nodes) {
            node.foregroundServiceDestroy();
        }
        // Nodes are torn down before super.onDestroy moves the lifecycle to DESTROYED.
        super.onDestroy();
    }

    public void startNodeForeground(Notification notification) {
        startForeground(NOTIFICATION_ID, notification);
    }

    public void stopNodeForeground() {
        // Passing true also removes the notification.
        stopForeground(true);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions this step is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
    }
}
