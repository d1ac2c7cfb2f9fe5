/*
 * Builds a downloadable's file path under a given storage directory.
 */
package com.bridador.helper.core.manager.creator;

import com.bridador.helper.core.download.domain.Downloadable;

public interface SavePathCreator {

	String getSavePath(String sdpath, Downloadable downloadable);
	
}
