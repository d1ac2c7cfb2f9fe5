/*
 * Contract for an event logger: start sets a default policy and opens a session, onEvent records
 * one event under a given or default policy, end closes the session.
 */
package com.bridador.helper.core.analytics.v1.analyticer;

import android.content.Context;

import com.bridador.helper.core.analytics.v1.domain.AnalyticsPolicy;
import com.bridador.helper.core.analytics.v1.domain.LogBean;

public interface Analyticer {
	public void onEvent(final Context context, LogBean bean, AnalyticsPolicy policy);
	public void onEvent(final Context context, LogBean bean);
	public void start(final Context context, AnalyticsPolicy policy);
	public void end(final Context context);
}
