package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NIM IM SDK's SessionTypeEnum (not served by any registry): kind of chat session and its wire value. */
public enum SessionTypeEnum {
    None(-1), P2P(0), Team(1), System(10), SUPER_TEAM(5);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Unknown values read as P2P. */
    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return P2P;
    }
}
