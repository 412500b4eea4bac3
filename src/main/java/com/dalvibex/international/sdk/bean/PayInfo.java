package com.dalvibex.international.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Order details for a payment, filled in through setters. getJson renders them into a map under
 * snake_case keys and nests the role map from RoleInfo.getJson. getJson and toString both call
 * roleInfo.getJson, so roleInfo must be set before either is used.
 */
public class PayInfo {
    private String extraInfo;
    /**
     * The amount as text; it is sent under the key "amount".
     */
    private String money;
    private String productId;
    private String productName;
    /**
     * Has a setter but no getter; it is read only through getJson and toString.
     */
    private String desc;
    private RoleInfo roleInfo;

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * Builds a new map on each call; fields that were never set appear as null values under their
     * keys.
     */
    public Map<String, Object> getJson() {
        Map<String, Object> map = new HashMap<>();
        map.put("extra_info", extraInfo);
        map.put("amount", money);
        map.put("product_name", productName);
        map.put("product_id", productId);
        map.put("desc", desc);
        map.put("role_info", roleInfo.getJson());
        return map;
    }

    @Override
    public String toString() {
        return "PayInfo{extraInfo=" + extraInfo + ", money=" + money + ", productId=" + productId
                + ", productName=" + productName + ", desc=" + desc + ", roleInfo=" + roleInfo.getJson() + "}";
    }
}
