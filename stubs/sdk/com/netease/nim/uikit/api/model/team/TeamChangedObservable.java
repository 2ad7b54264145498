package com.netease.nim.uikit.api.model.team;

import com.netease.nim.uikit.api.model.SimpleObservable;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/** Stand-in for the NIM UI kit's TeamChangedObservable (not served by any registry): tells UI observers of team and member changes. */
public class TeamChangedObservable {

    private final SimpleObservable<TeamDataChangedObserver> teamObservers = new SimpleObservable<>();
    /**
     * Nothing in this stub notifies these observers, unlike the NIM UI kit, which reports team
     * member updates to them.
     */
    private final SimpleObservable<TeamMemberDataChangedObserver> memberObservers = new SimpleObservable<>();

    public void registerTeamDataChangedObserver(TeamDataChangedObserver observer, boolean register) {
        teamObservers.registerObserver(observer, register);
    }

    public void registerTeamMemberDataChangedObserver(TeamMemberDataChangedObserver observer, boolean register) {
        memberObservers.registerObserver(observer, register);
    }

    public void notifyTeamDataUpdate(List<Team> teams) {
        for (TeamDataChangedObserver observer : teamObservers.getObservers()) {
            observer.onUpdateTeams(teams);
        }
    }
}
