/*
 * Dagger AndroidInjector for DiplomaTakePhotoActivityPad; its abstract Builder is seeded with the
 * activity instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.diploma.pad.DiplomaTakePhotoActivityPad;

import dagger.android.AndroidInjector;

public interface DiplomaTakePhotoPadSubcomponent extends AndroidInjector<DiplomaTakePhotoActivityPad> {
    abstract class Builder extends AndroidInjector.Builder<DiplomaTakePhotoActivityPad> { }
}
