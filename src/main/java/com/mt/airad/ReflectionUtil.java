/*
 * Sets a field by name through reflection, walking from the object's own class up through each
 * superclass.
 */
package com.mt.airad;

import java.lang.reflect.Field;

final class ReflectionUtil {

	/** Sets the named field, private ones too, on the object's class or a superclass. */
	static boolean setField(Object target, String name, Object value) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(target, value);
				return true;
			} catch (NoSuchFieldException e) {
				// Try the superclass.
			} catch (Exception e) {
				// Any other reflection failure, such as a wrong value type, ends the search with
				// false.
				AdLog.debug("cannot set " + name + ": " + e);
				return false;
			}
		}
		// Reached only when no class in the chain declares the name.
		return false;
	}
}
