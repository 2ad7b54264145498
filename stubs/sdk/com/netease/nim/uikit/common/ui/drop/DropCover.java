package com.netease.nim.uikit.common.ui.drop;

/**
 * Stand-in for the NIM UI kit's DropCover (not served by any registry): only the listener type
 * the app names; no badge is dragged here, so no drop completes.
 */
public class DropCover {

    public interface IDropCompletedListener {
        void onCompleted(Object id, boolean explosive);
    }
}
