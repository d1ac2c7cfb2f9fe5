/*
 * Generic persistence contract to save, update, delete and query items of type T after init with a
 * context and name.
 */
package com.bridador.helper.core.manager.databases;

import android.content.Context;

import java.util.List;

/**
 * 持久化管理器
 */
public interface DatabaseProvider<T> {
	
	public void init(Context context, String tagName);

	public void save(T data);

	public void delete(T data);

	public void update(T data);

	public T query(Object keys);

	public void close();

	public List<T> queryAll();
	
}
