/*
 * Binds Organization rows for choosing a tenant and marks the row whose tenant id matches the
 * signed-in user's token payload. Each row shows that organization's tenant name beside the user's
 * name taken from the same token, so the name is identical on every row.
 */
package com.cydalio.erp.hdsh.erp.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.hdsh.R;

import java.util.List;

public class OrganizationListAdapter extends BaseQuickAdapter<Organization, BaseViewHolder> {
    public OrganizationListAdapter(int layoutResId, @Nullable List<Organization> data) {
        super(layoutResId, data);
    }

    public OrganizationListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Organization item) {
        TokenPayload tokenPayload = ErpUserInfoTemp.getInstance().getTokenPayload();
        // With no token payload or no item nothing is set, so a recycled holder keeps the text and
        // marker it showed before.
        if (null != tokenPayload && null != item) {
            helper.
                    setVisible(
                            R.id.iv_current_organization,
                            TextUtils.equals(tokenPayload.getTenantId(), item.getTenantId())
                    ).
                    setText(R.id.tv_company, item.getTenantName()).
                    setText(R.id.tv_person_name, tokenPayload.getName());
        }
    }
}
