/*
 * Dagger AndroidInjector for NGKTimeChangeActivityPad; its abstract Builder is seeded with the
 * activity instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.ngk.timechange.pad.NGKTimeChangeActivityPad;

import dagger.android.AndroidInjector;

public interface NgkTimeChangePadSubcomponent extends AndroidInjector<NGKTimeChangeActivityPad> {
    abstract class Builder extends AndroidInjector.Builder<NGKTimeChangeActivityPad> { }
}
