/*
 * Dagger AndroidInjector for TeacherCallActivity; its abstract Builder is seeded with the activity
 * instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.acc.phone.TeacherCallActivity;

import dagger.android.AndroidInjector;

public interface TeacherCallSubcomponent extends AndroidInjector<TeacherCallActivity> {
    abstract class Builder extends AndroidInjector.Builder<TeacherCallActivity> { }
}
