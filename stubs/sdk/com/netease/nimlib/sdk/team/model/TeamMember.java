package com.netease.nimlib.sdk.team.model;

/** Stand-in for the NIM IM SDK's TeamMember (not served by any registry): one account in a team (only ever a list's element type here). */
public interface TeamMember {
}
