/*
 * Request contract: a cache path setting plus get and post calls that report back through a
 * DaoListener.
 */
package com.bridador.helper.core.http;

public interface DaoAPI {

	public void setCachePath(String cachePath);

	public <T> void get(DaoRequest request, DaoListener<T> listener);

	public <T> void post(DaoRequest request, DaoListener<T> listener);

}
