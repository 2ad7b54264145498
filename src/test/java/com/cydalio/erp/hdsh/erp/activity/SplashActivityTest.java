/*
 * On a first launch, SplashActivity must show a privacy dialog whose text equals
 * stubs/data/privacy.html rendered by Html.fromHtml in legacy mode. Confirming stores the privacy
 * flag and starts LoginActivity, which must then produce an image code.
 */
package com.cydalio.erp.hdsh.erp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.AppTestBase;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.util.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstLaunchShowsServerPrivacyTextAndAcceptingReachesLoginWithImageCode() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownDialog() != null, 10000));
        Dialog dialog = AppDriver.shownDialog();
        // The file is read as UTF-8 and only the rendered plain text is compared, so markup that
        // doesn't change the text doesn't matter.
        String privacy = new String(Files.readAllBytes(Paths.get("stubs/data/privacy.html")), StandardCharsets.UTF_8);
        assertEquals(Html.fromHtml(privacy, Html.FROM_HTML_MODE_LEGACY).toString(),
                ((TextView) dialog.findViewById(R.id.tv_privacy_note_content)).getText().toString());

        dialog.findViewById(R.id.tv_ui_confirm).performClick();
        Intent next = nextStarted(LoginActivity.class);
        assertTrue(LoginUtil.getInstance().getPrivacyNote());

        LoginActivity login = (LoginActivity) AppDriver.start(next);
        assertNotNull(waitForImageCode(login, null));
    }
}
