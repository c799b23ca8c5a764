package com.calmevex.stu.ui.lesson.lessonsections.acxsing.request;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory for SaveSingSection. The StudentApi provider is resolved only inside newInstance,
 * and every get() therefore builds a new request object, with nothing cached between calls.
 */
public final class AcxSingingTimerFactory implements Factory<SaveSingSection> {

    private final Provider<StudentApi> provider;

    public AcxSingingTimerFactory(Provider<StudentApi> provider) {
        this.provider = provider;
    }

    public static AcxSingingTimerFactory create(Provider<StudentApi> provider) {
        return new AcxSingingTimerFactory(provider);
    }

    public static SaveSingSection newInstance(Provider<StudentApi> provider) {
        return new SaveSingSection(provider.get());
    }

    @Override
    public SaveSingSection get() {
        return newInstance(provider);
    }
}
