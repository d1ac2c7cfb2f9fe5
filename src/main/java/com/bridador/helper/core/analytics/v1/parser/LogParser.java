/*
 * Contract for turning any object into one log text entry; JSONLogParser implements it.
 */
package com.bridador.helper.core.analytics.v1.parser;

/**
 * 日志解析器，将对象转换为日志字符串
 */
public interface LogParser {
    public String parse(Object obj);
}
