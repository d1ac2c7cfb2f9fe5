/*
 * Holds a Downloadable item and accepts a size value for it.
 */
package com.bridador.helper.core.download.domain;

public interface Installable {

	public Downloadable getItem();

	public void setSize(long size);

}
