/*
 * Callbacks for one request: prepare, prepare-loaded, a typed result, an error code, or empty.
 * Each callback except onPrepare carries a tag.
 */
package com.bridador.helper.core.http;

public interface DaoListener<T> {
	
	public void onPrepare();
	
	public void onPrepareLoaded(Object tag);
	
	public void onLoaded(T result, Object tag);
	
	public void onError(int errorCode, Object tag);
	
	public void onEmpty(Object tag);
	
}
