package com.cydalio.erp.hdsh.erp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.entity.LoginResultDataContext;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.NeteaseAccountTemp;
import com.cydalio.erp.hdsh.AppDriver;
import com.cydalio.erp.hdsh.erp.activity.MainActivity;
import com.cydalio.erp.hdsh.erp.util.LoginUtil;
import com.cydalio.erp.hdsh.im.CUCCApplication;
import com.cydalio.erp.hdsh.im.config.preference.Preferences;
import com.cydalio.erp.stub.ErpServer;
import com.netease.nimlib.sdk.NimStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Signs a user in against the in-process ERP server and IM stand-in, then opens Main as the app would after login. */
public abstract class ErpSignedInBase {
    protected ErpServer server;

    @Before
    public void startServer() throws Exception {
        if (Boolean.getBoolean("erp.test.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        clearState();
        server = ErpServer.start(0);
        System.setProperty("erp.api.host", server.getHost());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        clearState();
    }

    /** Static state the app keeps between tests in one JVM: IM stand-in, session, cached SP handles and files. */
    private static void clearState() throws Exception {
        NimStandIn.reset();
        ErpUserInfoTemp.getInstance().clearAllTemp();
        NeteaseAccountTemp.neteaseid = null;
        NeteaseAccountTemp.neteasetoken = null;
        java.lang.reflect.Field cache = com.cydalio.erp.hdsh.erp.util.SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        for (String sp : new String[]{"CydaLioErpSP", "spUtils", "NimAccount", "NimUserPreferences"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences(sp, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** ERP login (image code read from the server) + stored session, then the IM account signed in. */
    protected void signIn(String user, String password, String imAccount, String imToken) throws Exception {
        OkHttpClient http = new OkHttpClient();
        String guid = UUID.randomUUID().toString();
        http.newCall(new Request.Builder().url(server.getHost() + "auth/ValidateCode?guid=" + guid).build()).execute().close();
        String body = "{\"userName\":\"" + user + "\",\"password\":\"" + password + "\",\"imgCode\":\""
                + server.getImageCode(guid) + "\",\"guid\":\"" + guid + "\"}";
        String answer = http.newCall(new Request.Builder().url(server.getHost() + "auth/Login")
                .post(RequestBody.create(body, MediaType.get("application/json"))).build()).execute().body().string();
        LoginResultDataContext result = new com.google.gson.Gson().fromJson(
                com.google.gson.JsonParser.parseString(answer).getAsJsonObject().get("dataContext"), LoginResultDataContext.class);
        ErpUserInfoTemp.getInstance().setUserName(user);
        LoginUtil.getInstance().putPrivacyNote();
        LoginUtil.getInstance().updateErpUserInfoTemp(result);
        Preferences.saveUserAccount(imAccount);
        Preferences.saveUserToken(imToken);
        NeteaseAccountTemp.neteaseid = imAccount;
        NeteaseAccountTemp.neteasetoken = imToken;
        ((CUCCApplication) RuntimeEnvironment.getApplication()).initSDK();
        AppDriver.waitFor(() -> false, 300);
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.waitFor(() -> false, 500);
        return main;
    }

    protected static void idle(long ms) {
        AppDriver.waitFor(() -> false, ms);
    }

    /** A finger on a list row: tap, or press and hold for a long press. */
    protected static void touchRow(RecyclerView rv, int position, boolean hold) {
        rv.scrollToPosition(position);
        assertTrue(AppDriver.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null, 5000));
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        }
        long up = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, up, hold ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, x, y, 0));
        idle(200);
    }

    protected static <T> T fragment(androidx.fragment.app.FragmentActivity a, Class<T> cls) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    protected static String lastJs(WebView webView) {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
