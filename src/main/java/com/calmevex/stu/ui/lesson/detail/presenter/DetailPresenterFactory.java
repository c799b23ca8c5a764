package com.calmevex.stu.ui.lesson.detail.presenter;

import com.calmevex.stu.ui.lesson.detail.load.LessonDetailLoader;
import com.calmevex.stu.ui.lesson.detail.load.LessonDetailRepository;
import com.calmevex.stu.ui.lesson.detail.load.ProgressRequester;

/**
 * Every get() builds a new LessonDetailRequest. Nothing is cached here, so each caller gets its
 * own instance.
 */
public final class DetailPresenterFactory implements g.c.b<LessonDetailRequest> {
    private final i.a.a<LessonDetailRepository> repositoryProvider;

    private final i.a.a<LessonDetailLoader> modelProvider;

    private final i.a.a<ProgressRequester> cacheProvider;

    public DetailPresenterFactory(i.a.a<LessonDetailRepository> repositoryProvider, i.a.a<LessonDetailLoader> modelProvider, i.a.a<ProgressRequester> cacheProvider) {
        this.repositoryProvider = repositoryProvider;
        this.modelProvider = modelProvider;
        this.cacheProvider = cacheProvider;
    }

    public static DetailPresenterFactory create(i.a.a<LessonDetailRepository> repositoryProvider, i.a.a<LessonDetailLoader> modelProvider, i.a.a<ProgressRequester> cacheProvider) {
        return new DetailPresenterFactory(repositoryProvider, modelProvider, cacheProvider);
    }

    /**
     * Each provider is read once per call, in argument order (repository, loader, requester). The
     * results go to the constructor in that order.
     */
    public static LessonDetailRequest createInstance(i.a.a<LessonDetailRepository> repositoryProvider, i.a.a<LessonDetailLoader> modelProvider, i.a.a<ProgressRequester> cacheProvider) {
        return new LessonDetailRequest(repositoryProvider.get(), modelProvider.get(), cacheProvider.get());
    }

    @Override
    public LessonDetailRequest get() {
        return createInstance(repositoryProvider, modelProvider, cacheProvider);
    }
}
