/*
 * Checks that ServiceProcessProxy.getCaller names the method that called it as
 * SimpleClassName.method, and that C.message gives different success and failure flags for each
 * method name.
 */
package com.fennovel.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fennovel.app.common.C;

import org.junit.Test;

public class ServiceProcessProxyTest {

    private String askFromHere() {
        return ServiceProcessProxy.getCaller();
    }

    @Test
    public void theCallerIsTheCallingClassAndMethod() {
        // The expected caller is askFromHere, the method that calls getCaller, and not the test
        // method.
        assertEquals("ServiceProcessProxyTest.askFromHere", askFromHere());
        Runnable inner = new Runnable() {
            @Override
            public void run() {
                // An anonymous class shows up under its binary name, here with the suffix $1.
                assertEquals("ServiceProcessProxyTest$1.run", ServiceProcessProxy.getCaller());
            }
        };
        inner.run();
    }

    @Test
    public void successAndFailureFlagsDifferPerMethod() {
        assertNotEquals(C.message.getSuccessFlag("reg_login"), C.message.getFailureFlag("reg_login"));
        assertNotEquals(C.message.getSuccessFlag("reg_login"), C.message.getSuccessFlag("reg_resetPwd"));
        assertNotEquals("autoLogin", C.message.getSuccessFlag("auto"));
    }
}
