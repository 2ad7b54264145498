package com.netease.nim.uikit.common.ui.drop;

/**
 * Stand-in for the NIM UI kit's DropManager (not served by any registry): the drag of an unread
 * badge. No badge is dragged here, so the list stays touchable and no drop begins, ends or
 * completes: the listeners are never called.
 */
public class DropManager {

    public interface IDropListener {
        void onDropBegin();

        void onDropEnd();
    }

    private static final DropManager INSTANCE = new DropManager();

    public static DropManager getInstance() {
        return INSTANCE;
    }

    public void setDropListener(IDropListener listener) {
    }

    /** False only while a badge is being dragged, which never happens here. */
    public boolean isTouchable() {
        return true;
    }

    public void addDropCompletedListener(DropCover.IDropCompletedListener listener) {
    }

    public void removeDropCompletedListener(DropCover.IDropCompletedListener listener) {
    }
}
