package com.calmevex.stu.ui.lesson.detail.phone.factory;

import android.app.Application;

import com.calmevex.stu.ui.lesson.detail.load.ScheduleRequester;
import com.calmevex.stu.ui.lesson.detail.presenter.LessonDetailRequest;

/**
 * Every get() builds a new LessonDetailViewModel. Nothing is cached here.
 */
public final class PhonePresenterFactory implements g.c.b<LessonDetailViewModel> {
    private final i.a.a<ScheduleRequester> requesterProvider;
    private final i.a.a<LessonDetailRequest> modelProvider;
    private final i.a.a<Application> applicationProvider;

    public PhonePresenterFactory(i.a.a<ScheduleRequester> requesterProvider, i.a.a<LessonDetailRequest> modelProvider, i.a.a<Application> applicationProvider) {
        this.requesterProvider = requesterProvider;
        this.modelProvider = modelProvider;
        this.applicationProvider = applicationProvider;
    }

    public static PhonePresenterFactory create(i.a.a<ScheduleRequester> requesterProvider, i.a.a<LessonDetailRequest> modelProvider, i.a.a<Application> applicationProvider) {
        return new PhonePresenterFactory(requesterProvider, modelProvider, applicationProvider);
    }

    /**
     * Each provider is read once per call, left to right (requester, request, application). The
     * results go to the constructor in that same order.
     */
    public static LessonDetailViewModel createInstance(i.a.a<ScheduleRequester> requesterProvider, i.a.a<LessonDetailRequest> modelProvider, i.a.a<Application> applicationProvider) {
        return new LessonDetailViewModel(requesterProvider.get(), modelProvider.get(), applicationProvider.get());
    }

    @Override
    public LessonDetailViewModel get() {
        return createInstance(requesterProvider, modelProvider, applicationProvider);
    }
}
