/*
 * Dagger AndroidInjector for SingingTabletActivity; its abstract Builder is seeded with the
 * activity instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.singing.SingingTabletActivity;

import dagger.android.AndroidInjector;

public interface SingingTabletSubcomponent extends AndroidInjector<SingingTabletActivity> {
    abstract class Builder extends AndroidInjector.Builder<SingingTabletActivity> { }
}
