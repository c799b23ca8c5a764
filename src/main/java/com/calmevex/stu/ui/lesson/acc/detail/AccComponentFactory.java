/*
 * Builds AccCourseDetailViewModel objects for Dagger from twelve providers. The constructor and
 * create only store the providers. get passes them to newInstance, which resolves each one and
 * calls the view model constructor. Nothing is resolved until get runs, so building the factory
 * itself never asks any dependency for a value. Each get call produces a new view model and asks
 * every provider for a value once, in the fixed order of the constructor parameters.
 */
package com.calmevex.stu.ui.lesson.acc.detail;

import dagger.internal.Factory;
import javax.inject.Provider;

import android.app.Application;

import app.lesson.detail.LessonListViewModel;
import app.data.repository.ShowActivityViewModel;
import com.calmevex.stu.ui.lesson.acc.factory.AccLessonListViewModel;
import com.calmevex.stu.ui.lesson.acc.factory.AccLessonPresenter;
import com.calmevex.stu.ui.lesson.acc.factory.CertificateUpdateViewModel;
import com.calmevex.stu.ui.lesson.acc.factory.CompleteCertificateRequest;
import com.calmevex.stu.ui.lesson.acc.factory.CourseSectionStatusRequest;
import com.calmevex.stu.ui.lesson.acc.factory.LessonUnitTestRequest;
import com.calmevex.stu.ui.lesson.acc.factory.UnitSizeInfoRequest;
import com.calmevex.stu.ui.lesson.acc.factory.UpdateAccLevelRequest;
import com.calmevex.stu.ui.lesson.acx.unitdetail.StudentLessonLoader;

/**
 * Implements Dagger's Factory, so a component can hold this object as the Provider of
 * AccCourseDetailViewModel.
 */
public final class AccComponentFactory implements Factory<AccCourseDetailViewModel> {
    /**
     * Supplies the Application, which newInstance resolves first and passes as the view model's
     * first argument.
     */
    private final Provider<Application> applicationProvider;
    /**
     * Holds the StudentLessonLoader provider. Each field below is matched to its constructor
     * parameter by position, so its type, not its name, tells what it supplies.
     */
    private final Provider<StudentLessonLoader> acxServiceProvider;
    private final Provider<UpdateAccLevelRequest> lessonProvider;
    private final Provider<UnitSizeInfoRequest> networkProvider;
    private final Provider<AccLessonListViewModel> teacherProvider;
    private final Provider<AccLessonPresenter> stateProvider;
    private final Provider<CompleteCertificateRequest> cacheProvider;
    private final Provider<LessonUnitTestRequest> timerProvider;
    private final Provider<ShowActivityViewModel> tokenProvider;
    private final Provider<CertificateUpdateViewModel> trackerProvider;
    private final Provider<LessonListViewModel> settingsProvider;
    private final Provider<CourseSectionStatusRequest> accLessonProvider;

    /**
     * Only stores the providers. No get call happens here and no argument is null-checked, so a
     * null provider shows up later as a NullPointerException inside newInstance.
     */
    public AccComponentFactory(Provider<Application> application, Provider<StudentLessonLoader> studentLessonLoaderProvider, Provider<UpdateAccLevelRequest> updateAccLevelRequestProvider, Provider<UnitSizeInfoRequest> unitSizeInfoRequestProvider, Provider<AccLessonListViewModel> accLessonListViewModelProvider, Provider<AccLessonPresenter> accLessonPresenterProvider, Provider<CompleteCertificateRequest> completeCertificateRequestProvider, Provider<LessonUnitTestRequest> lessonUnitTestRequestProvider, Provider<ShowActivityViewModel> showActivityViewModelProvider, Provider<CertificateUpdateViewModel> certificateUpdateViewModelProvider, Provider<LessonListViewModel> lessonListViewModelProvider, Provider<CourseSectionStatusRequest> courseSectionStatusRequestProvider) {
        this.applicationProvider = application;
        this.acxServiceProvider = studentLessonLoaderProvider;
        this.lessonProvider = updateAccLevelRequestProvider;
        this.networkProvider = unitSizeInfoRequestProvider;
        this.teacherProvider = accLessonListViewModelProvider;
        this.stateProvider = accLessonPresenterProvider;
        this.cacheProvider = completeCertificateRequestProvider;
        this.timerProvider = lessonUnitTestRequestProvider;
        this.tokenProvider = showActivityViewModelProvider;
        this.trackerProvider = certificateUpdateViewModelProvider;
        this.settingsProvider = lessonListViewModelProvider;
        this.accLessonProvider = courseSectionStatusRequestProvider;
    }

    /**
     * Static entry point equivalent to the constructor, taking the same twelve providers in the
     * same order.
     */
    public static AccComponentFactory create(Provider<Application> application, Provider<StudentLessonLoader> studentLessonLoaderProvider, Provider<UpdateAccLevelRequest> updateAccLevelRequestProvider, Provider<UnitSizeInfoRequest> unitSizeInfoRequestProvider, Provider<AccLessonListViewModel> accLessonListViewModelProvider, Provider<AccLessonPresenter> accLessonPresenterProvider, Provider<CompleteCertificateRequest> completeCertificateRequestProvider, Provider<LessonUnitTestRequest> lessonUnitTestRequestProvider, Provider<ShowActivityViewModel> showActivityViewModelProvider, Provider<CertificateUpdateViewModel> certificateUpdateViewModelProvider, Provider<LessonListViewModel> lessonListViewModelProvider, Provider<CourseSectionStatusRequest> courseSectionStatusRequestProvider) {
        return new AccComponentFactory(application, studentLessonLoaderProvider, updateAccLevelRequestProvider, unitSizeInfoRequestProvider, accLessonListViewModelProvider, accLessonPresenterProvider, completeCertificateRequestProvider, lessonUnitTestRequestProvider, showActivityViewModelProvider, certificateUpdateViewModelProvider, lessonListViewModelProvider, courseSectionStatusRequestProvider);
    }

    /**
     * Calls get on each provider from left to right and passes the results, in that order, to the
     * AccCourseDetailViewModel constructor. Whether each result is a fresh object or a shared one
     * depends on how that provider is bound, not on this method.
     */
    public static AccCourseDetailViewModel newInstance(Provider<Application> application, Provider<StudentLessonLoader> studentLessonLoaderProvider, Provider<UpdateAccLevelRequest> updateAccLevelRequestProvider, Provider<UnitSizeInfoRequest> unitSizeInfoRequestProvider, Provider<AccLessonListViewModel> accLessonListViewModelProvider, Provider<AccLessonPresenter> accLessonPresenterProvider, Provider<CompleteCertificateRequest> completeCertificateRequestProvider, Provider<LessonUnitTestRequest> lessonUnitTestRequestProvider, Provider<ShowActivityViewModel> showActivityViewModelProvider, Provider<CertificateUpdateViewModel> certificateUpdateViewModelProvider, Provider<LessonListViewModel> lessonListViewModelProvider, Provider<CourseSectionStatusRequest> courseSectionStatusRequestProvider) {
        return new AccCourseDetailViewModel(application.get(), studentLessonLoaderProvider.get(), updateAccLevelRequestProvider.get(), unitSizeInfoRequestProvider.get(), accLessonListViewModelProvider.get(), accLessonPresenterProvider.get(), completeCertificateRequestProvider.get(), lessonUnitTestRequestProvider.get(), showActivityViewModelProvider.get(), certificateUpdateViewModelProvider.get(), lessonListViewModelProvider.get(), courseSectionStatusRequestProvider.get());
    }

    @Override // i.a.a
    public AccCourseDetailViewModel get() {
        // Passes the stored providers rather than their values, so each call builds a new view
        // model. For example, two calls to get mean two view models and two get calls on each of
        // the twelve providers.
        return newInstance(this.applicationProvider, this.acxServiceProvider, this.lessonProvider, this.networkProvider, this.teacherProvider, this.stateProvider, this.cacheProvider, this.timerProvider, this.tokenProvider, this.trackerProvider, this.settingsProvider, this.accLessonProvider);
    }
}
