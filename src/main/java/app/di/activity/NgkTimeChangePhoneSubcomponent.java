/*
 * Dagger AndroidInjector for NGKTimeChangeActivityPhone; its abstract Builder is seeded with the
 * activity instance whose members it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.ngk.timechange.phone.NGKTimeChangeActivityPhone;

import dagger.android.AndroidInjector;

public interface NgkTimeChangePhoneSubcomponent extends AndroidInjector<NGKTimeChangeActivityPhone> {
    abstract class Builder extends AndroidInjector.Builder<NGKTimeChangeActivityPhone> { }
}
