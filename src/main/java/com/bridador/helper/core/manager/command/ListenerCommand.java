/*
 * Runnable that calls a listener method chosen by name and argument count when it runs, so
 * callbacks can be posted to a Handler.
 */
package com.bridador.helper.core.manager.command;

import java.lang.reflect.Method;

/**
 * 按方法名和参数调用监听者的方法，用于把回调投递到指定线程
 */
public class ListenerCommand implements Runnable {

	private Object listener;
	private String method;
	private Object[] args;

	public ListenerCommand(Object listener, String method, Object... args) {
		this.listener = listener;
		this.method = method;
		this.args = args;
	}

	@Override
	public void run() {
		try {
			for (Method m : listener.getClass().getMethods()) {
				// The first public method with a matching name and arity wins; argument types are
				// not compared, and if nothing matches, nothing is called.
				if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					m.invoke(listener, args);
					return;
				}
			}
		} catch (Exception e) {
			// Invocation failures, including exceptions thrown by the listener itself, are printed
			// and swallowed.
			e.printStackTrace();
		}
	}
}
