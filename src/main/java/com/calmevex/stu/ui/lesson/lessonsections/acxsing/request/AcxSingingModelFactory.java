/*
 * Dagger factory for FinishSingSection. create only wraps the StudentApi provider. Each get() goes
 * through newInstance, which takes a StudentApi from the provider and builds a new request object
 * around it.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.request;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AcxSingingModelFactory implements Factory<FinishSingSection> {

    private final Provider<StudentApi> provider;

    public AcxSingingModelFactory(Provider<StudentApi> provider) {
        this.provider = provider;
    }

    public static AcxSingingModelFactory create(Provider<StudentApi> provider) {
        return new AcxSingingModelFactory(provider);
    }

    public static FinishSingSection newInstance(Provider<StudentApi> provider) {
        return new FinishSingSection(provider.get());
    }

    @Override
    public FinishSingSection get() {
        return newInstance(provider);
    }
}
