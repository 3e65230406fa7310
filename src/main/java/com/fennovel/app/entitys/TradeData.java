/*
 * Device and order identifiers plus a page URL for a recharge trade, all null when the reply
 * leaves them out.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 充值请求/应答里的交易数据
 */
public class TradeData implements Serializable {
    public String deviceId;
    public String deviceType;
    public String requestOrderId;
    public String h5url;
}
