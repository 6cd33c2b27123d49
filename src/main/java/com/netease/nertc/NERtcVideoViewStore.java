/*
 * One process-wide instance, reached through shareInstance, holds at most one view per slot, and
 * each add replaces the slot's previous view. Every method is synchronized on the instance, so a
 * view added on one thread is seen by lookups on another.
 */
package com.netease.nertc;

import com.netease.lava.nertc.sdk.video.NERtcTextureView;

import java.util.HashMap;
import java.util.Map;

/**
 * The video views a page has put up, found by the module's canvas calls: the local view, the
 * local sub-stream view, and remote and remote sub-stream views by user id.
 */
public class NERtcVideoViewStore {
    private static final NERtcVideoViewStore instance = new NERtcVideoViewStore();

    /**
     * Null until a page adds a local view; every find method returns null for an empty slot or an
     * unknown user id.
     */
    private NERtcTextureView localView;
    private NERtcTextureView localSubStreamView;
    private final Map<String, NERtcTextureView> remoteViews = new HashMap<>();
    private final Map<String, NERtcTextureView> remoteSubStreamViews = new HashMap<>();

    public static NERtcVideoViewStore shareInstance() {
        return instance;
    }

    public synchronized NERtcTextureView findLocalView() {
        return localView;
    }

    public synchronized void addLocalView(NERtcTextureView view) {
        localView = view;
    }

    public synchronized NERtcTextureView findLocalSubStreamView() {
        return localSubStreamView;
    }

    public synchronized void addLocalSubStreamView(NERtcTextureView view) {
        localSubStreamView = view;
    }

    public synchronized NERtcTextureView findRemoteView(String userId) {
        return remoteViews.get(userId);
    }

    public synchronized void addRemoteView(String userId, NERtcTextureView view) {
        remoteViews.put(userId, view);
    }

    /**
     * Removes whatever view is stored under the id; removeView instead finds entries by the view
     * itself.
     */
    public synchronized void removeRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public synchronized NERtcTextureView findRemoteSubStreamView(String userId) {
        return remoteSubStreamViews.get(userId);
    }

    public synchronized void addRemoteSubStreamView(String userId, NERtcTextureView view) {
        remoteSubStreamViews.put(userId, view);
    }

    /** Takes view out of whichever entries hold it. */
    public synchronized void removeView(NERtcTextureView view) {
        if (localView == view) localView = null;
        if (localSubStreamView == view) localSubStreamView = null;
        // Compares by identity, not equals, and removing through values() drops the whole map
        // entry, so a view stored under several user ids leaves all of them.
        remoteViews.values().removeIf(v -> v == view);
        remoteSubStreamViews.values().removeIf(v -> v == view);
    }
}
