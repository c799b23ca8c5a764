/*
 * Dagger factory that builds a LessonShopUseCase from a Provider of StudentApi. Each get call goes
 * through the static newInstance, which pulls one StudentApi from the provider and wraps it in a
 * new use case.
 */
package com.calmevex.stu.ui.lesson.lessonshop.usecase;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.net.StudentApi;

public final class ApiFactory implements Factory<LessonShopUseCase> {

    private final Provider<StudentApi> provider;

    public ApiFactory(Provider<StudentApi> api) {
        provider = api;
    }

    public static ApiFactory create(Provider<StudentApi> api) {
        return new ApiFactory(api);
    }

    public static LessonShopUseCase newInstance(Provider<StudentApi> api) {
        return new LessonShopUseCase(api.get());
    }

    @Override
    public LessonShopUseCase get() {
        return newInstance(provider);
    }
}
