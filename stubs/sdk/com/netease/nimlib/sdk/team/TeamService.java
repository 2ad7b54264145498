package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.StandInFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the NIM IM SDK's TeamService (not served by any registry): in-memory teams. Creating
 * one (signed in only, else code 1000) makes the signed-in account its creator and a member, and
 * opens its session with a notice message, as the IM server does.
 */
public class TeamService {

    private static int nextTid = 10001;

    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> members) {
        return new StandInFuture<>(() -> {
            String creator = NimStandIn.account();
            if (creator == null) {
                throw new StandInFuture.Failure(1000);
            }
            Set<String> accounts = new LinkedHashSet<>();
            accounts.add(creator);
            if (members != null) {
                accounts.addAll(members);
            }
            Serializable name = fields == null ? null : fields.get(TeamFieldEnum.Name);
            Team team = new Team(String.valueOf(nextTid++), name == null ? "" : name.toString(), type, creator, new ArrayList<>(accounts));
            NimStandIn.TEAMS.add(team);
            IMMessage notice = new IMMessage(team.getId(), SessionTypeEnum.Team, creator, creator + " 创建了群", System.currentTimeMillis());
            RecentContact recent = NimStandIn.addMessage(notice, false);
            NimStandIn.dispatch("teamUpdate", new ArrayList<>(Collections.singletonList(team)));
            NimStandIn.dispatch("recentContact", new ArrayList<>(Collections.singletonList(recent)));
            return new CreateTeamResult(team);
        });
    }

    /** The teams the signed-in account is a member of (signed in only, else code 1000). */
    public InvocationFuture<List<Team>> queryTeamList() {
        return new StandInFuture<>(() -> {
            if (NimStandIn.account() == null) {
                throw new StandInFuture.Failure(1000);
            }
            List<Team> mine = new ArrayList<>();
            for (Team team : NimStandIn.TEAMS) {
                if (team.hasMember(NimStandIn.account())) {
                    mine.add(team);
                }
            }
            return mine;
        });
    }

    public Team queryTeamBlock(String tid) {
        return NimStandIn.findTeam(tid);
    }
}
