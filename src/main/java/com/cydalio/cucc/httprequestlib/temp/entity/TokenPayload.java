/*
 * Holds the claims carried in the access token's payload. ErpUserInfoTemp.JWTDecode passes the
 * decoded JSON text to fastjson, which creates this class through its implicit no-argument
 * constructor and fills it through the public setters. A claim missing from the JSON leaves its
 * String field null and its int field 0, so every getter must be read with those defaults in mind.
 * Organisation, role and tenant values are kept as text exactly as the token carries them; nothing
 * here parses, splits or validates them.
 */
package com.cydalio.cucc.httprequestlib.temp.entity;

/**
 * fastjson matches JSON keys to these fields through the setter names, so renaming a setter such
 * as setUid changes which key fills the field.
 */
public class TokenPayload {

    /**
     * Every claim here is a String, even where the name suggests a number or a flag.
     */
    private String Uid;//用户Id
    private String Name;//用户名
    /**
     * MobilePhone and Email are stored as given, with no format check.
     */
    private String MobilePhone;//手机号
    private String Email;//电子邮箱地址
    private String User_Type;//用户类型
    /**
     * TenantId reflects only the token last decoded; it is replaced only when JWTDecode runs again
     * on a newer token.
     */
    private String TenantId;//租户Id（group）
    private String TenantName;//租户名称(group)
    private String TenantCode;//租户代码(group)
    private String TenantCategoryCode;//机构类别
    /**
     * OtherTenant holds whatever text the token carries; no list is built from it here.
     */
    private String OtherTenant;//其他租户
    private String OrgId;//零售单位Id
    private String OrgType;//零售单位类型
    private String TreeId;//零售单位树路径码
    private String AllparentId;//树路径Id
    private String AreaId;//大区Id
    private String AreaName;//大区名称
    private String BranchId;//分公司Id
    private String BranchName;//分公司名称
    private String CompanyId;//二级公司Id
    private String CompanyName;//二级公司名称
    /**
     * DeptListJson stays an unparsed string; turning it into objects is left to the caller.
     */
    private String DeptListJson; //所有部门
    private String EconomyId;//经济地区Id
    private String EconomyName;//经济地区名称
    private String GroupId;//小组Id
    private String GroupName;//小组名称
    private String OperatorId;//经营单位Id
    private String OperatorName;//经营单位名称
    private String StationId;//岗位Id
    private String StationName;//岗位名称
    /**
     * IsManager is text, not a boolean, so a check must compare strings.
     */
    private String IsManager;//是否经理
    private String DeptId;//部门Id
    private String DeptName;//部门名称
    private String OrgName;//公司名称
    /**
     * RoleCodes, RoleIds and RoleNames are each a single string, not a collection.
     */
    private String RoleCodes;//角色代码
    private String RoleIds;//角色Id
    private String RoleNames;//角色名称
    /**
     * User_Gender is free text; any value passes through unchanged.
     */
    private String User_Gender;//用户性别

    //region JWT标准字段
    private int nbf;//Token生效时间
    /**
     * exp, like nbf above it, is an int holding JWT NumericDate seconds, so a check against
     * System.currentTimeMillis() must divide by 1000: 1700000000000 ms becomes 1700000000 s. A
     * token without the claim leaves 0.
     */
    private int exp;//过期时间
    /**
     * iss and aud are stored as given; this class does no checks on them.
     */
    private String iss;//签发者
    private String aud;//接收方
    //endregion


    public String getUid() {
        // Getters return the field exactly as stored, with no defaulting; null means the key was
        // absent or null in the JSON, or that the setter was never called.
        return Uid;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    /**
     * Keep the underscore in these accessor names, because changing the setter name changes which
     * key fastjson maps to this field.
     */
    public String getUser_Type() {
        return User_Type;
    }

    public void setUser_Type(String user_Type) {
        User_Type = user_Type;
    }

    public String getTenantId() {
        return TenantId;
    }

    public void setTenantId(String tenantId) {
        TenantId = tenantId;
    }

    public String getTenantName() {
        return TenantName;
    }

    public void setTenantName(String tenantName) {
        TenantName = tenantName;
    }

    public String getTenantCode() {
        return TenantCode;
    }

    public void setTenantCode(String tenantCode) {
        TenantCode = tenantCode;
    }

    public String getTenantCategoryCode() {
        return TenantCategoryCode;
    }

    public void setTenantCategoryCode(String tenantCategoryCode) {
        TenantCategoryCode = tenantCategoryCode;
    }

    public String getOtherTenant() {
        return OtherTenant;
    }

    public void setOtherTenant(String otherTenant) {
        OtherTenant = otherTenant;
    }

    public String getOrgId() {
        return OrgId;
    }

    public void setOrgId(String orgId) {
        OrgId = orgId;
    }

    public String getOrgType() {
        return OrgType;
    }

    public void setOrgType(String orgType) {
        OrgType = orgType;
    }

    public String getTreeId() {
        return TreeId;
    }

    public void setTreeId(String treeId) {
        TreeId = treeId;
    }

    public String getAllparentId() {
        return AllparentId;
    }

    public void setAllparentId(String allparentId) {
        AllparentId = allparentId;
    }

    public String getAreaId() {
        return AreaId;
    }

    public void setAreaId(String areaId) {
        AreaId = areaId;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String areaName) {
        AreaName = areaName;
    }

    public String getBranchId() {
        return BranchId;
    }

    public void setBranchId(String branchId) {
        BranchId = branchId;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getDeptListJson() {
        return DeptListJson;
    }

    public void setDeptListJson(String deptListJson) {
        DeptListJson = deptListJson;
    }

    public String getEconomyId() {
        return EconomyId;
    }

    public void setEconomyId(String economyId) {
        EconomyId = economyId;
    }

    public String getEconomyName() {
        return EconomyName;
    }

    public void setEconomyName(String economyName) {
        EconomyName = economyName;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getOperatorId() {
        return OperatorId;
    }

    public void setOperatorId(String operatorId) {
        OperatorId = operatorId;
    }

    public String getOperatorName() {
        return OperatorName;
    }

    public void setOperatorName(String operatorName) {
        OperatorName = operatorName;
    }

    public String getStationId() {
        return StationId;
    }

    public void setStationId(String stationId) {
        StationId = stationId;
    }

    public String getStationName() {
        return StationName;
    }

    public void setStationName(String stationName) {
        StationName = stationName;
    }

    public String getIsManager() {
        return IsManager;
    }

    public void setIsManager(String isManager) {
        IsManager = isManager;
    }

    public String getDeptId() {
        return DeptId;
    }

    public void setDeptId(String deptId) {
        DeptId = deptId;
    }

    public String getDeptName() {
        return DeptName;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public String getOrgName() {
        return OrgName;
    }

    public void setOrgName(String orgName) {
        OrgName = orgName;
    }

    public String getRoleCodes() {
        return RoleCodes;
    }

    public void setRoleCodes(String roleCodes) {
        RoleCodes = roleCodes;
    }

    public String getRoleIds() {
        return RoleIds;
    }

    public void setRoleIds(String roleIds) {
        RoleIds = roleIds;
    }

    public String getRoleNames() {
        return RoleNames;
    }

    public void setRoleNames(String roleNames) {
        RoleNames = roleNames;
    }

    public String getUser_Gender() {
        return User_Gender;
    }

    public void setUser_Gender(String user_Gender) {
        User_Gender = user_Gender;
    }

    /**
     * Returns 0 when the token had no nbf claim, which a time comparison would treat as already in
     * effect.
     */
    public int getNbf() {
        return nbf;
    }

    public void setNbf(int nbf) {
        this.nbf = nbf;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public String getIss() {
        return iss;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    /**
     * Like the other string claims, returns null when the token had no aud key.
     */
    public String getAud() {
        return aud;
    }

    public void setAud(String aud) {
        this.aud = aud;
    }

    @Override
    public String toString() {
        // Prints all 41 fields. Strings are quoted, so a missing claim shows as 'null'; the two
        // ints are unquoted, so a missing exp shows as exp=0. The output includes contact details
        // such as MobilePhone and Email.
        return "TokenPayload{" +
                "Uid='" + Uid + '\'' +
                ", Name='" + Name + '\'' +
                ", MobilePhone='" + MobilePhone + '\'' +
                ", Email='" + Email + '\'' +
                ", User_Type='" + User_Type + '\'' +
                ", TenantId='" + TenantId + '\'' +
                ", TenantName='" + TenantName + '\'' +
                ", TenantCode='" + TenantCode + '\'' +
                ", TenantCategoryCode='" + TenantCategoryCode + '\'' +
                ", OtherTenant='" + OtherTenant + '\'' +
                ", OrgId='" + OrgId + '\'' +
                ", OrgType='" + OrgType + '\'' +
                ", TreeId='" + TreeId + '\'' +
                ", AllparentId='" + AllparentId + '\'' +
                ", AreaId='" + AreaId + '\'' +
                ", AreaName='" + AreaName + '\'' +
                ", BranchId='" + BranchId + '\'' +
                ", BranchName='" + BranchName + '\'' +
                ", CompanyId='" + CompanyId + '\'' +
                ", CompanyName='" + CompanyName + '\'' +
                ", DeptListJson='" + DeptListJson + '\'' +
                ", EconomyId='" + EconomyId + '\'' +
                ", EconomyName='" + EconomyName + '\'' +
                ", GroupId='" + GroupId + '\'' +
                ", GroupName='" + GroupName + '\'' +
                ", OperatorId='" + OperatorId + '\'' +
                ", OperatorName='" + OperatorName + '\'' +
                ", StationId='" + StationId + '\'' +
                ", StationName='" + StationName + '\'' +
                ", IsManager='" + IsManager + '\'' +
                ", DeptId='" + DeptId + '\'' +
                ", DeptName='" + DeptName + '\'' +
                ", OrgName='" + OrgName + '\'' +
                ", RoleCodes='" + RoleCodes + '\'' +
                ", RoleIds='" + RoleIds + '\'' +
                ", RoleNames='" + RoleNames + '\'' +
                ", User_Gender='" + User_Gender + '\'' +
                ", nbf=" + nbf +
                ", exp=" + exp +
                ", iss='" + iss + '\'' +
                ", aud='" + aud + '\'' +
                '}';
    }
}
