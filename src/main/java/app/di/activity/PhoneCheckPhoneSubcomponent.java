/*
 * Dagger AndroidInjector for NewPhoneCheckActivityPhone; its abstract Builder is seeded with the
 * activity instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.phonecheck.NewPhoneCheckActivityPhone;

import dagger.android.AndroidInjector;

public interface PhoneCheckPhoneSubcomponent extends AndroidInjector<NewPhoneCheckActivityPhone> {
    abstract class Builder extends AndroidInjector.Builder<NewPhoneCheckActivityPhone> { }
}
