/*
 * Dagger AndroidInjector for NewMessageActivityPhone; its abstract Builder is seeded with the
 * activity instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.message.NewMessageActivityPhone;

import dagger.android.AndroidInjector;

public interface NewMessagePhoneSubcomponent extends AndroidInjector<NewMessageActivityPhone> {
    abstract class Builder extends AndroidInjector.Builder<NewMessageActivityPhone> { }
}
