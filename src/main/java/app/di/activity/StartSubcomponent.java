/*
 * Dagger AndroidInjector for NewStartActivity; its abstract Builder is seeded with the activity to
 * inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.login.NewStartActivity;

import dagger.android.AndroidInjector;

public interface StartSubcomponent extends AndroidInjector<NewStartActivity> {
    abstract class Builder extends AndroidInjector.Builder<NewStartActivity> { }
}
