package com.calmevex.stu.ui.lesson.lessonshop.usecase;

import app.net.StudentApi;

public final class ApiFactory implements g.c.b<LessonShopUseCase> {

    private final i.a.a<StudentApi> provider;

    public ApiFactory(i.a.a<StudentApi> api) {
        provider = api;
    }

    public static ApiFactory create(i.a.a<StudentApi> api) {
        return new ApiFactory(api);
    }

    /**
     * Calls get() on the provider each time, so every call builds a new LessonShopUseCase.
     */
    public static LessonShopUseCase newInstance(i.a.a<StudentApi> api) {
        return new LessonShopUseCase(api.get());
    }

    @Override
    public LessonShopUseCase get() {
        return newInstance(provider);
    }
}
