/*
 * Holds the shared intent keys and operation codes for LogService; because the codes are negative,
 * the missing-extra default of 0 matches none of them.
 */
package com.bridador.helper.modules.service;

public interface LogServiceConstants {
    public static final int EXTRA_OPERATION_START = -3;
    public static final int EXTRA_OPERATION_END = -2;
    public static final int EXTRA_OPERATION_SEND = -1;
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_LOGBEAN = "logbean";
    public static final String EXTRA_POLICY = "policy";
}
