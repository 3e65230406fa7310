/*
 * Service provider contact details, each defaulting to empty text so that an omitted field shows
 * as blank.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 我的服务商（GetMyServiceProvider）
 */
public class ServiceProvider implements Serializable {
    public String name = "";
    public String contact = "";
    public String phone = "";
    public String email = "";
    public String address = "";
}
