package com.netease.nim.uikit.common.ui.drop;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NIM UI kit's DropManager (not served by any registry): runs the drag of an
 * unread badge (DropFake). While a drag is on, the list is not touchable and a DropCover follows
 * the finger over the window; a release farther than 60dp from the badge clears it ("explosive").
 * Completed listeners then get that flag (and no id: nothing here names the dragged badge).
 */
public class DropManager {

    public interface IDropListener {
        void onDropBegin();

        void onDropEnd();
    }

    private static final DropManager INSTANCE = new DropManager();

    private final List<DropCover.IDropCompletedListener> completedListeners = new ArrayList<>();
    private IDropListener dropListener;
    private boolean touchable = true;
    private DropCover cover;
    private float originX;
    private float originY;
    private float explodeDistance;

    public static DropManager getInstance() {
        return INSTANCE;
    }

    public void setDropListener(IDropListener listener) {
        dropListener = listener;
    }

    /** False while a badge is being dragged. */
    public boolean isTouchable() {
        return touchable;
    }

    public void addDropCompletedListener(DropCover.IDropCompletedListener listener) {
        if (!completedListeners.contains(listener)) {
            completedListeners.add(listener);
        }
    }

    public void removeDropCompletedListener(DropCover.IDropCompletedListener listener) {
        completedListeners.remove(listener);
    }

    /** Drag starts on the badge whose centre is at the given screen point. */
    public void down(View fake, String text, float rawX, float rawY) {
        touchable = false;
        originX = rawX;
        originY = rawY;
        explodeDistance = 60 * fake.getResources().getDisplayMetrics().density;
        View root = fake.getRootView();
        if (root instanceof ViewGroup) {
            int[] rootOnScreen = new int[2];
            root.getLocationOnScreen(rootOnScreen);
            cover = new DropCover(fake.getContext(), text, Math.max(fake.getHeight(), fake.getWidth()) / 2f,
                    rawX - rootOnScreen[0], rawY - rootOnScreen[1]);
            ((ViewGroup) root).addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (dropListener != null) {
            dropListener.onDropBegin();
        }
    }

    public void move(float rawX, float rawY) {
        if (cover != null) {
            cover.moveBy(rawX - originX, rawY - originY);
        }
    }

    /** Drag ends at the given screen point; answers whether the badge was cleared. */
    public boolean up(float rawX, float rawY) {
        boolean explosive = Math.hypot(rawX - originX, rawY - originY) > explodeDistance;
        if (cover != null) {
            ((ViewGroup) cover.getParent()).removeView(cover);
            cover = null;
        }
        touchable = true;
        if (dropListener != null) {
            dropListener.onDropEnd();
        }
        for (DropCover.IDropCompletedListener listener : new ArrayList<>(completedListeners)) {
            listener.onCompleted(null, explosive);
        }
        return explosive;
    }
}
