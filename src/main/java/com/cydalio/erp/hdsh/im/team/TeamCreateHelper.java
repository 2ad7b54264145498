/*
 * Creates a NIM team of the normal or advanced type. The public methods pick a default name when
 * none is given and hand off to createTeam. createTeam shows a progress dialog and sends the
 * request; in every outcome it dismisses the dialog and shows a toast before passing the result to
 * the optional callback. On success it then opens the new team's chat session.
 */
package com.cydalio.erp.hdsh.im.team;

import android.content.Context;
import android.text.TextUtils;

import com.cydalio.erp.hdsh.im.session.SessionHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 创建讨论组（普通群）/ 高级群，成功后进入群会话
 */
public class TeamCreateHelper {

    private static final String TAG = "TeamCreateHelper";

    /**
     * @param isNeedBack 未使用(会话页面直接返回上一页)
     * @param callback   可为 null
     */
    public static void createNormalTeam(Context context, String name, List<String> memberAccounts, boolean isNeedBack,
                                        RequestCallback<CreateTeamResult> callback) {
        // A null or empty name becomes the default group name, so the request never carries a
        // blank name.
        createTeam(context, TextUtils.isEmpty(name) ? "讨论组" : name, memberAccounts, TeamTypeEnum.Normal, callback);
    }

    public static void createAdvancedTeam(Context context, String name, List<String> memberAccounts,
                                          RequestCallback<CreateTeamResult> callback) {
        createTeam(context, TextUtils.isEmpty(name) ? "高级群" : name, memberAccounts, TeamTypeEnum.Advanced, callback);
    }

    private static void createTeam(Context context, String name, List<String> memberAccounts, TeamTypeEnum type,
                                   RequestCallback<CreateTeamResult> callback) {
        // Touches outside do not close the progress dialog; whichever of the three callbacks fires
        // closes it.
        DialogMaker.showProgressDialog(context, null, "", true, null).setCanceledOnTouchOutside(false);
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        // Only the team name is set among the team fields.
        fields.put(TeamFieldEnum.Name, name);
        NIMClient.getService(TeamService.class).createTeam(fields, type, "", memberAccounts)
                .setCallback(new RequestCallback<CreateTeamResult>() {
                    @Override
                    public void onSuccess(CreateTeamResult result) {
                        DialogMaker.dismissProgressDialog();
                        ToastHelper.showToast(context, "创建成功");
                        // The caller is notified before the session page is opened.
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                        // A result without a team still counts as success for the caller but opens
                        // no session.
                        if (result != null && result.getTeam() != null) {
                            SessionHelper.startTeamSession(context, result.getTeam().getId());
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        DialogMaker.dismissProgressDialog();
                        LogUtil.e(TAG, "createTeam onFailed: code--> " + code);
                        // The failure code is shown to the user as well as logged; for example,
                        // code 801 shows 创建失败, code:801.
                        ToastHelper.showToast(context, "创建失败, code:" + code);
                        if (callback != null) {
                            callback.onFailed(code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        DialogMaker.dismissProgressDialog();
                        LogUtil.e(TAG, "createTeam onException", exception);
                        ToastHelper.showToast(context, "创建失败");
                        if (callback != null) {
                            callback.onException(exception);
                        }
                    }
                });
    }
}
