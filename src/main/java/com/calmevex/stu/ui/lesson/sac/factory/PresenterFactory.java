/*
 * Dagger factory that builds a SacLessonViewModel from four providers. get delegates to the static
 * provide, which calls each provider's get once and passes the four results to the view model
 * constructor. Because provide always uses new, every get call returns a separate view model
 * instance.
 */
package com.calmevex.stu.ui.lesson.sac.factory;

import com.calmevex.stu.ui.lesson.acx.unitdetail.StudentLessonLoader;

import app.data.repository.LessonRepository;
import app.data.repository.UnitLessonViewModel;
import app.data.repository.UnitSizeViewModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresenterFactory implements Factory<SacLessonViewModel> {
    private final Provider<UnitLessonViewModel> dataProvider;

    private final Provider<UnitSizeViewModel> repoProvider;

    private final Provider<LessonRepository> helperProvider;

    private final Provider<StudentLessonLoader> navigatorProvider;

    /**
     * Only stores the providers; none of them is resolved until get or provide runs.
     */
    public PresenterFactory(Provider<UnitLessonViewModel> dataProvider, Provider<UnitSizeViewModel> repoProvider, Provider<LessonRepository> helperProvider, Provider<StudentLessonLoader> navigatorProvider) {
        this.dataProvider = dataProvider;
        this.repoProvider = repoProvider;
        this.helperProvider = helperProvider;
        this.navigatorProvider = navigatorProvider;
    }

    @Override
    public SacLessonViewModel get() {
        return provide(dataProvider, repoProvider, helperProvider, navigatorProvider);
    }

    /**
     * Static creator that is equivalent to calling the constructor with the same four providers.
     */
    public static PresenterFactory create(Provider<UnitLessonViewModel> dataProvider, Provider<UnitSizeViewModel> repoProvider, Provider<LessonRepository> helperProvider, Provider<StudentLessonLoader> navigatorProvider) {
        return new PresenterFactory(dataProvider,  repoProvider,  helperProvider,  navigatorProvider);
    }

    /**
     * Resolves the providers left to right and passes the values by position to the
     * SacLessonViewModel constructor. It can also be called without a factory instance.
     */
    public static SacLessonViewModel provide(Provider<UnitLessonViewModel> dataProvider, Provider<UnitSizeViewModel> repoProvider, Provider<LessonRepository> helperProvider, Provider<StudentLessonLoader> navigatorProvider) {
        return new SacLessonViewModel(dataProvider.get(), repoProvider.get(), helperProvider.get(),  navigatorProvider.get());
    }
}
