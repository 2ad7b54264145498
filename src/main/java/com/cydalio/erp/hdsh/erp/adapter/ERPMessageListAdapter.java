/*
 * Shows a mixed list of ERPMessage items in one RecyclerView, where each item wraps either an
 * instant-messaging RecentContact or a custom notification row. getViewType inspects the wrapped
 * payload to choose one of four view types, and the constructor registers every type with the same
 * row layout but its own holder class. getItemKey gives each item a string identity built from its
 * payload. A callback can be attached and read back through the accessors.
 */
package com.cydalio.erp.hdsh.erp.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.ERPMessageCallback;
import com.cydalio.erp.hdsh.erp.entity.ERPMessage;
import com.cydalio.erp.hdsh.erp.viewholder.ERPMessageViewHolder;
import com.cydalio.erp.hdsh.erp.viewholder.ErpCommonRecentViewHolder;
import com.cydalio.erp.hdsh.erp.viewholder.ErpSuperErpTeamRecentViewHolder;
import com.cydalio.erp.hdsh.erp.viewholder.ErpTeamRecentViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public class ERPMessageListAdapter extends BaseMultiItemQuickAdapter<ERPMessage, BaseViewHolder> {

    /**
     * These codes are what getViewType returns and what the constructor registers, so a new
     * payload kind needs a code in both places.
     */
    interface ViewType {
        int VIEW_TYPE_COMMON = 1;
        int VIEW_TYPE_TEAM = 2;
        int VIEW_TYPE_SUPER_TEAM = 3;
        int VIEW_TYPE_CUSTOM_NOTIFICATION = 4;
    }

    /**
     * Only stored and handed out here; no method of this adapter calls it.
     */
    private ERPMessageCallback callback;

    @SuppressWarnings("unchecked")
    public ERPMessageListAdapter(RecyclerView recyclerView, List<ERPMessage> data) {
        super(recyclerView, data);

        // All four types inflate the same layout, so rows differ only in which holder class binds
        // them.
        addItemType(ViewType.VIEW_TYPE_COMMON, R.layout.erp_message_list_item, ErpCommonRecentViewHolder.class);
        addItemType(ViewType.VIEW_TYPE_TEAM, R.layout.erp_message_list_item, ErpTeamRecentViewHolder.class);
        addItemType(ViewType.VIEW_TYPE_SUPER_TEAM, R.layout.erp_message_list_item, ErpSuperErpTeamRecentViewHolder.class);
        addItemType(ViewType.VIEW_TYPE_CUSTOM_NOTIFICATION, R.layout.erp_message_list_item, ERPMessageViewHolder.class);
    }

    /**
     * A RecentContact whose session type is Team or SUPER_TEAM gets its team holder. Any other
     * contact, and any payload of an unrecognised type, falls back to the common holder.
     */
    @Override
    protected int getViewType(ERPMessage item) {
        Object message = item.getMessage();
        if (message instanceof RecentContact) {
            RecentContact rct = (RecentContact) message;
            if (rct.getSessionType() == SessionTypeEnum.Team) {
                return ViewType.VIEW_TYPE_TEAM;
            } else if (rct.getSessionType() == SessionTypeEnum.SUPER_TEAM) {
                return ViewType.VIEW_TYPE_SUPER_TEAM;
            }
            return ViewType.VIEW_TYPE_COMMON;
        } else if (message instanceof CustomNotificationResultDataContext.RowsBean) {
            return ViewType.VIEW_TYPE_CUSTOM_NOTIFICATION;
        }
        return ViewType.VIEW_TYPE_COMMON;
    }

    /**
     * Builds the key as "<session type value>_<contact id>" for sessions and "<type>_<id>" for
     * notifications.
     */
    @Override
    protected String getItemKey(ERPMessage item) {
        final Object msg = item.getMessage();
        StringBuilder identifier = new StringBuilder();
        // Example: a team session whose contact id is abc yields the Team value, an underscore,
        // then abc, so the same contact under a different session type gets a different key.
        if (msg instanceof RecentContact) {
            final RecentContact rct = (RecentContact) msg;
            identifier.append(rct.getSessionType().getValue())
                    .append("_").append(rct.getContactId());
        } else if (msg instanceof CustomNotificationResultDataContext.RowsBean) {
            final CustomNotificationResultDataContext.RowsBean bean = (CustomNotificationResultDataContext.RowsBean) msg;
            identifier.
                    append(bean.getType()).
                    append("_").append(bean.getId());
        }
        // A payload of neither type, including a null message, leaves the builder empty and
        // returns an empty string.
        return identifier.toString();
    }

    public ERPMessageCallback getCallback() {
        return callback;
    }

    public void setCallback(ERPMessageCallback callback) {
        this.callback = callback;
    }

}
