/*
 * Dagger AndroidInjector for NewPhoneCheckActivityPad; its abstract Builder is seeded with the
 * activity instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.phonecheck.NewPhoneCheckActivityPad;

import dagger.android.AndroidInjector;

public interface PhoneCheckPadSubcomponent extends AndroidInjector<NewPhoneCheckActivityPad> {
    abstract class Builder extends AndroidInjector.Builder<NewPhoneCheckActivityPad> { }
}
