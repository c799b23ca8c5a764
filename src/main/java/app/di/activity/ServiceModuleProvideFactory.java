/*
 * Dagger factory that yields StudentApi from a held ServiceModule. get() passes through
 * provideInstance to proxyProvideService, which calls the module's provideService. Nothing is
 * cached here, so every get() asks the module again, and create() only wraps the constructor.
 */
package app.di.activity;

import app.net.StudentApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * 提供APP网络资源，通过RetrofitManager获取service
 */

public final class ServiceModuleProvideFactory implements Factory<StudentApi> {
    private final ServiceModule module;

    public ServiceModuleProvideFactory(ServiceModule module) {
        this.module = module;
    }

    @Override
    public StudentApi get() {
        return provideInstance(module);
    }

    public static StudentApi provideInstance(ServiceModule module) {
        return proxyProvideService(module);
    }

    public static ServiceModuleProvideFactory create(ServiceModule module) {
        return new ServiceModuleProvideFactory(module);
    }

    /**
     * A null from provideService becomes a NullPointerException carrying this message instead of
     * reaching the caller.
     */
    public static StudentApi proxyProvideService(ServiceModule instance) {
        return Preconditions.checkNotNull(
                instance.provideService(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
