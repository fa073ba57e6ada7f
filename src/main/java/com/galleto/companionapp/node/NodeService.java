/*
 * Base for units of work hosted by a foreground service. The service calls foregroundServiceCreate
 * and foregroundServiceDestroy, which run the subclass hooks onCreate and onDestroy and then
 * publish true or false through a LiveData. The final helpers give subclasses the host's context,
 * strings, resources, notification builder and foreground control, and each of them needs the
 * service that foregroundServiceCreate stores.
 */
package com.galleto.companionapp.node;

import android.app.Notification;
import android.app.Service;
import android.arch.lifecycle.LifecycleService;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;

import com.quavador.companionapp.sdk.util.AILog;
import com.galleto.companionapp.ForegroundService;

public abstract class NodeService {
    private static final String TAG = "NodeService";
    private ForegroundService service;
    private final MutableLiveData<Boolean> isCreated = new MutableLiveData<>();

    public final LiveData<Boolean> isCreated() {
        return isCreated;
    }

    public final boolean isValid() {
        // Also false before the first create, while the LiveData still holds null.
        return isCreated.getValue() != null && isCreated.getValue();
    }

    protected void onCreate(Service service) {
        AILog.d(TAG, "onCreate " + getClass().getSimpleName());
    }

    public final void foregroundServiceCreate(LifecycleService service) {
        // The cast throws ClassCastException unless a ForegroundService is passed. The service is
        // stored before onCreate so that the hooks can use the helpers.
        this.service = (ForegroundService) service;
        onCreate(service);
        // Set after the hook returns, so observers see true only once setup has finished.
        // LiveData's setValue must run on the main thread.
        isCreated.setValue(true);
    }

    protected void onDestroy() {
        AILog.d(TAG, "onDestroy " + getClass().getSimpleName());
    }

    public final void foregroundServiceDestroy() {
        onDestroy();
        isCreated.setValue(false);
    }

    protected final LifecycleService getService() {
        return service;
    }

    protected final Context getApplicationContext() {
        return service.getApplicationContext();
    }

    protected final String getString(@StringRes int resId) {
        return service.getString(resId);
    }

    protected final String getString(@StringRes int resId, Object... formatArgs) {
        return service.getString(resId, formatArgs);
    }

    protected final Resources getResources() {
        return service.getResources();
    }

    protected final NotificationCompat.Builder getNotificationBuilder() {
        return new NotificationCompat.Builder(service, "abaosuixing_notification");
    }

    protected final void startNodeForeground(Notification notification) {
        service.startNodeForeground(notification);
    }

    protected final void stopNodeForeground() {
        service.stopNodeForeground();
    }
}
