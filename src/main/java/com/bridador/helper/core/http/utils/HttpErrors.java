/*
 * Negative int constants for local failures: IOEXCEPTION, PARSEEXCEPTION, NETWORKDISABLE and
 * ORTHER.
 */
package com.bridador.helper.core.http.utils;

/**
 * 本地异常错误码
 */
public interface HttpErrors {
    public static final int IOEXCEPTION = -9997;
    public static final int PARSEEXCEPTION = -9998;
    public static final int ORTHER = -9999;
    public static final int NETWORKDISABLE = -9996;

}
