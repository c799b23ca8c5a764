/*
 * Dagger factory that builds a FloatAdViewModel from twelve injected providers: an Application,
 * several repository-level view models, a FloatAdLoader, and three app view models. The
 * constructor and create only store the providers, so no dependency is resolved when the factory
 * is built. Each get call passes the stored providers to provideInstance. provideInstance pulls
 * one value from every provider and hands them to the FloatAdViewModel constructor. The factory
 * keeps no state between calls besides the providers, so every get produces a fresh view model.
 */
package com.calmevex.stu.ui.main.tablet;

import dagger.internal.Factory;
import javax.inject.Provider;

import android.app.Application;

import app.data.repository.ActivityListViewModel;
import app.data.repository.BannerViewModel;
import app.data.repository.FindBubbleViewModel;
import app.data.repository.HasNewAchieveViewModel;
import app.data.repository.TokenLoginViewModel;
import app.data.repository.UnreadCountViewModel;
import app.data.repository.PushTipsViewModel;
import app.viewmodel.ClockInViewModel;
import app.viewmodel.CounselorViewModel;
import app.viewmodel.IdStatusChecker;
import com.calmevex.stu.ui.main.tablet.floatad.FloatAdLoader;

/**
 * Field names do not follow the types they supply, so match providers to FloatAdViewModel's
 * parameters by type and position, not by name.
 */
public final class TabletMainPresenterFactory implements Factory<FloatAdViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<BannerViewModel> serviceProvider;

  private final Provider<UnreadCountViewModel> repositoryProvider;

  private final Provider<HasNewAchieveViewModel> apiProvider;

  private final Provider<PushTipsViewModel> prefsProvider;

  private final Provider<FindBubbleViewModel> settingsProvider;

  private final Provider<ActivityListViewModel> storageProvider;

  private final Provider<TokenLoginViewModel> helperProvider;

  private final Provider<FloatAdLoader> adapterProvider;

  private final Provider<CounselorViewModel> controllerProvider;

  private final Provider<ClockInViewModel> hookProvider;

  private final Provider<IdStatusChecker> trackerProvider;

  /**
   * Only keeps references; calling Provider.get is deferred to provideInstance so construction of
   * the graph stays cheap and order-independent.
   */
  public TabletMainPresenterFactory(Provider<Application> applicationProvider,
      Provider<BannerViewModel> serviceProvider, Provider<UnreadCountViewModel> repositoryProvider,
      Provider<HasNewAchieveViewModel> apiProvider, Provider<PushTipsViewModel> prefsProvider,
      Provider<FindBubbleViewModel> settingsProvider, Provider<ActivityListViewModel> storageProvider,
      Provider<TokenLoginViewModel> helperProvider, Provider<FloatAdLoader> adapterProvider,
      Provider<CounselorViewModel> controllerProvider, Provider<ClockInViewModel> hookProvider,
      Provider<IdStatusChecker> trackerProvider) {
    this.applicationProvider = applicationProvider;
    this.serviceProvider = serviceProvider;
    this.repositoryProvider = repositoryProvider;
    this.apiProvider = apiProvider;
    this.prefsProvider = prefsProvider;
    this.settingsProvider = settingsProvider;
    this.storageProvider = storageProvider;
    this.helperProvider = helperProvider;
    this.adapterProvider = adapterProvider;
    this.controllerProvider = controllerProvider;
    this.hookProvider = hookProvider;
    this.trackerProvider = trackerProvider;
  }

  /**
   * Static entry point used by generated components; equivalent to calling the constructor with
   * the same twelve providers in the same order.
   */
  public static TabletMainPresenterFactory create(Provider<Application> applicationProvider,
      Provider<BannerViewModel> serviceProvider, Provider<UnreadCountViewModel> repositoryProvider,
      Provider<HasNewAchieveViewModel> apiProvider, Provider<PushTipsViewModel> prefsProvider,
      Provider<FindBubbleViewModel> settingsProvider, Provider<ActivityListViewModel> storageProvider,
      Provider<TokenLoginViewModel> helperProvider, Provider<FloatAdLoader> adapterProvider,
      Provider<CounselorViewModel> controllerProvider, Provider<ClockInViewModel> hookProvider,
      Provider<IdStatusChecker> trackerProvider) {
    return new TabletMainPresenterFactory(applicationProvider, serviceProvider, repositoryProvider, apiProvider, prefsProvider, settingsProvider, storageProvider, helperProvider, adapterProvider, controllerProvider, hookProvider, trackerProvider);
  }

  /**
   * Resolves each dependency at call time, so whether two view models share a repository depends
   * solely on the scopes of the providers passed in, not on this method.
   */
  public static FloatAdViewModel provideInstance(Provider<Application> applicationProvider,
      Provider<BannerViewModel> serviceProvider, Provider<UnreadCountViewModel> repositoryProvider,
      Provider<HasNewAchieveViewModel> apiProvider, Provider<PushTipsViewModel> prefsProvider,
      Provider<FindBubbleViewModel> settingsProvider, Provider<ActivityListViewModel> storageProvider,
      Provider<TokenLoginViewModel> helperProvider, Provider<FloatAdLoader> adapterProvider,
      Provider<CounselorViewModel> controllerProvider, Provider<ClockInViewModel> hookProvider,
      Provider<IdStatusChecker> trackerProvider) {
    // The argument order must match FloatAdViewModel's constructor exactly; swapping two providers
    // of different types fails compilation, but the chain is long enough that reordering the
    // parameter list here and there must be kept in lockstep.
    return new FloatAdViewModel(applicationProvider.get(), serviceProvider.get(), repositoryProvider.get(), apiProvider.get(), prefsProvider.get(), settingsProvider.get(), storageProvider.get(), helperProvider.get(), adapterProvider.get(), controllerProvider.get(), hookProvider.get(), trackerProvider.get());
  }

  /**
   * No caching happens here: two get calls yield two distinct FloatAdViewModel instances, each
   * wired with whatever the providers return at that moment.
   */
  @Override
  public FloatAdViewModel get() {
    return provideInstance(applicationProvider, serviceProvider, repositoryProvider, apiProvider, prefsProvider, settingsProvider, storageProvider, helperProvider, adapterProvider, controllerProvider, hookProvider, trackerProvider);
  }
}
