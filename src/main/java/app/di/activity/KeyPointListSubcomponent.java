/*
 * Dagger AndroidInjector for KeyPointListActivity; its abstract Builder is seeded with the
 * activity instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.keypoint.KeyPointListActivity;

import dagger.android.AndroidInjector;

public interface KeyPointListSubcomponent extends AndroidInjector<KeyPointListActivity> {
    abstract class Builder extends AndroidInjector.Builder<KeyPointListActivity> { }
}
