/*
 * Wraps Field.trySetAccessible, which returns false instead of throwing when access cannot be
 * granted; that result is dropped here.
 */
package com.dornemex.cosmic.ctrl.common.util;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public class ReflectUtil {

	/**
	 * Makes the field accessible where the module system allows it; where it does not, the field
	 * stays as it is and a later get or set throws IllegalAccessException.
	 */
	public static void makeAccessible(Field field) {
		field.trySetAccessible();
	}
}
