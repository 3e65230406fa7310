/*
 * A selectable icon option made of an icon source and a selected flag, which starts false until
 * set.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 车标选项（EditBean.allIcon 的一项）
 */
public class IconBean implements Serializable {
    private String iconSrc;
    private boolean select;

    public String getIconSrc() {
        return iconSrc;
    }

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
