/*
 * Holds one order's fields, set one at a time, and turns them into the name-to-text map that the
 * order request carries. Ints start at 0, so an unset number goes out as "0", while an unset text
 * goes out as null.
 */
package com.zentavo.game.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An order the game asks the SDK to pay (SGAPI.pay); the price is in yuan.
 */
public class SGPayParams {

    /**
     * buyNum, coinNum and price are ints; toMap writes them in decimal, so price 600 becomes "600"
     * and an order with no price set becomes "0".
     */
    private int buyNum;
    private int coinNum;
    private String extension;
    private int price;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private String vip;

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    /** Every field by name, as the SDK sends them to its server; an unset text is null. */
    public Map<String, String> toMap() {
        // A new LinkedHashMap on each call: keys come out in the order they are put below, and a
        // caller that adds user_id to it, as SGChannelAPI.pay does, leaves this object unchanged.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("buyNum", String.valueOf(buyNum));
        map.put("coinNum", String.valueOf(coinNum));
        map.put("extension", extension);
        map.put("price", String.valueOf(price));
        map.put("productId", productId);
        map.put("productName", productName);
        map.put("productDesc", productDesc);
        map.put("roleId", roleId);
        map.put("roleLevel", roleLevel);
        map.put("roleName", roleName);
        map.put("serverId", serverId);
        map.put("serverName", serverName);
        map.put("vip", vip);
        return map;
    }
}
