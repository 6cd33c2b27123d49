/*
 * Keeps this view's store entry in step with its state. The attach and detach events, the userID
 * and subStream props, and destroy all go through unregister and register. As a result, the view
 * sits in at most one store slot, chosen from the current props, and only while it is attached.
 */
package com.netease.nertc;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.netease.lava.nertc.sdk.video.NERtcTextureView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

/**
 * A page's video view for the module's canvas calls. Without a userID it is the local view, with
 * one the view of that remote user; subStream picks the sub-stream (screen share) slot. The view
 * is in NERtcVideoViewStore while it is on the page.
 */
public class NERtcVideoView extends UniComponent<NERtcTextureView> {
    private NERtcTextureView view;
    private String userId = "";
    private boolean subStream;

    public NERtcVideoView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected NERtcTextureView initComponentHostView(@NonNull Context context) {
        view = new NERtcTextureView(context);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View v) {
                register();
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {
                unregister();
            }
        });
        return view;
    }

    @UniComponentProp(name = "userID")
    public void setUserID(String userId) {
        // Removing the view first takes it out of the slot chosen by the old props; register then
        // puts it in the new slot, or nowhere while the view is detached.
        unregister();
        // A null userID counts as empty, which makes this the local view.
        this.userId = userId == null ? "" : userId;
        register();
    }

    @UniComponentProp(name = "subStream")
    public void setSubStream(boolean subStream) {
        unregister();
        this.subStream = subStream;
        register();
    }

    @Override
    public void destroy() {
        unregister();
        super.destroy();
    }

    private void register() {
        // Props may arrive before the view is created or attached, in which case this does nothing
        // and the attach listener registers the view later.
        if (view == null || !view.isAttachedToWindow()) return;
        NERtcVideoViewStore store = NERtcVideoViewStore.shareInstance();
        if (userId.isEmpty()) {
            // An empty userId selects one of the local slots, and adding a view replaces any view
            // already in that slot.
            if (subStream) store.addLocalSubStreamView(view);
            else store.addLocalView(view);
        } else if (subStream) {
            store.addRemoteSubStreamView(userId, view);
        } else {
            store.addRemoteView(userId, view);
        }
    }

    private void unregister() {
        if (view != null) NERtcVideoViewStore.shareInstance().removeView(view);
    }
}
