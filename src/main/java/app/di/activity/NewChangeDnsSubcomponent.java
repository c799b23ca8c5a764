/*
 * Dagger AndroidInjector for NewChangeDnsActivity; its abstract Builder is seeded with the
 * activity to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.set.NewChangeDnsActivity;

import dagger.android.AndroidInjector;

public interface NewChangeDnsSubcomponent extends AndroidInjector<NewChangeDnsActivity> {
    abstract class Builder extends AndroidInjector.Builder<NewChangeDnsActivity> { }
}
