/*
 * Dagger members injector that sets the viewModelFactory field of a LessonListFragment, taking a
 * new value from the provider on each injectMembers call.
 */
package com.calmevex.stu.ui.lesson.sac.adapter;

import app.inject.viewmodel.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResultMembersInjector implements MembersInjector<LessonListFragment> {

    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public ResultMembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public void injectMembers(LessonListFragment instance) {
        injectModel(instance, viewModelFactoryProvider.get());
    }

    /**
     * Static form of the injection that needs no provider; it overwrites any factory already
     * assigned to the fragment.
     */
    public static void injectModel(LessonListFragment instance, ViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }

}
