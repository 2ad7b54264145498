package com.netease.nimlib.sdk.misc;

/** Stand-in for the NIM IM SDK's DirCacheFileType (not served by any registry): kinds of files the SDK caches, one folder each. */
public enum DirCacheFileType {
    AUDIO, THUMB, IMAGE, VIDEO, OTHER
}
