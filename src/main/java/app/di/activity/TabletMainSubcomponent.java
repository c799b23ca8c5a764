/*
 * Dagger AndroidInjector for TabletMainActivity; its abstract Builder is seeded with the activity
 * to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.main.tablet.TabletMainActivity;

import dagger.android.AndroidInjector;

public interface TabletMainSubcomponent extends AndroidInjector<TabletMainActivity> {
    abstract class Builder extends AndroidInjector.Builder<TabletMainActivity> { }
}
