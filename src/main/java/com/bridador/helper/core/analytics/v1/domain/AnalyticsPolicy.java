/*
 * Two constants that select how analytics are reported; no logic is attached to either.
 */
package com.bridador.helper.core.analytics.v1.domain;

/**
 * 统计策略，有实时和批量两种方式
 */
public enum AnalyticsPolicy {
    REALTIME, BATCH_LAUNCH_STOP
}
