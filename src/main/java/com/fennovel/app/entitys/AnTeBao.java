/*
 * Data holder for a recharge message body, with the trade fields nested in a TradeData object.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 安特宝充值接口的 data 部分
 */
public class AnTeBao implements Serializable {
    public String connSeqNo;
    public String tradeTime;
    public String partnerCode;
    public TradeData tradeData;
}
