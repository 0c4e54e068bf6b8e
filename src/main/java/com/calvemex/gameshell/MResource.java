/*
 * Finds a resource id by type and entry name in the app's own package; getIdentifier gives 0 when
 * nothing matches.
 */
package com.calvemex.gameshell;

import android.content.Context;

/**
 * Description: 按类型和名称查找应用资源的ID
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}
}
