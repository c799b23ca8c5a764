package com.calmevex.stu.ui.lesson.detail.pad.factory;

import android.app.Application;

import com.calmevex.stu.ui.lesson.detail.load.ScheduleRequester;
import com.calmevex.stu.ui.lesson.detail.presenter.LessonDetailRequest;

/**
 * Every get() builds a new LessonSectionViewModel. Nothing is cached here.
 */
public final class PadPresenterFactory implements g.c.b<LessonSectionViewModel> {
    private final i.a.a<ScheduleRequester> requesterProvider;
    private final i.a.a<LessonDetailRequest> modelProvider;
    private final i.a.a<Application> applicationProvider;

    public PadPresenterFactory(i.a.a<ScheduleRequester> requesterProvider, i.a.a<LessonDetailRequest> modelProvider, i.a.a<Application> applicationProvider) {
        this.requesterProvider = requesterProvider;
        this.modelProvider = modelProvider;
        this.applicationProvider = applicationProvider;
    }

    public static PadPresenterFactory create(i.a.a<ScheduleRequester> requesterProvider, i.a.a<LessonDetailRequest> modelProvider, i.a.a<Application> applicationProvider) {
        return new PadPresenterFactory(requesterProvider, modelProvider, applicationProvider);
    }

    /**
     * Each provider is read once per call, left to right (requester, request, application). The
     * results go to the constructor in that same order.
     */
    public static LessonSectionViewModel createInstance(i.a.a<ScheduleRequester> requesterProvider, i.a.a<LessonDetailRequest> modelProvider, i.a.a<Application> applicationProvider) {
        return new LessonSectionViewModel(requesterProvider.get(), modelProvider.get(), applicationProvider.get());
    }

    @Override
    public LessonSectionViewModel get() {
        return createInstance(requesterProvider, modelProvider, applicationProvider);
    }
}
