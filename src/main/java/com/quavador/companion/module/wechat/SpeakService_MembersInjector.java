/*
 * Sets SpeakService's wechatRepository field from a Provider, asking the provider for a value on
 * each injectMembers call, so what is injected depends on how the provider is bound.
 */
package com.quavador.companion.module.wechat;

import com.quavador.companion.module.wechat.repo.WechatRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SpeakService_MembersInjector implements MembersInjector<SpeakService> {
  private final Provider<WechatRepository> wechatRepositoryProvider;

  public SpeakService_MembersInjector(Provider<WechatRepository> wechatRepositoryProvider) {
    this.wechatRepositoryProvider = wechatRepositoryProvider;
  }

  public static MembersInjector<SpeakService> create(
      Provider<WechatRepository> wechatRepositoryProvider) {
    return new SpeakService_MembersInjector(wechatRepositoryProvider);
  }

  @Override
  public void injectMembers(SpeakService instance) {
    injectWechatRepository(instance, wechatRepositoryProvider.get());
  }

  public static void injectWechatRepository(
      SpeakService instance, WechatRepository wechatRepository) {
    // Plain field assignment, which works because the field is package-private and this class is
    // in the same package.
    instance.wechatRepository = wechatRepository;
  }
}
