package com.calmevex.stu.ui.main.tablet;

import android.app.Application;

import app.data.repository.ActivityListViewModel;
import app.data.repository.BannerViewModel;
import app.data.repository.FindBubbleViewModel;
import app.data.repository.HasNewAchieveViewModel;
import app.data.repository.TokenLoginViewModel;
import app.data.repository.UnreadCountViewModel;
import app.core.common.viewmodel.UserViewModel;
import app.viewmodel.ClockInViewModel;
import app.viewmodel.CounselorViewModel;
import app.viewmodel.IdStatusChecker;
import com.calmevex.stu.ui.main.tablet.floatad.FloatAdLoader;

/**
 * Builds a new FloatAdViewModel on every get(). Nothing is cached here, so any sharing of the
 * instance has to come from whoever holds this object.
 */
public final class TabletMainPresenterFactory implements g.c.b<FloatAdViewModel> {
  private final i.a.a<Application> applicationProvider;

  private final i.a.a<BannerViewModel> serviceProvider;

  private final i.a.a<UnreadCountViewModel> repositoryProvider;

  private final i.a.a<HasNewAchieveViewModel> apiProvider;

  private final i.a.a<UserViewModel> prefsProvider;

  private final i.a.a<FindBubbleViewModel> settingsProvider;

  private final i.a.a<ActivityListViewModel> storageProvider;

  private final i.a.a<TokenLoginViewModel> helperProvider;

  private final i.a.a<FloatAdLoader> adapterProvider;

  private final i.a.a<CounselorViewModel> controllerProvider;

  private final i.a.a<ClockInViewModel> hookProvider;

  private final i.a.a<IdStatusChecker> trackerProvider;

  /**
   * Field names do not describe what they hold. Go by each field's generic type, such as
   * BannerViewModel in serviceProvider.
   */
  public TabletMainPresenterFactory(i.a.a<Application> applicationProvider,
      i.a.a<BannerViewModel> serviceProvider, i.a.a<UnreadCountViewModel> repositoryProvider,
      i.a.a<HasNewAchieveViewModel> apiProvider, i.a.a<UserViewModel> prefsProvider,
      i.a.a<FindBubbleViewModel> settingsProvider, i.a.a<ActivityListViewModel> storageProvider,
      i.a.a<TokenLoginViewModel> helperProvider, i.a.a<FloatAdLoader> adapterProvider,
      i.a.a<CounselorViewModel> controllerProvider, i.a.a<ClockInViewModel> hookProvider,
      i.a.a<IdStatusChecker> trackerProvider) {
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
   * Takes the same twelve arguments in the same order as the constructor. Keep the two lists
   * identical when one changes.
   */
  public static TabletMainPresenterFactory create(i.a.a<Application> applicationProvider,
      i.a.a<BannerViewModel> serviceProvider, i.a.a<UnreadCountViewModel> repositoryProvider,
      i.a.a<HasNewAchieveViewModel> apiProvider, i.a.a<UserViewModel> prefsProvider,
      i.a.a<FindBubbleViewModel> settingsProvider, i.a.a<ActivityListViewModel> storageProvider,
      i.a.a<TokenLoginViewModel> helperProvider, i.a.a<FloatAdLoader> adapterProvider,
      i.a.a<CounselorViewModel> controllerProvider, i.a.a<ClockInViewModel> hookProvider,
      i.a.a<IdStatusChecker> trackerProvider) {
    return new TabletMainPresenterFactory(applicationProvider, serviceProvider, repositoryProvider, apiProvider, prefsProvider, settingsProvider, storageProvider, helperProvider, adapterProvider, controllerProvider, hookProvider, trackerProvider);
  }

  /**
   * Arguments reach the FloatAdViewModel constructor by position in the order declared. Reordering
   * parameters here or in that constructor without the other silently swaps same-typed
   * dependencies, or fails to compile if the types differ.
   */
  public static FloatAdViewModel provideInstance(i.a.a<Application> applicationProvider,
      i.a.a<BannerViewModel> serviceProvider, i.a.a<UnreadCountViewModel> repositoryProvider,
      i.a.a<HasNewAchieveViewModel> apiProvider, i.a.a<UserViewModel> prefsProvider,
      i.a.a<FindBubbleViewModel> settingsProvider, i.a.a<ActivityListViewModel> storageProvider,
      i.a.a<TokenLoginViewModel> helperProvider, i.a.a<FloatAdLoader> adapterProvider,
      i.a.a<CounselorViewModel> controllerProvider, i.a.a<ClockInViewModel> hookProvider,
      i.a.a<IdStatusChecker> trackerProvider) {
    // Each get() is called only at this moment, so every dependency is resolved once for each view
    // model created, in argument order.
    return new FloatAdViewModel(applicationProvider.get(), serviceProvider.get(), repositoryProvider.get(), apiProvider.get(), prefsProvider.get(), settingsProvider.get(), storageProvider.get(), helperProvider.get(), adapterProvider.get(), controllerProvider.get(), hookProvider.get(), trackerProvider.get());
  }

  @Override
  public FloatAdViewModel get() {
    // Passes the held fields in the same order provideInstance declares them.
    return provideInstance(applicationProvider, serviceProvider, repositoryProvider, apiProvider, prefsProvider, settingsProvider, storageProvider, helperProvider, adapterProvider, controllerProvider, hookProvider, trackerProvider);
  }
}
