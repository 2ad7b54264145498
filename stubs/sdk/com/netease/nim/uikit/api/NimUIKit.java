package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.SimpleObservable;
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver;
import com.netease.nim.uikit.api.model.team.TeamChangedObservable;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/**
 * Stand-in for the NIM UI kit's NimUIKit (not served by any registry): kit start-up (after which
 * isInitComplete() is true and SDK team updates reach the team observers), the kit's account,
 * sign-in through the SDK, opening a chat, and the UI observer registries.
 */
public class NimUIKit {

    private static Context context;
    private static String account;
    private static boolean initComplete;
    private static final SimpleObservable<UserInfoObserver> USER_INFO_OBSERVABLE = new SimpleObservable<>();
    private static final SimpleObservable<ContactChangedObserver> CONTACT_OBSERVABLE = new SimpleObservable<>();
    private static final TeamChangedObservable TEAM_OBSERVABLE = new TeamChangedObservable();
    /**
     * Only SDK team updates are forwarded to the kit's observers here; team member updates reach
     * no kit observer, unlike in the NIM UI kit.
     */
    private static final Observer<List<Team>> TEAM_UPDATE_OBSERVER = TEAM_OBSERVABLE::notifyTeamDataUpdate;

    /** Call after NIMClient.init. */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(TEAM_UPDATE_OBSERVER, true);
        initComplete = true;
    }

    public static boolean isInitComplete() {
        return initComplete;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    /** Signs in through AuthService; on success the kit's account is set before the callback runs. */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                account = param.getAccount();
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
        return future;
    }

    /** Clears the kit's account (the caller signs out of the SDK itself). */
    public static void logout() {
        account = null;
    }

    public static void startP2PSession(Context context, String account) {
        SessionActivity.start(context, account, SessionTypeEnum.P2P);
    }

    public static void startTeamSession(Context context, String tid) {
        SessionActivity.start(context, tid, SessionTypeEnum.Team);
    }

    public static SimpleObservable<UserInfoObserver> getUserInfoObservable() {
        return USER_INFO_OBSERVABLE;
    }

    public static SimpleObservable<ContactChangedObserver> getContactChangedObservable() {
        return CONTACT_OBSERVABLE;
    }

    public static TeamChangedObservable getTeamChangedObservable() {
        return TEAM_OBSERVABLE;
    }
}
