/*
 * Declares a single method, getLimit, that returns an integer limit.
 */
package com.bridador.helper.core.manager;

public interface DownloadLimiter {

	public int getLimit();

}
