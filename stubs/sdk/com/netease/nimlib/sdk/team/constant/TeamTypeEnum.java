package com.netease.nimlib.sdk.team.constant;

/** Stand-in for the NIM IM SDK's TeamTypeEnum (not served by any registry): discussion-style normal team or managed advanced team. */
public enum TeamTypeEnum {
    Normal, Advanced
}
