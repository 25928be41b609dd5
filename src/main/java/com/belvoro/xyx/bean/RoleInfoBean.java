/*
 * There are no setters, so Gson writes the private fields by reflection. A JSON key must match a
 * field name exactly, and a key the page leaves out gives null for that field.
 */
package com.belvoro.xyx.bean;

/**
 * The page's role data JSON, filled by Gson; every field is a string, named as its JSON key.
 */
public class RoleInfoBean {
    /**
     * MainActivityTest pairs these fields, in order, with the SDK keys RoleId, RoleName,
     * RoleLevel, ZoneId, ZoneName, Balance, Vip, PartyId, PartyName, CreateTime and TypeId, so
     * renaming a field changes which JSON key is read.
     */
    private String role_id;
    private String role_name;
    private String role_level;
    private String server_id;
    private String server_name;
    private String money_yb;
    private String vip_level;
    private String party_id;
    private String party_name;
    private String role_createtime;
    private String data_type;

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getMoney_yb() {
        return money_yb;
    }

    public String getVip_level() {
        return vip_level;
    }

    public String getParty_id() {
        return party_id;
    }

    public String getParty_name() {
        return party_name;
    }

    public String getRole_createtime() {
        return role_createtime;
    }

    public String getData_type() {
        return data_type;
    }
}
