package com.dorrolin.shihun.game;

/**
 * Resource lookups by name, for code that names its resources as text.
 */
public class Utils {
	/**
	 * Resolves "R.<type>.<name>" against the nested class <type> of rClass (the app's R). Gives 0,
	 * as Android's own lookups do, for a name it cannot resolve.
	 */
	public static int getResourceId(Class<?> rClass, String name) {
		String[] parts = name.split("\\.");
		if (parts.length != 3 || !parts[0].equals("R")) {
			return 0;
		}
		try {
			Class<?> type = Class.forName(rClass.getName() + "$" + parts[1], true, rClass.getClassLoader());
			return type.getField(parts[2]).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
