/*
 * Dagger members injector for this package's LessonListFragment; each injectMembers call pulls a
 * ViewModelFactory from the provider and writes it into the fragment's viewModelFactory field.
 */
package com.calmevex.stu.ui.lesson.sac.adapter2;

import app.inject.viewmodel.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProgressMembersInjector implements MembersInjector<LessonListFragment> {

    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public ProgressMembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    @Override
    public void injectMembers(LessonListFragment instance) {
        injectModel(instance, viewModelFactoryProvider.get());
    }

    /**
     * Static form of the injection that needs no provider; it overwrites whatever factory the
     * fragment already holds.
     */
    public static void injectModel(LessonListFragment instance, ViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }

}
