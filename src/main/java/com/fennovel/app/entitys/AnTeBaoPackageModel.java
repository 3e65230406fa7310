/*
 * Pairs a recharge body with its signature string; the body is reachable both as a field and
 * through getData.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * 安特宝充值接口的请求/应答：data 加签名
 */
public class AnTeBaoPackageModel implements Serializable {
    public AnTeBao data;
    public String sign;

    public AnTeBao getData() {
        return data;
    }
}
