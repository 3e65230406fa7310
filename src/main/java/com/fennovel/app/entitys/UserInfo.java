/*
 * Holds the signed-in user's account data, including login token, language and time zone; contact
 * fields default to empty strings, the others to null.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * json数据的model
 */
public class UserInfo implements Serializable {
    public String id;
    public String timeZones;
    public String loginToken;
    public String account;
    public String name;
    public String type;
    public String language;
    public String parentFlag;

    public String email = "";
    public String phone = "";
    public String companyName = "";
    public String googleMapKey = "";
    public String isExperience;
}
