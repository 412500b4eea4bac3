package com.dalvibex.international.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A game role's fields held as strings and set one at a time. getJson renders them into a map
 * under snake_case keys. RoleImpl.upload sets type before it saves the map and sends it.
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String zoneId;
    private String zoneName;
    private String balance;
    private String vip;
    private String partyName;
    private String createTime;
    private String levelTime;
    /**
     * One of RoleImpl's TYPE_ROLE_* codes, "1", "2" or "3", written by RoleImpl.upload.
     */
    private String type;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setLevelTime(String levelTime) {
        this.levelTime = levelTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns a fresh HashMap holding all eleven keys, with null for any field never set. HashMap
     * has no fixed order, so the key order in JSON made from it may vary.
     */
    public Map<String, Object> getJson() {
        Map<String, Object> map = new HashMap<>();
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        map.put("role_level", roleLevel);
        map.put("zone_id", zoneId);
        map.put("zone_name", zoneName);
        map.put("balance", balance);
        map.put("vip", vip);
        map.put("party_name", partyName);
        map.put("create_time", createTime);
        map.put("level_time", levelTime);
        map.put("type", type);
        return map;
    }
}
