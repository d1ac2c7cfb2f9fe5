/*
 * Builds a registry of app directories from the annotated static fields of Dir, creates each
 * folder on disk, and looks up absolute paths by name. init must run with a Context before getPath
 * can return anything, since init fills the map that getPath reads. The single instance is created
 * when the class loads.
 */
package com.bridador.helper.core.dir;

import android.content.Context;
import android.text.TextUtils;

import com.bridador.helper.core.utils.GeneralUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

public class DirManager {

	private static DirManager INSTANCE = new DirManager();
	
	public static DirManager getInstance() {
		return INSTANCE;
	}

	private DirManager() {

	}

	private Context mContext;
	private String mExternalPath;
	private String mInternalPath;
	private HashMap<String, Dir> mDirs;

	/**
	 * Returns null before init or when the name has no entry.
	 */
	public String getPath(String name) {

		if (mDirs != null) {

			Dir dir = mDirs.get(name);

			if (dir != null) {
				return dir.getAbsolutePath();
			}
		}
		
		return null;
	}

	public void init(Context context) {

		mContext = context;
		// Directories with a type other than 0 go under this external base.
		mExternalPath = GeneralUtils.getExternalMemoryPath() + "/helper/";
		mInternalPath = mContext.getFilesDir().getAbsolutePath();

		// init dirs from annotation
		mDirs = new HashMap<String, Dir>();

		// get Class Dir field
		Field[] dirFields = Dir.class.getDeclaredFields();

		if (dirFields != null) {

			for (Field dirField : dirFields) {

				try {

					// set field is access
					dirField.setAccessible(true);

					// field use DirTag
					if (dirField.isAnnotationPresent(DirTag.class)) {

						// get tag
						DirTag dirTag = dirField.getAnnotation(DirTag.class);
						
						// get path
						String path = dirTag.path();
						// get dir name
						String name = (String) dirField.get(null);
						// get type
						int type = dirTag.type();

						// An empty or null path falls back to the field's value, so the folder
						// name matches the lookup name.
						if (TextUtils.isEmpty(path)) {
							path = name;
						}

						Dir dir = new Dir();
						dir.setName(name);
						dir.setPath(path);
						dir.setType(type);

						// A repeated name replaces the earlier entry, and getDeclaredFields has no
						// set order.
						mDirs.put(name, dir);
					}

				} catch (Exception e) {
					// A failing field, such as a non-static one where get(null) throws, is
					// skipped.
					e.printStackTrace();
				}
			}
		}

		// create dirs; type 0 is internal storage, anything else external

		for (Dir dir : mDirs.values()) {

			String parentPath;

			if (dir.getType() == 0) {
				parentPath = mInternalPath;
			} else {
				parentPath = mExternalPath;
			}

			// File collapses doubled slashes, so path "cache" under the external base becomes
			// .../helper/cache.
			File file = new File(parentPath + "/" + dir.getPath() + "/");
			file.mkdirs();
			dir.setAbsolutePath(file.getAbsolutePath());
		}
	}

}
