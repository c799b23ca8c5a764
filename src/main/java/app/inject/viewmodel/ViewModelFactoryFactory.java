/*
 * Public entry point for building a ViewModelFactory, whose constructor is package-private, from
 * an application and a provider map.
 */
package app.inject.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactoryFactory {

    public static ViewModelFactory create(Application app, Map<Class<? extends ViewModel>, Provider<ViewModel>> providers) {
        return new ViewModelFactory(app, providers);
    }
}
