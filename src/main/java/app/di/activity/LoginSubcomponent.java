package app.di.activity;

import com.calmevex.stu.ui.login.NewLoginActivity;

import dagger.android.AndroidInjector;

/**
 * Injects members of NewLoginActivity. Its Builder is seeded with the instance being injected.
 */
public interface LoginSubcomponent extends AndroidInjector<NewLoginActivity> {
    abstract class Builder extends AndroidInjector.Builder<NewLoginActivity> { }
}
