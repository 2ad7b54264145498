package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Stand-in for the NIM IM SDK's MsgAttachment (not served by any registry): the non-text part of a message (the stand-in's messages are text only). */
public interface MsgAttachment extends Serializable {
}
