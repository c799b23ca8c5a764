/*
 * Keeps one app-wide eye-care flag and pushes it to every registered EyeCareLayout. init loads the
 * flag from AppSettings, and register gives each new layout the current value. setEnabled stores
 * and persists a new value, then reapplies it to all live layouts, so init should run before any
 * layout registers.
 */
package app.eyecare;

import android.content.Context;
import android.view.View;

import app.config.AppSettings;
import com.calmevex.stu.ui.eyecardmode.widget.EyeCareLayout;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class EyeCareManager {
    private static boolean eyeCareEnabled;
    /**
     * Weak references let a layout be garbage-collected without unregistering. Cleared entries
     * stay in the list and are skipped.
     */
    private static List<WeakReference<View>> layouts = new LinkedList<>();

    public static void init(Context context){
        if(context!=null){
            eyeCareEnabled = AppSettings.getInstance().isEyeCare();
        }
    }

    public static void unregister(EyeCareLayout layout){
        WeakReference<View> reference = null;
        for(WeakReference<View> ref:layouts){
            if(ref.get()!=null && ref.get() == layout){
                reference = ref;
            }
        }
        if(reference != null){
            layouts.remove(reference);
        }
    }

    public static void register(EyeCareLayout layout){
        if(layout !=null){
            // Applying the flag before adding the layout means one created after a toggle still
            // starts in the current state.
            layout.setEyeCareEnabled(eyeCareEnabled);
            layouts.add(new WeakReference<View>(layout));
        }
    }

    public static void setEnabled(boolean enabled){
        eyeCareEnabled = enabled;
        AppSettings.getInstance().setEyeCare(eyeCareEnabled);
        applyToLayouts();
    }

    public static boolean isEnabled() {
        return eyeCareEnabled;
    }

    private static void applyToLayouts(){
        for(WeakReference<View> layout:layouts){
            if(layout.get() != null && layout.get() instanceof EyeCareLayout){
                ((EyeCareLayout) layout.get()).setEyeCareEnabled(eyeCareEnabled);
            }
        }
    }
}
