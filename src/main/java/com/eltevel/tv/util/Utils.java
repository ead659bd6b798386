/*
 * Maps a dimension name from server data to an R.dimen id by reflection.
 */
package com.eltevel.tv.util;

import com.eltevel.tv.R;

/**
 * Dimension resources named by server data.
 */
public class Utils {

	/** The id of R.dimen.&lt;name&gt; ("px450"; a plain number n means "px" + n), else defaultId. */
	public static int reflectDimen(String name, int defaultId) {
		if (name == null || name.length() == 0) {
			return defaultId;
		}
		String field = Character.isDigit(name.charAt(0)) ? "px" + name : name;
		try {
			// R.dimen fields are static, hence getInt(null). "450" looks up px450, and an unknown
			// name returns defaultId.
			return R.dimen.class.getField(field).getInt(null);
		} catch (NoSuchFieldException e) {
			return defaultId;
		} catch (IllegalAccessException e) {
			return defaultId;
		}
	}
}
