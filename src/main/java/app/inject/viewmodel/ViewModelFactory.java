/*
 * Creates ViewModels from a map of class-to-Provider entries, overriding AndroidViewModelFactory's
 * create so the superclass's reflective construction is never used. create first looks up the
 * exact class and then falls back to a subtype key. It fails with IllegalArgumentException when
 * neither lookup matches.
 */
package app.inject.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Provider;

/**
 * 创建viewModel的工厂类
 */

public class ViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;


    /**
     * Instantiates a new ViewModel factory.
     *
     * @param creators the creators
     */
    ViewModelFactory(Application application, Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
        super(application);
        this.creators = creators;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Provider<ViewModel> creator = creators.get(modelClass);
        if (creator == null) {
            // Fallback scan: a request for Base matches a key Sub when Sub extends Base. If
            // several keys match, the first one in the map's iteration order wins.
            for (Map.Entry<Class<? extends ViewModel>, Provider<ViewModel>> entry : creators.entrySet()) {
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    creator = entry.getValue();
                    break;
                }
            }
        }
        if (creator == null) {
            throw new IllegalArgumentException("unknown model class " + modelClass);
        }
        try {
            // The unchecked cast trusts that each key's provider builds that key's type; any
            // exception thrown by the provider is rethrown wrapped in a RuntimeException.
            return (T) creator.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
