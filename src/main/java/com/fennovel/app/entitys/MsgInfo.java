/*
 * A generic wrapper around a list of results of any element type; result is null until it is
 * filled.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;
import java.util.List;

/**
 * 文件列表包装（getFileList），界面上也用它按日期分组。
 */
public class MsgInfo<T> implements Serializable {
    public List<T> result;

    public MsgInfo() {
    }
}
