/*
 * Operations for a per-id log store: append, read, close and delete.
 */
package com.bridador.helper.core.analytics.v1.processor;

public interface AnalyticsFileProcessor {
    public void write(String content);

    public String read();

    public void close();

    public void delete();
}
