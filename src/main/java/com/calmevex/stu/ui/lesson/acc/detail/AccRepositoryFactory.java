/*
 * Dagger factory that builds a TeacherCallViewModel from a provider of CompleteTeacherCallRequest.
 * get hands the stored provider to newInstance, which resolves it once and calls the constructor,
 * so each get returns a new view model.
 */
package com.calmevex.stu.ui.lesson.acc.detail;

import dagger.internal.Factory;
import javax.inject.Provider;

import com.calmevex.stu.ui.lesson.acc.factory.CompleteTeacherCallRequest;

public final class AccRepositoryFactory implements Factory<TeacherCallViewModel> {
    private final Provider<CompleteTeacherCallRequest> provider;

    /**
     * Only keeps the provider; it is not resolved until get or newInstance runs.
     */
    public AccRepositoryFactory(Provider<CompleteTeacherCallRequest> teacherCallRequestProvider) {
        this.provider = teacherCallRequestProvider;
    }

    public static AccRepositoryFactory create(Provider<CompleteTeacherCallRequest> teacherCallRequestProvider) {
        return new AccRepositoryFactory(teacherCallRequestProvider);
    }

    public static TeacherCallViewModel newInstance(Provider<CompleteTeacherCallRequest> teacherCallRequestProvider) {
        return new TeacherCallViewModel(teacherCallRequestProvider.get());
    }

    @Override // i.a.a
    public TeacherCallViewModel get() {
        return newInstance(this.provider);
    }
}
