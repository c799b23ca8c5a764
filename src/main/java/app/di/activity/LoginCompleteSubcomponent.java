/*
 * Dagger AndroidInjector for NewLoginCompleteActivity; its abstract Builder is seeded with the
 * activity instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.login.NewLoginCompleteActivity;

import dagger.android.AndroidInjector;

public interface LoginCompleteSubcomponent extends AndroidInjector<NewLoginCompleteActivity> {
    abstract class Builder extends AndroidInjector.Builder<NewLoginCompleteActivity> { }
}
