/*
 * Application-level component contract: the Builder takes the Application, build() yields the
 * component, and inject fills LawApplication's fields.
 */
package app.di.component;

import android.app.Application;

import com.calmevex.stu.base.LawApplication;

/**
 * Application级别的dagger组件
 */
public interface AppComponent {
    void inject(LawApplication app);

    interface Builder {
        Builder setApplication(Application application);
        AppComponent build();
    }
}
