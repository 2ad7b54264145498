/*
 * Binds Organization rows in a popup list, showing only each tenant's name.
 */
package com.cydalio.erp.hdsh.erp.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.erp.hdsh.R;

import java.util.List;

public class OrganizationListInPopupAdapter extends BaseQuickAdapter<Organization, BaseViewHolder> {
    public OrganizationListInPopupAdapter(int layoutResId, @Nullable List<Organization> data) {
        super(layoutResId, data);
    }

    public OrganizationListInPopupAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Organization item) {
        // The token payload is only a gate; none of its fields is read, so rows stay unbound until
        // a token payload exists.
        if (null != ErpUserInfoTemp.getInstance().getTokenPayload()) {
            if (null != item) {
                // A null item leaves the recycled row's previous text in place.
                helper.setText(R.id.tv_organization_name, item.getTenantName());
            }
        }
    }
}
