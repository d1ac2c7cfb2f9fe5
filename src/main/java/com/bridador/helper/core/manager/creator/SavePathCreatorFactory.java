/*
 * Lazily created singleton that maps an integer version to a SavePathCreator class and returns a
 * new instance on each request. Version 6 maps to SavePathCreatorImpl and 7 to
 * SavePathCreatorV2Impl. Any other version falls back to the V2 class.
 */
package com.bridador.helper.core.manager.creator;

import android.util.SparseArray;

public class SavePathCreatorFactory {

	public static synchronized SavePathCreatorFactory getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SavePathCreatorFactory();
		}
		return INSTANCE;
	}

	private static SavePathCreatorFactory INSTANCE = null;
	private SparseArray<Class<? extends SavePathCreator>> creatorClazz = new SparseArray<Class<? extends SavePathCreator>>();
	private static Class<? extends SavePathCreator> DEFAULT = null;

	private SavePathCreatorFactory() {
		creatorClazz.put(6, SavePathCreatorImpl.class);
		creatorClazz.put(7, SavePathCreatorV2Impl.class);
		DEFAULT = SavePathCreatorV2Impl.class;
		// make sure every registered creator class is loaded
		for (int i = 0; i < creatorClazz.size(); i++) {
			Class<? extends SavePathCreator> clazz = creatorClazz.get(creatorClazz.keyAt(i));
			try {
				Class.forName(clazz.getName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public SavePathCreator  getSavePathCreator(int ver) {
		SavePathCreator creator = null;
		try {
			Class<? extends SavePathCreator> clazz = creatorClazz.get(ver);
			if (clazz == null) {
				clazz = DEFAULT;
			}
			// newInstance needs a public no-argument constructor; if reflection fails, the
			// exception is only printed and null is returned, so callers must handle null.
			creator = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return creator;
	}
}
