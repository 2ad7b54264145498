/*
 * Holds one tenant's id, code, name and category code as plain strings, with getters and setters
 * that do no checks.
 */
package com.cydalio.cucc.httprequestlib.temp.entity;

/**
 * 租户（group）实体类
 */
public class Organization {
    /**
     * Every field stays null until its setter is called.
     */
    private String TenantId;//租户Id（group）
    private String TenantCode;//租户代码
    private String TenantName;//租户名称
    private String TenantCategoryCode;//机构类别

    public String getTenantId() {
        return TenantId;
    }

    public void setTenantId(String tenantId) {
        TenantId = tenantId;
    }

    public String getTenantCode() {
        return TenantCode;
    }

    public void setTenantCode(String tenantCode) {
        TenantCode = tenantCode;
    }

    public String getTenantName() {
        return TenantName;
    }

    public void setTenantName(String tenantName) {
        TenantName = tenantName;
    }

    public String getTenantCategoryCode() {
        return TenantCategoryCode;
    }

    public void setTenantCategoryCode(String tenantCategoryCode) {
        TenantCategoryCode = tenantCategoryCode;
    }

    @Override
    public String toString() {
        // Each value is printed inside single quotes, so an unset field shows as TenantId='null'
        // and cannot be told apart from the literal text null.
        return "Organization{" +
                "TenantId='" + TenantId + '\'' +
                ", TenantCode='" + TenantCode + '\'' +
                ", TenantName='" + TenantName + '\'' +
                ", TenantCategoryCode='" + TenantCategoryCode + '\'' +
                '}';
    }
}
