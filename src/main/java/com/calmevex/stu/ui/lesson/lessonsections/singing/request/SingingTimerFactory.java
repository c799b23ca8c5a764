/*
 * Dagger factory that creates a new SaveSingSectionRequest on every get(). newInstance resolves
 * the stored StudentApi provider at that moment, and create only keeps the provider without
 * resolving it.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.request;

import app.net.StudentApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SingingTimerFactory implements Factory<SaveSingSectionRequest> {

    private final Provider<StudentApi> provider;

    public SingingTimerFactory(Provider<StudentApi> provider) {
        this.provider = provider;
    }

    public static SingingTimerFactory create(Provider<StudentApi> provider) {
        return new SingingTimerFactory(provider);
    }

    public static SaveSingSectionRequest newInstance(Provider<StudentApi> provider) {
        return new SaveSingSectionRequest(provider.get());
    }

    @Override
    public SaveSingSectionRequest get() {
        return newInstance(provider);
    }
}
