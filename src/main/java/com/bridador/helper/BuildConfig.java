package com.bridador.helper;

public final class BuildConfig {
	  public final static boolean DEBUG = true;
}
