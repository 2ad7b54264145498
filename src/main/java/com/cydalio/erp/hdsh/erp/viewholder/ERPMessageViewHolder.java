package com.cydalio.erp.hdsh.erp.viewholder;

import android.graphics.Color;

import androidx.core.text.HtmlCompat;

import com.cydalio.cucc.httprequestlib.entity.CustomNotificationResultDataContext;
import com.cydalio.erp.hdsh.R;
import com.cydalio.erp.hdsh.erp.activity.MainActivity;
import com.cydalio.erp.hdsh.erp.entity.ERPMessage;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseQuickAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

/**
 * 通知行：按类型显示图标（与状态栏通知相同），标题、内容、时间，未读时显示红点
 */
public class ERPMessageViewHolder extends RecyclerViewHolder<BaseQuickAdapter, BaseViewHolder, ERPMessage> {

    public ERPMessageViewHolder(BaseQuickAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder holder, ERPMessage data, int position, boolean isScrolling) {
        CustomNotificationResultDataContext.RowsBean bean = (CustomNotificationResultDataContext.RowsBean) data.getMessage();
        String content = bean.getContent() == null ? "" : bean.getContent();
        holder.getConvertView().setBackgroundColor(Color.WHITE);
        holder.setImageResource(R.id.iv_icon_msg_type, MainActivity.getNotificationIconByType(bean.getType()))
                .setText(R.id.tv_title, bean.getTitle() == null ? "" : bean.getTitle())
                .setText(R.id.tv_content, HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setText(R.id.tv_time, TimeUtil.getTimeShowString(data.getTime(), true))
                .setVisible(R.id.tv_unread_number, false)
                .setVisible(R.id.iv_red_dot, !bean.isIs_read());
    }
}
