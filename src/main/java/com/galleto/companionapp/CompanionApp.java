/*
 * Sets up the process at start: the SDK, the Dagger component, ARouter, the DDS console and
 * background tracking, then it starts ForegroundService. That service reads the component back
 * through getComponent, so the component is built before the service is started.
 */
package com.galleto.companionapp;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galleto.companionapp.di.AppComponent;
import com.galleto.companionapp.di.DaggerAppComponent;
import com.quavador.companion.module.wechat.DDSConsole;
import com.quavador.companion.module.wechat.core.LiveState;
import com.quavador.companionapp.sdk.AppSdk;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasServiceInjector;

/**
 * Builds the object graph, sets up routing and starts the service that hosts the voice nodes.
 */
public class CompanionApp extends Application implements HasServiceInjector {
    @Inject
    DispatchingAndroidInjector<Service> serviceInjector;

    private AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        AppSdk.get().init(this);
        component = DaggerAppComponent.builder().application(this).build();
        // Fills serviceInjector. serviceInjector() returns null if anything asks for it before
        // this line runs.
        component.inject(this);
        ARouter.init(this);
        DDSConsole.getConsole().init(this);
        LiveState.getBackgroundState().track(this);
        // Started last because the service's onCreate reads the component built above.
        startService(new Intent(this, ForegroundService.class));
    }

    public AppComponent getComponent() {
        return component;
    }

    @Override
    public AndroidInjector<Service> serviceInjector() {
        return serviceInjector;
    }
}
