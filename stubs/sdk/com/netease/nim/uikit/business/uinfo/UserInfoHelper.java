package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

/** Stand-in for the NIM UI kit's UserInfoHelper (not served by any registry): a session's display name (team name, else the id; there are no user profiles here). */
public class UserInfoHelper {

    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team) {
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(id);
            if (team != null && !TextUtils.isEmpty(team.getName())) {
                return team.getName();
            }
        }
        return id;
    }
}
