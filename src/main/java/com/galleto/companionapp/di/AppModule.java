package com.galleto.companionapp.di;

import android.app.Application;

import com.quavador.companion.module.wechat.repo.AppSettings;
import com.quavador.companion.module.wechat.repo.WechatRepository;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * The WeChat data and settings, one of each for the app, and the one thread that runs the
 * repository's blocking calls in order.
 */
@Module
public final class AppModule {
    private AppModule() {
    }

    @Provides
    @Singleton
    static WechatRepository provideWechatRepository(Application application) {
        return new WechatRepository(application);
    }

    @Provides
    @Singleton
    static AppSettings provideAppSettings(Application application) {
        return new AppSettings(application);
    }

    @Provides
    @Singleton
    static Executor provideExecutor() {
        return Executors.newSingleThreadExecutor();
    }
}
