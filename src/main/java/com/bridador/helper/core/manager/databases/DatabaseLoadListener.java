/*
 * Receives the outcome of a database load: the loaded list, or a failure.
 */
package com.bridador.helper.core.manager.databases;

import com.bridador.helper.core.download.domain.Downloadable;

import java.util.List;

public interface DatabaseLoadListener {

	public void onLoaded(List<Downloadable> datas);
	
	public void onError();
	
}
