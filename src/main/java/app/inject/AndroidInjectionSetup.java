/*
 * Wires dependency injection into the app. install builds the AppComponent through
 * AppComponentImpl, injects the application and then registers activity lifecycle callbacks. On
 * each activity creation, injectActivity injects the activity when it is marked for injection. For
 * a FragmentActivity it also registers a fragment callback that injects Injectable fragments
 * before they are created. Only activities created after install are hooked. Calling install a
 * second time would register a second set of callbacks, so each activity would then be injected
 * twice.
 */
package app.inject;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calmevex.stu.base.LawApplication;

import app.di.component.AppComponent;
import app.di.component.AppComponentImpl;
import dagger.android.AndroidInjection;
import dagger.android.support.AndroidSupportInjection;

public class AndroidInjectionSetup {


    /**
     * Activity创建时按需注入，并为FragmentActivity注册Fragment的注入回调
     */
    private static void injectActivity(Activity activity) {
        // Activities that are neither HasAndroidInjector nor Injectable are skipped and get no
        // member injection; AndroidInjection resolves the injector through the application.
        if (activity instanceof dagger.android.HasAndroidInjector || activity instanceof Injectable) {
            AndroidInjection.inject(activity);
        }
        // The fragment callback is registered for every FragmentActivity, whether or not the
        // activity itself was injected; the true flag makes it also fire for nested child
        // fragments.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                            // onFragmentPreCreated fires before the fragment's onCreate, so
                            // injected fields are set before the fragment can use them.
                            if (f instanceof Injectable) {
                                AndroidSupportInjection.inject(f);
                            }
                        }
                    }, true);
        }
    }

    /**
     * 构建应用组件并注入application，注册Activity生命周期回调以在onActivityCreated时注入
     */
    public static void install(LawApplication application) {
        AppComponent.Builder builder = AppComponentImpl.builder();
        builder.setApplication(application);
        AppComponent appComponent = builder.build();

        // The application's own fields are injected before any activity callback can fire.
        appComponent.inject(application);



        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                        // Only onActivityCreated does work; the remaining callbacks are
                        // intentionally empty.
                        injectActivity(activity);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }
}
