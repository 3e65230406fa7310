package com.fennovel.app.common;

/**
 * 常量：EventBus 消息标志
 */
public class C {

    public static class message {
        /** 请求成功时 EventBusModel.flag 的值 */
        public static String getSuccessFlag(String methodName) {
            return methodName + ".success";
        }

        /** 请求失败时 EventBusModel.flag 的值 */
        public static String getFailureFlag(String methodName) {
            return methodName + ".failure";
        }
    }
}
