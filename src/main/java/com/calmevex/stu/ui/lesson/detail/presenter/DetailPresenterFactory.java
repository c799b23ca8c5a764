/*
 * Supplies LessonDetailRequest instances for Dagger, built from a LessonDetailRepository, a
 * LessonDetailLoader and a ProgressRequester, each held in its own provider field. get passes the
 * providers to the static createInstance. createInstance asks each provider for one object, in
 * that order, and passes them to the LessonDetailRequest constructor. No result is kept, so every
 * get builds a fresh LessonDetailRequest.
 */
package com.calmevex.stu.ui.lesson.detail.presenter;

import dagger.internal.Factory;
import javax.inject.Provider;

import com.calmevex.stu.ui.lesson.detail.load.LessonDetailLoader;
import com.calmevex.stu.ui.lesson.detail.load.LessonDetailRepository;
import com.calmevex.stu.ui.lesson.detail.load.ProgressRequester;

public final class DetailPresenterFactory implements Factory<LessonDetailRequest> {
    private final Provider<LessonDetailRepository> repositoryProvider;

    /**
     * Feeds the LessonDetailRequest constructor's second argument, the LessonDetailLoader.
     */
    private final Provider<LessonDetailLoader> modelProvider;

    /**
     * Feeds the third constructor argument, the ProgressRequester.
     */
    private final Provider<ProgressRequester> cacheProvider;

    public DetailPresenterFactory(Provider<LessonDetailRepository> repositoryProvider, Provider<LessonDetailLoader> modelProvider, Provider<ProgressRequester> cacheProvider) {
        this.repositoryProvider = repositoryProvider;
        this.modelProvider = modelProvider;
        this.cacheProvider = cacheProvider;
    }

    public static DetailPresenterFactory create(Provider<LessonDetailRepository> repositoryProvider, Provider<LessonDetailLoader> modelProvider, Provider<ProgressRequester> cacheProvider) {
        return new DetailPresenterFactory(repositoryProvider, modelProvider, cacheProvider);
    }

    public static LessonDetailRequest createInstance(Provider<LessonDetailRepository> repositoryProvider, Provider<LessonDetailLoader> modelProvider, Provider<ProgressRequester> cacheProvider) {
        return new LessonDetailRequest(repositoryProvider.get(), modelProvider.get(), cacheProvider.get());
    }

    @Override
    public LessonDetailRequest get() {
        return createInstance(repositoryProvider, modelProvider, cacheProvider);
    }
}
