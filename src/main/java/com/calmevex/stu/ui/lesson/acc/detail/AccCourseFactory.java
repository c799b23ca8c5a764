/*
 * Dagger factory that builds an AccUnitTestViewModel from one provider of UnitTestViewModel. get
 * passes the stored provider to newInstance, which resolves it and calls the constructor, so every
 * get call yields a new view model.
 */
package com.calmevex.stu.ui.lesson.acc.detail;

import dagger.internal.Factory;
import javax.inject.Provider;

import app.data.repository.UnitTestViewModel;

public final class AccCourseFactory implements Factory<AccUnitTestViewModel> {
    private final Provider<UnitTestViewModel> provider;

    public AccCourseFactory(Provider<UnitTestViewModel> unitTestViewModelProvider) {
        this.provider = unitTestViewModelProvider;
    }

    public static AccCourseFactory create(Provider<UnitTestViewModel> unitTestViewModelProvider) {
        return new AccCourseFactory(unitTestViewModelProvider);
    }

    public static AccUnitTestViewModel newInstance(Provider<UnitTestViewModel> unitTestViewModelProvider) {
        // The provider is resolved only here, once per view model built.
        return new AccUnitTestViewModel(unitTestViewModelProvider.get());
    }

    @Override // i.a.a
    public AccUnitTestViewModel get() {
        return newInstance(this.provider);
    }
}
