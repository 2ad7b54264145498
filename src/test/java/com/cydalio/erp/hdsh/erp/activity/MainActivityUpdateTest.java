/*
 * Checks the update offer that MainActivity makes after login. The server's update record decides
 * whether a dialog appears, what it says and whether it can be closed. The update button downloads
 * the APK under APP_ROOT_PATH/downlaod and starts an install through the app's fileProvider
 * authority. The second test edits the record through updateRecord() and repeats the check by
 * cycling the activity through pause, stop, restart, start and resume. Dialog and toast shadows
 * are reset before each cycle, so only the latest check is observed.
 */
package com.cydalio.erp.hdsh.erp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cydalio.erp.hdsh.*;
import com.cydalio.erp.hdsh.erp.constants.ErpConstants;
import com.cydalio.erp.hdsh.erp.util.update.TextProgressBar;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityUpdateTest extends AppTestBase {

    /**
     * Returns the shown text of the TextView with the given id inside the dialog.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsDialogDownloadsWithProgressAndInstallsThroughFileProvider() throws Exception {
        // The download folder is fixed at class load (an earlier test's storage): use it as this test's.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(ErpConstants.APP_ROOT_PATH).getParent());
        MainActivity main = loginToMain("admin", "123456");
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null, 10000));
        Dialog dialog = AppDriver.shownDialog();
        assertEquals("发现新版本 210", text(dialog, R.id.update_text_title));
        assertEquals("1. 消息列表支持分组提醒\n2. 修复已知问题", text(dialog, R.id.update_text_update_message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_close).getVisibility());

        // An older, smaller download of the same name is there: the fresh download replaces it whole.
        Path stale = Paths.get(ErpConstants.APP_ROOT_PATH, "downlaod", "hdsh-2.1.0.apk");
        Files.createDirectories(stale.getParent());
        // The 100-byte file differs in length from the served APK, so any leftover bytes would
        // fail the final byte comparison.
        Files.write(stale, new byte[100]);
        // Install from unknown sources not yet allowed: the download completes, then its setting opens.
        tap(dialog.findViewById(R.id.update_btn));
        // The settings screen opens only after the download. A progress of 100 confirms the
        // download completed before the redirect.
        Intent next = nextStarted(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        assertEquals(100, ((TextProgressBar) dialog.findViewById(R.id.update_progress)).getProgress());
        // The settings intent targets this app's own package through its package: URI.
        assertEquals("package:com.cydalio.erp.hdsh", next.getDataString());

        // Allowed there; back in the app the update is offered again and the downloaded APK is installed.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // The lifecycle cycle runs the update check again. The wait requires a dialog instance
        // different from the first one.
        mainController.pause().stop().restart().start().resume();
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null && AppDriver.shownDialog() != dialog, 10000));
        tap(AppDriver.shownDialog().findViewById(R.id.update_btn));
        Intent install = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI under the fileProvider authority with a read
        // grant, so the installer can open the app's private file.
        assertEquals("com.cydalio.erp.hdsh.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("hdsh-2.1.0.apk", install.getData().getLastPathSegment());
        // The downloaded file must match the served APK byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/hdsh-2.1.0.apk")),
                Files.readAllBytes(Paths.get(ErpConstants.APP_ROOT_PATH, "downlaod", "hdsh-2.1.0.apk")));
    }

    @Test
    public void updateRulesVersionIsUpdateAppAndErrors() throws Exception {
        // Forced update: no close button, back does not close it; empty log -> default text.
        updateRecord().addProperty("is_constraint", true);
        updateRecord().addProperty("description", "");
        loginToMain("admin", "123456");
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null, 10000));
        Dialog forced = AppDriver.shownDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.update_close).getVisibility());
        assertEquals("新版本发布啦，快来更新", text(forced, R.id.update_text_update_message));
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        forced.dismiss();

        // Equal version (the app's own 1.0.0 -> 100 = versionCode), is_update_app 0, no record: nothing shown, no toast.
        String[][] cases = {{"1.0.0", "1"}, {"3.0.0", "0"}, {null, null}};
        // Each case changes one rule: "1.0.0" with is_update_app 1 tests the equal-version rule,
        // "3.0.0" with 0 tests the flag, and null removes the record.
        for (String[] c : cases) {
            if (c[0] == null) {
                noUpdateOffered();
            } else {
                updateRecord().addProperty("version", c[0]);
                updateRecord().addProperty("is_update_app", Integer.parseInt(c[1]));
            }
            ShadowDialog.reset();
            ShadowToast.reset();
            mainController.pause().stop().restart().start().resume();
            idle(1500);
            // Arrays.toString(c) names the failing case in the assertion message.
            assertNull(Arrays.toString(c), AppDriver.shownDialog());
            assertNull(Arrays.toString(c), lastToast());
        }

        // Another error shows its message: the session has expired on the server.
        ErpUserInfoTemp.getInstance().setAccessToken("expired");
        mainController.pause().stop().restart().start().resume();
        // The wait polls for up to 10 s because the toast appears only after the server's reply.
        assertTrue(AppDriver.waitFor(() -> "登录已失效，请重新登录".equals(lastToast()), 10000));
    }
}
