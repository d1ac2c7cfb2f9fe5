/*
 * Serializable log entry holding a number and a time; the time can only be set through this class,
 * never read back.
 */
package com.bridador.helper.core.analytics.v1.domain;

import java.io.Serializable;

/**
 * 一条日志：所属编号和发生时间
 */
public class LogBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String number;
    private long time;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
