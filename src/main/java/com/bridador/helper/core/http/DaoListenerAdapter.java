/*
 * Implements every DaoListener callback with an empty body, so a subclass overrides only the
 * callbacks it needs.
 */
package com.bridador.helper.core.http;

public class DaoListenerAdapter<T> implements DaoListener<T> {

	@Override
	public void onPrepare() {
	}

	@Override
	public void onLoaded(T result, Object tag) {
	}

	@Override
	public void onError(int errorCode, Object tag) {
	}

	@Override
	public void onEmpty(Object tag) {
	}

	@Override
	public void onPrepareLoaded(Object tag) {

	}

}
