/*
 * Runnable that opens a database through the given provider, reads every stored Downloadable and
 * passes the list to the listener; init must run before queryAll.
 */
package com.bridador.helper.core.manager.command;

import android.content.Context;

import com.bridador.helper.core.download.domain.Downloadable;
import com.bridador.helper.core.manager.databases.DatabaseLoadListener;
import com.bridador.helper.core.manager.databases.DatabaseProvider;

import java.util.List;

public class InitDataBaseCommand implements Runnable {

	private Context context;
	private DatabaseLoadListener listener;
	private String dbname;
	private DatabaseProvider<Downloadable> provider;

	public InitDataBaseCommand(DatabaseProvider<Downloadable> provider,
			Context context, DatabaseLoadListener listener, String dbname) {
		this.context = context;
		this.listener = listener;
		this.dbname = dbname;
		this.provider = provider;
	}

	public void run() {
		try {
			provider.init(context, dbname);
			List<Downloadable> datas = provider.queryAll();
			listener.onLoaded(datas);
		} catch (Throwable e) {
			// Any Throwable from init, from queryAll or from onLoaded itself ends up here, so
			// onError can follow an onLoaded call that threw.
			e.printStackTrace();
			listener.onError();
		}
	}
}
