/*
 * Groups a list of Device entries under an organization's id, name and total text.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.ArrayList;

public class DevListOrganize implements Serializable {
    public String id, organizeName, total;
    public ArrayList<Device> deviceInfoList;
}
