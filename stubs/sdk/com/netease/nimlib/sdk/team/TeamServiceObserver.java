package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/** Stand-in for the NIM IM SDK's TeamServiceObserver (not served by any registry): told of created / changed teams. */
public class TeamServiceObserver {

    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        NimStandIn.observe("teamUpdate", observer, register);
    }
}
