/*
 * One setting stored as a type, property and value triple of strings; all three are null when the
 * reply omits them.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * getCarSettingStatus 的一项，例如 settingType "DMS"、settingProperty "yawn"、settingValue "1"
 */
public class CarSettingStatusEntity implements Serializable {
    public String settingType;
    public String settingProperty;
    public String settingValue;
}
