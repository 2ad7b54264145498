package com.netease.nimlib.sdk.team.model;

/** Stand-in for the NIM IM SDK's CreateTeamResult (not served by any registry): the team just created. */
public class CreateTeamResult {
    private final Team team;

    public CreateTeamResult(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
