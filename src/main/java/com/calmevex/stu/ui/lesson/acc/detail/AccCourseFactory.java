package com.calmevex.stu.ui.lesson.acc.detail;

import app.data.repository.UnitTestViewModel;

/**
 * Each get() builds a new AccUnitTestViewModel from a fresh get() on the UnitTestViewModel source.
 * Nothing is cached here.
 */
public final class AccCourseFactory implements g.c.b<AccUnitTestViewModel> {
    private final i.a.a<UnitTestViewModel> provider;

    public AccCourseFactory(i.a.a<UnitTestViewModel> unitTestViewModelProvider) {
        this.provider = unitTestViewModelProvider;
    }

    public static AccCourseFactory create(i.a.a<UnitTestViewModel> unitTestViewModelProvider) {
        return new AccCourseFactory(unitTestViewModelProvider);
    }

    public static AccUnitTestViewModel newInstance(i.a.a<UnitTestViewModel> unitTestViewModelProvider) {
        return new AccUnitTestViewModel(unitTestViewModelProvider.get());
    }

    @Override // i.a.a
    public AccUnitTestViewModel get() {
        return newInstance(this.provider);
    }
}
