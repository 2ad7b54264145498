package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the NIM IM SDK's Team (not served by any registry): a team with its creator and member accounts. */
public class Team implements Serializable {
    private final String id;
    private final String name;
    private final TeamTypeEnum type;
    private final String creator;
    private final List<String> members;

    /**
     * Built by a constructor in this stub, unlike the SDK, where Team is an interface and its
     * objects come from the SDK.
     */
    public Team(String id, String name, TeamTypeEnum type, String creator, List<String> members) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.creator = creator;
        this.members = new ArrayList<>(members);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TeamTypeEnum getType() {
        return type;
    }

    public String getCreator() {
        return creator;
    }

    public int getMemberCount() {
        return members.size();
    }

    public boolean hasMember(String account) {
        return members.contains(account);
    }

    @Override
    public String toString() {
        return "Team{" + id + " " + name + " " + type + " by " + creator + ", " + members.size() + " members}";
    }
}
