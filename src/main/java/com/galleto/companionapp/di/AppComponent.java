/*
 * Declares the singleton Dagger graph that CompanionApp builds, with the Application bound as an
 * instance so AppModule's providers can take it. The getters hand out the nodes, the executor and
 * the repository. inject fills CompanionApp's service injector.
 */
package com.galleto.companionapp.di;

import android.app.Application;

import com.galleto.companionapp.CompanionApp;
import com.galleto.companionapp.node.DdsNode;
import com.galleto.companionapp.node.DialogWakeupNode;
import com.quavador.companion.module.wechat.repo.WechatRepository;

import java.util.concurrent.Executor;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjectionModule;

/**
 * The app's object graph: the voice nodes, the WeChat data they share and the services' injectors.
 */
@Singleton
@Component(modules = {AndroidInjectionModule.class, ActivityBuilder_SpeakServiceInjector.class, AppModule.class})
public interface AppComponent {
    DdsNode ddsNode();

    DialogWakeupNode dialogWakeupNode();

    Executor executor();

    WechatRepository wechatRepository();

    void inject(CompanionApp app);

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }
}
