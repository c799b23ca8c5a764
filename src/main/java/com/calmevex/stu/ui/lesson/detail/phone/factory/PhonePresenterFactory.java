/*
 * Supplies LessonDetailViewModel instances for Dagger from three providers: a ScheduleRequester, a
 * LessonDetailRequest and the Application. create wraps the providers in a factory, and get hands
 * them to the static createInstance. createInstance calls each provider's get once, in that order,
 * and passes the three results to the view model's constructor. Nothing is stored between calls,
 * so each get builds a new view model; whether its dependencies are shared depends on the
 * providers.
 */
package com.calmevex.stu.ui.lesson.detail.phone.factory;

import dagger.internal.Factory;
import javax.inject.Provider;

import android.app.Application;

import com.calmevex.stu.ui.lesson.detail.load.ScheduleRequester;
import com.calmevex.stu.ui.lesson.detail.presenter.LessonDetailRequest;

public final class PhonePresenterFactory implements Factory<LessonDetailViewModel> {
    private final Provider<ScheduleRequester> requesterProvider;
    private final Provider<LessonDetailRequest> modelProvider;
    private final Provider<Application> applicationProvider;

    public PhonePresenterFactory(Provider<ScheduleRequester> requesterProvider, Provider<LessonDetailRequest> modelProvider, Provider<Application> applicationProvider) {
        this.requesterProvider = requesterProvider;
        this.modelProvider = modelProvider;
        this.applicationProvider = applicationProvider;
    }

    public static PhonePresenterFactory create(Provider<ScheduleRequester> requesterProvider, Provider<LessonDetailRequest> modelProvider, Provider<Application> applicationProvider) {
        return new PhonePresenterFactory(requesterProvider, modelProvider, applicationProvider);
    }

    public static LessonDetailViewModel createInstance(Provider<ScheduleRequester> requesterProvider, Provider<LessonDetailRequest> modelProvider, Provider<Application> applicationProvider) {
        return new LessonDetailViewModel(requesterProvider.get(), modelProvider.get(), applicationProvider.get());
    }

    @Override
    public LessonDetailViewModel get() {
        return createInstance(requesterProvider, modelProvider, applicationProvider);
    }
}
