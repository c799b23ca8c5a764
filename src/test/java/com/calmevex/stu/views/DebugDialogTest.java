/*
 * Shows DebugDialog over a bare Activity and flips its two server switches. Each switch that is
 * turned on stores its host code in AppSettings and turns the other switch off. The detail text
 * then names the chosen server.
 */
package com.calmevex.stu.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import app.config.AppSettings;

import com.calmevex.stu.AppTestBase;
import com.calmevex.stu.R;
import com.calmevex.stu.widget.DebugDialog;
import com.calmevex.stu.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The debug dialog picks one server: the switch turned on sets the host and turns the others off. */
public class DebugDialogTest extends AppTestBase {

    @Test
    public void turningOnAServerSwitchSelectsThatHostAlone() {
        app();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DebugDialog dialog = new DebugDialog(activity);
        dialog.show();
        SwitchButton dev = dialog.findViewById(R.id.sDevServer);
        SwitchButton release = dialog.findViewById(R.id.sReleaseServer);

        release.setChecked(true);
        // Host code 1 goes with the release switch and 3 with the dev switch.
        assertEquals(1, AppSettings.getInstance().getHost());
        // Checking release must have turned dev off.
        assertFalse(dev.isChecked());

        dev.setChecked(true);
        assertEquals(3, AppSettings.getInstance().getHost());
        assertFalse(release.isChecked());
        // 开发服 names the development server, the one selected last.
        assertTrue(((TextView) dialog.findViewById(R.id.tvDetail)).getText().toString().contains("开发服"));
    }
}
