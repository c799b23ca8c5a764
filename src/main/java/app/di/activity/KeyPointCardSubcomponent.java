/*
 * Dagger AndroidInjector for KeyPointCardActivity; its abstract Builder is seeded with the
 * activity instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.keypointcard.KeyPointCardActivity;

import dagger.android.AndroidInjector;

public interface KeyPointCardSubcomponent extends AndroidInjector<KeyPointCardActivity> {
    abstract class Builder extends AndroidInjector.Builder<KeyPointCardActivity> { }
}
