/*
 * Dagger AndroidInjector for NewAccLessonListPhoneActivity; its abstract Builder is seeded with
 * the activity instance whose members it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.acc.phone.NewAccLessonListPhoneActivity;

import dagger.android.AndroidInjector;

public interface NewAccLessonListPhoneSubcomponent extends AndroidInjector<NewAccLessonListPhoneActivity> {
    abstract class Builder extends AndroidInjector.Builder<NewAccLessonListPhoneActivity> { }
}
