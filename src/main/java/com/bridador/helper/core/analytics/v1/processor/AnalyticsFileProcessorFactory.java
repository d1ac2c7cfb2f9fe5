/*
 * Hands out one AnalyticsFileProcessor per number id, creating each one by reflection from CLAZZ
 * through its (String number, String tag) constructor and caching it for reuse. The factory is a
 * singleton, and it keeps the tag from the first getInstance call, so tags passed in later calls
 * are ignored. initFileProcessor creates processors in advance for a list of ids.
 */
package com.bridador.helper.core.analytics.v1.processor;

import com.bridador.helper.core.analytics.v1.processor.impl.SimpleFileProcessor;

import java.util.HashMap;

public class AnalyticsFileProcessorFactory {
    /**
     * Must name a class that implements AnalyticsFileProcessor and has a public (String, String)
     * constructor; otherwise getFileProcessor throws.
     */
    private static Class CLAZZ = SimpleFileProcessor.class;
    private static AnalyticsFileProcessorFactory INSTANCE;
    private String tag;
    private HashMap<String, AnalyticsFileProcessor> processors;

    private AnalyticsFileProcessorFactory(String tag) {
        this.tag = tag;
        processors = new HashMap<String, AnalyticsFileProcessor>();
    }

    public static synchronized AnalyticsFileProcessorFactory getInstance(
            String tag) {
        if (INSTANCE == null) {
            INSTANCE = new AnalyticsFileProcessorFactory(tag);
        }

        return INSTANCE;
    }

    /**
     * A null array does nothing, and duplicate ids reuse the cached processor. The first
     * reflection failure stops the loop and propagates.
     */
    public void initFileProcessor(String[] numberIds) throws Throwable {
        for (int i = 0; numberIds != null && i < numberIds.length; i++) {
            getFileProcessor(numberIds[i]);
        }
    }

    public synchronized AnalyticsFileProcessor getFileProcessor(
            String numberId)
            throws Throwable {
        // Because this method is synchronized, two threads asking for the same id share one
        // instance instead of each creating one.
        AnalyticsFileProcessor p = processors.get(numberId);
        if (p == null) {
            p = (AnalyticsFileProcessor) CLAZZ.getConstructor(
                    String.class, String.class).newInstance(numberId, this.tag);
            processors.put(numberId, p);
        }

        return p;
    }
}
