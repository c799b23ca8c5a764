/*
 * Dagger AndroidInjector for NewComplainActivityPhone; its abstract Builder is seeded with the
 * activity instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.complain.NewComplainActivityPhone;

import dagger.android.AndroidInjector;

public interface NewComplainPhoneSubcomponent extends AndroidInjector<NewComplainActivityPhone> {
    abstract class Builder extends AndroidInjector.Builder<NewComplainActivityPhone> { }
}
