package com.netease.nimlib.sdk.team.model;

/** Stand-in for the NIM IM SDK's TeamMember (not served by any registry): one account in a team. */
public interface TeamMember {
    String getTid();

    String getAccount();
}
