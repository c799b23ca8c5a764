/*
 * Dagger AndroidInjector for ACXSingActivity; its abstract Builder is seeded with the activity
 * instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonsections.acxsing.ACXSingActivity;

import dagger.android.AndroidInjector;

public interface AcxSingSubcomponent extends AndroidInjector<ACXSingActivity> {
    abstract class Builder extends AndroidInjector.Builder<ACXSingActivity> { }
}
