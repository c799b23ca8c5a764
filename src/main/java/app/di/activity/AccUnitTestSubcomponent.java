/*
 * Dagger AndroidInjector for ACCUnitTestActivity; its abstract Builder is seeded with the activity
 * instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.acc.ACCUnitTestActivity;

import dagger.android.AndroidInjector;

public interface AccUnitTestSubcomponent extends AndroidInjector<ACCUnitTestActivity> {
    abstract class Builder extends AndroidInjector.Builder<ACCUnitTestActivity> { }
}
