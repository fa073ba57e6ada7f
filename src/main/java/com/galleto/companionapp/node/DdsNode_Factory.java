/*
 * Dagger factory for DdsNode. It holds providers for the repository, executor and settings, and on
 * each get it takes one value from each provider and passes them to the DdsNode constructor. The
 * static helpers let component code build either the factory or a node directly.
 */
package com.galleto.companionapp.node;

import com.quavador.companion.module.wechat.repo.AppSettings;
import com.quavador.companion.module.wechat.repo.WechatRepository;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DdsNode_Factory implements Factory<DdsNode> {
  private final Provider<WechatRepository> repositoryProvider;

  private final Provider<Executor> executorProvider;

  private final Provider<AppSettings> settingsProvider;

  public DdsNode_Factory(
      Provider<WechatRepository> repositoryProvider,
      Provider<Executor> executorProvider,
      Provider<AppSettings> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.executorProvider = executorProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public DdsNode get() {
    // The factory does no caching: each call builds a new DdsNode and asks each provider again.
    return provideInstance(repositoryProvider, executorProvider, settingsProvider);
  }

  public static DdsNode provideInstance(
      Provider<WechatRepository> repositoryProvider,
      Provider<Executor> executorProvider,
      Provider<AppSettings> settingsProvider) {
    return new DdsNode(repositoryProvider.get(), executorProvider.get(), settingsProvider.get());
  }

  /**
   * Returns a new factory over the given providers, which are not resolved until get is called.
   */
  public static DdsNode_Factory create(
      Provider<WechatRepository> repositoryProvider,
      Provider<Executor> executorProvider,
      Provider<AppSettings> settingsProvider) {
    return new DdsNode_Factory(repositoryProvider, executorProvider, settingsProvider);
  }

  /**
   * Builds a node from values that are already resolved, without going through the providers.
   */
  public static DdsNode newDdsNode(
      WechatRepository repository, Executor executor, AppSettings appSettings) {
    return new DdsNode(repository, executor, appSettings);
  }
}
