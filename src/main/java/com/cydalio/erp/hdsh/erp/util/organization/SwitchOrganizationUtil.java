/*
 * Keeps a singleton list of the tenants the signed-in user belongs to and switches the active
 * tenant over the network. init stores the context, creates the list and the disposable container,
 * then fills the list from the cached token payload; it must run before switchOrganization, which
 * otherwise fails. A switch sends the refresh token and the target tenantId, stores the returned
 * login data, rebuilds the list from the new payload and then notifies the listener. onDestroy
 * cancels pending requests.
 */
package com.cydalio.erp.hdsh.erp.util.organization;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.cydalio.cucc.httprequestlib.httphelper.HttpHelper;
import com.cydalio.cucc.httprequestlib.network.NetWorkRequestManager;
import com.cydalio.cucc.httprequestlib.network.response.ResponseTransformer;
import com.cydalio.cucc.httprequestlib.network.schedulers.SchedulerProvider;
import com.cydalio.cucc.httprequestlib.temp.ErpUserInfoTemp;
import com.cydalio.cucc.httprequestlib.temp.entity.Organization;
import com.cydalio.cucc.httprequestlib.temp.entity.TokenPayload;
import com.cydalio.erp.hdsh.erp.util.LoginUtil;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.common.util.log.LogUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换多租户的工具类
 */
public class SwitchOrganizationUtil {

    private static final String TAG = "SwitchOrganizationUtil";

    private Context mContext;
    private ArrayList<Organization> mOrganizations;
    /**
     * Built from the token payload's own tenant fields and also placed first in mOrganizations;
     * switches compare it by tenantId only.
     */
    private Organization mCurrentOrganization;
    private CompositeDisposable mDisposables;
    private EasyProgressDialog mProgressDialog;

    private static final SwitchOrganizationUtil ourInstance = new SwitchOrganizationUtil();

    public static SwitchOrganizationUtil getInstance() {
        return ourInstance;
    }

    private SwitchOrganizationUtil() {
    }

    public void init(Context context){
        this.mContext = context;
        mOrganizations = new ArrayList<>();
        mDisposables = new CompositeDisposable();
        refreshTempOrganization();
    }

    /**
     * Checks run in this order, and each failure calls listener.onFailed and stops: null
     * organization, init not yet called, empty list, already in that tenant, empty tenantId. The
     * request starts only when all of them pass. The listener must not be null, since every path
     * calls it.
     */
    public void switchOrganization(Organization organization, OnSwitchOrganizationListener listener){
        if(organization == null){
            listener.onFailed("选择的组织数据为空");
            return;
        }
        if(mContext == null || mOrganizations == null){
            listener.onFailed("数据未初始化");
            LogUtil.e(TAG,"switchOrganization: you must init first");
            return;
        }

        if(mOrganizations.isEmpty()){
            listener.onFailed("无法获取到您的组织列表,请稍后再试");
            return;
        }

        String tenantId = organization.getTenantId();

        // Organizations are compared by tenantId alone.
        if(mCurrentOrganization != null && TextUtils.equals(mCurrentOrganization.getTenantId(),tenantId)){
            listener.onFailed("您已在该组织！");
            return;
        }

        if(!TextUtils.isEmpty(tenantId)){
            switchTenant(tenantId,listener);
        }else{
            listener.onFailed("无法切换组织，因为组织ID为空");
        }

    }

    /**
     * A class rather than an interface, so callers override only the callbacks they need; both
     * default to doing nothing.
     */
    public static class OnSwitchOrganizationListener{
        public void onSuccess(){}
        public void onFailed(String msg){}
    }

    /**
     * Rebuilds the list from ErpUserInfoTemp: the current tenant first, then the entries parsed
     * from the payload's otherTenant field. With no payload the list is left empty and
     * mCurrentOrganization keeps its previous value. It uses mOrganizations directly, so init must
     * have run first.
     */
    public void refreshTempOrganization(){
        mOrganizations.clear();
        TokenPayload payload = ErpUserInfoTemp.getInstance().getTokenPayload();
        if(payload != null){
            mCurrentOrganization = new Organization();
            mCurrentOrganization.setTenantId(payload.getTenantId());
            mCurrentOrganization.setTenantName(payload.getTenantName());
            mCurrentOrganization.setTenantCode(payload.getTenantCode());
            mCurrentOrganization.setTenantCategoryCode(payload.getTenantCategoryCode());
            mOrganizations.add(mCurrentOrganization);

            String otherTenant = payload.getOtherTenant();
            if(!TextUtils.isEmpty(otherTenant)){
                // otherTenant holds a JSON array of Organization objects, parsed with fastjson;
                // entries are appended as they are, without removing one that matches the current
                // tenant.
                List<Organization> organizations = JSONArray.parseArray(otherTenant, Organization.class);
                if(organizations != null){
                    mOrganizations.addAll(organizations);
                }
            }
        }
    }

    /**
     * Shows a progress dialog, then requests the switch with the stored refresh token. Both the
     * success and the error callback dismiss the dialog before notifying the listener.
     */
    private void switchTenant(String tenantId, OnSwitchOrganizationListener listener){
        LogUtil.i(TAG, "switchTenant: tenantId--> " + tenantId);
        mProgressDialog = new EasyProgressDialog(mContext);
        mProgressDialog.setMessage("正在为您切换组织...");
        mProgressDialog.show();
        Disposable disposable = NetWorkRequestManager.getInstance().getJsonRequest().switchTenant(ErpUserInfoTemp.getInstance().getRefreshToken(),tenantId)
                .compose(ResponseTransformer.handleResult())
                .compose(SchedulerProvider.getInstance().applySchedulers())
                .subscribe(loginResultDataContext -> {
                    // The user info must be updated before refreshTempOrganization, which reads
                    // the new token payload to rebuild the list and the current tenant.
                    LoginUtil.getInstance().updateErpUserInfoTemp(loginResultDataContext);
                    mProgressDialog.dismiss();
                    refreshTempOrganization();
                    listener.onSuccess();
                },new HttpHelper.HttpErrorConsumer(message -> {
                    mProgressDialog.dismiss();
                    listener.onFailed(message);
                }));
        // Tracked so that onDestroy can cancel it.
        mDisposables.add(disposable);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect the later checks in
     * switchOrganization.
     */
    public ArrayList<Organization> getAllOrganizations(){
        if(mOrganizations == null){
            mOrganizations = new ArrayList<>();
        }
        return mOrganizations;
    }

    /**
     * Never returns null; before any payload has been read it returns a new empty Organization.
     */
    public Organization getCurrentOrganization(){
        if(mCurrentOrganization == null){
            mCurrentOrganization = new Organization();
        }
        return mCurrentOrganization;
    }

    /**
     * Disposes pending switch requests. The container stays disposed afterwards, so a request
     * added later is disposed at once unless init runs again and creates a new container.
     */
    public void onDestroy(){

        if(mDisposables != null && mDisposables.size() > 0 && !mDisposables.isDisposed()){
            mDisposables.dispose();
            mDisposables.clear();
        }
    }
}
