/*
 * Renders an object as Gson JSON with a trailing comma, so appended entries form a comma-separated
 * sequence.
 */
package com.bridador.helper.core.analytics.v1.parser.impl;

import com.google.gson.Gson;
import com.bridador.helper.core.analytics.v1.parser.LogParser;

/**
 * 使用json方式解析
 *
 */
public class JSONLogParser implements LogParser {

    @Override
    public String parse(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj) + ",";
    }
}
