/*
 * Dagger factory for LessonShopViewModel, built the same way as the use-case factory. create wraps
 * a Provider of LessonShopUseCase. Each get call goes through newInstance, which asks that
 * provider for a use case and builds a new view model around it.
 */
package com.calmevex.stu.ui.lesson.lessonshop.viewmodel;

import dagger.internal.Factory;
import javax.inject.Provider;

import com.calmevex.stu.ui.lesson.lessonshop.usecase.LessonShopUseCase;

public final class PresenterFactory implements Factory<LessonShopViewModel> {

    private final Provider<LessonShopUseCase> provider;

    public PresenterFactory(Provider<LessonShopUseCase> useCase) {
        provider = useCase;
    }

    public static PresenterFactory create(Provider<LessonShopUseCase> useCase) {
        return new PresenterFactory(useCase);
    }

    public static LessonShopViewModel newInstance(Provider<LessonShopUseCase> useCase) {
        return new LessonShopViewModel(useCase.get());
    }

    @Override
    public LessonShopViewModel get() {
        return newInstance(provider);
    }
}
