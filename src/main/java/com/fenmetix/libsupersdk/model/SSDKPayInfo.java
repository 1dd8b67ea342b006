/*
 * Holds one pay request as plain strings that the caller fills through setters and reads through
 * the getters that exist. The fields from uid through appData have no initializer, so each starts
 * null. The fields from cpOrderId through extra each start as the empty string. Nothing here
 * validates, trims or converts a value, so the object carries exactly what the caller put in.
 */
package com.fenmetix.libsupersdk.model;

/**
 * The game's pay request. The optional fields start empty, so a request without them passes
 * the checks in SuperSDKInst.pay.
 */
public class SSDKPayInfo {

    /**
     * Each field from here through appData stays null until its setter runs, so code reading these
     * fields must handle null when the caller skipped one.
     */
    private String uid;
    private String productId;
    private String productCount;
    private String productName;
    private String gameUid;
    private String serverId;
    /**
     * Kept as text exactly as set. Nothing in this class parses it as a number or checks its
     * format or sign.
     */
    private String orderAmount;
    private String roleId;
    private String roleName;
    private String roleGrade;
    private String roleBalance;
    private String appData;
    /**
     * From here down, a field the caller never sets reads back as "" rather than null.
     */
    private String cpOrderId = "";
    private String noticeUrl = "";
    private String paymentType = "";
    private String currency = "";
    private String cpPaymentSign = "";
    /**
     * A flag stored as text. This class accepts any string here, including "" and null, and never
     * checks it.
     */
    private String isYCWebPay = "";
    private String yCWebPayUrl = "";
    private String payGiftId = "";
    private String productDesc = "";
    private String serverOrderId = "";
    private String isVoucherWebPay = "";
    private String extra = "";

    public String getUid() {
        return uid;
    }

    /**
     * Every setter stores its argument as given. Passing null to one of the fields that default to
     * "" replaces that default with null.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleGrade() {
        return roleGrade;
    }

    public void setRoleGrade(String roleGrade) {
        this.roleGrade = roleGrade;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public String getAppData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCpPaymentSign(String cpPaymentSign) {
        this.cpPaymentSign = cpPaymentSign;
    }

    public String getIsYCWebPay() {
        return isYCWebPay;
    }

    public void setIsYCWebPay(String isYCWebPay) {
        this.isYCWebPay = isYCWebPay;
    }

    public String getYCWebPayUrl() {
        return yCWebPayUrl;
    }

    public void setYCWebPayUrl(String yCWebPayUrl) {
        this.yCWebPayUrl = yCWebPayUrl;
    }

    public void setPayGiftId(String payGiftId) {
        this.payGiftId = payGiftId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setServerOrderId(String serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public String getIsVoucherWebPay() {
        return isVoucherWebPay;
    }

    public void setIsVoucherWebPay(String isVoucherWebPay) {
        this.isVoucherWebPay = isVoucherWebPay;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
