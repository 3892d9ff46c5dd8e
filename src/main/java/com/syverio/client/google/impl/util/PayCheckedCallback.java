/*
 * Callback contract with argument-free success and failure hooks.
 */
package com.syverio.client.google.impl.util;

public interface PayCheckedCallback {
    public void success();
    public void fail();
}
