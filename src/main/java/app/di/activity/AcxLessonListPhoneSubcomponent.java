/*
 * Dagger AndroidInjector for ACXLessonListPhoneActivity; its abstract Builder is seeded with the
 * activity instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.acx.phone.ACXLessonListPhoneActivity;

import dagger.android.AndroidInjector;

public interface AcxLessonListPhoneSubcomponent extends AndroidInjector<ACXLessonListPhoneActivity> {
    abstract class Builder extends AndroidInjector.Builder<ACXLessonListPhoneActivity> { }
}
