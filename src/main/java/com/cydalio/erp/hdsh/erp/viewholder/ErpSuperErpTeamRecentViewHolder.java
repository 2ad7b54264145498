package com.cydalio.erp.hdsh.erp.viewholder;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;

/**
 * 超级群会话行：显示方式与群会话相同（名称按会话类型取）
 */
public class ErpSuperErpTeamRecentViewHolder extends ErpTeamRecentViewHolder {

    public ErpSuperErpTeamRecentViewHolder(BaseQuickAdapter adapter) {
        super(adapter);
    }
}
