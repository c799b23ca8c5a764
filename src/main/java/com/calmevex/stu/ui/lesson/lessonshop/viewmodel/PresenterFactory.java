package com.calmevex.stu.ui.lesson.lessonshop.viewmodel;

import com.calmevex.stu.ui.lesson.lessonshop.usecase.LessonShopUseCase;

public final class PresenterFactory implements g.c.b<LessonShopViewModel> {

    private final i.a.a<LessonShopUseCase> provider;

    public PresenterFactory(i.a.a<LessonShopUseCase> useCase) {
        provider = useCase;
    }

    public static PresenterFactory create(i.a.a<LessonShopUseCase> useCase) {
        return new PresenterFactory(useCase);
    }

    /**
     * Each call resolves the use case from the provider and builds a new LessonShopViewModel;
     * nothing is cached here.
     */
    public static LessonShopViewModel newInstance(i.a.a<LessonShopUseCase> useCase) {
        return new LessonShopViewModel(useCase.get());
    }

    @Override
    public LessonShopViewModel get() {
        return newInstance(provider);
    }
}
