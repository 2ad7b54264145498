package com.cydalio.erp.hdsh.erp.viewholder;

import android.text.TextUtils;

import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.entity.ERPMessage;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 群会话行：群头像；别人发的消息前加发送者，有未读的 @我 消息时提示
 */
public class ErpTeamRecentViewHolder extends ErpCommonRecentViewHolder {

    public ErpTeamRecentViewHolder(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getAvatarResId() {
        return R.drawable.im_team_avatar;
    }

    @Override
    protected String getContent(ERPMessage data, RecentContact recent) {
        String content = super.getContent(data, recent);
        String fromAccount = recent.getFromAccount();
        if (!TextUtils.isEmpty(fromAccount) && !fromAccount.equals(NimUIKit.getAccount())) {
            content = UserInfoHelper.getUserTitleName(fromAccount, SessionTypeEnum.P2P) + ": " + content;
        }
        if (TeamMemberAitHelper.hasAitExtension(recent)) {
            if (recent.getUnreadCount() == 0) {
                TeamMemberAitHelper.clearRecentContactAited(recent);
            } else {
                content = "[有人@你] " + content;
            }
        }
        return content;
    }
}
