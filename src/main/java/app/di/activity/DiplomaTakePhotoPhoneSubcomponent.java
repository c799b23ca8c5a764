/*
 * Dagger AndroidInjector for DiplomaTakePhotoActivityPhone; its abstract Builder is seeded with
 * the activity instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.diploma.phone.DiplomaTakePhotoActivityPhone;

import dagger.android.AndroidInjector;

public interface DiplomaTakePhotoPhoneSubcomponent extends AndroidInjector<DiplomaTakePhotoActivityPhone> {
    abstract class Builder extends AndroidInjector.Builder<DiplomaTakePhotoActivityPhone> { }
}
