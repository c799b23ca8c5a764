/*
 * Dagger factory whose get() builds a new PhoneCheckViewModel on every call; the shared INSTANCE
 * holds no state, so one factory object can serve every request.
 */
package com.calmevex.stu.ui.phonecheck.factory;

import dagger.internal.Factory;

public final class PhoneCheckProvider implements Factory<PhoneCheckViewModel> {
    private static final PhoneCheckProvider INSTANCE = new PhoneCheckProvider();

    public static PhoneCheckProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneCheckViewModel newModel() {
        return new PhoneCheckViewModel();
    }

    @Override
    public PhoneCheckViewModel get() {
        return newModel();
    }
}
