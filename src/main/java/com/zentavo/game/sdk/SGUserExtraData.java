/*
 * Holds the role data a game reports and flattens it into the text map that
 * SGChannelAPI.submitExtendData sends, with the user's id added. Text fields pass through as set,
 * and are null when unset. Numeric fields are written in decimal, so an unset one becomes "0".
 * toString reuses the same map, so logs show exactly what would be sent.
 */
package com.zentavo.game.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Role data the game reports (SGAPI.submitExtendData).
 */
public class SGUserExtraData {

    /**
     * dataType is sent only as its decimal value; this class gives its numbers no meaning.
     */
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleName;
    private String roleLevel;
    private String roleID;
    private String moneyNum;
    /**
     * A long, so toMap writes the full value; it is 0 when never set.
     */
    private long roleCreateTime;
    private String guildId;
    private String guildName;
    private String guildLevel;
    private String guildLeader;
    /**
     * power is a long, and vip, professionid and professionroleid are ints, unlike the text
     * fields; a caller holding these as text must parse them before calling the setters.
     */
    private long power;
    private int professionid;
    private String profession;
    private String gender;
    private int professionroleid;
    private String professionrolename;
    private int vip;
    private String extension;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public void setProfessionid(int professionid) {
        this.professionid = professionid;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProfessionroleid(int professionroleid) {
        this.professionroleid = professionroleid;
    }

    public void setProfessionrolename(String professionrolename) {
        this.professionrolename = professionrolename;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /** Every field by name, as the SDK sends them to its server; an unset text is null. */
    public Map<String, String> toMap() {
        // A fresh LinkedHashMap per call keeps the keys in field order and lets callers add
        // entries such as user_id without changing this object.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("dataType", String.valueOf(dataType));
        map.put("serverID", serverID);
        map.put("serverName", serverName);
        map.put("roleName", roleName);
        map.put("roleLevel", roleLevel);
        map.put("roleID", roleID);
        map.put("moneyNum", moneyNum);
        map.put("roleCreateTime", String.valueOf(roleCreateTime));
        map.put("guildId", guildId);
        map.put("guildName", guildName);
        map.put("guildLevel", guildLevel);
        map.put("guildLeader", guildLeader);
        map.put("power", String.valueOf(power));
        map.put("professionid", String.valueOf(professionid));
        map.put("profession", profession);
        map.put("gender", gender);
        map.put("professionroleid", String.valueOf(professionroleid));
        map.put("professionrolename", professionrolename);
        map.put("vip", String.valueOf(vip));
        map.put("extension", extension);
        return map;
    }

    @Override
    public String toString() {
        // Puts the class name before the map's own text form, for example
        // SGUserExtraData{dataType=0, serverID=null, ...} for a new object.
        return "SGUserExtraData" + toMap();
    }
}
