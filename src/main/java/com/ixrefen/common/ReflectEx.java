/*
 * Reads and writes String-typed fields of any object by name through reflection, optionally
 * lowering the first letter of the name first. Both setValue and getValue resolve the field with
 * find, which searches only the fields declared on the object's own runtime class, not inherited
 * ones. Any reflection failure is printed and swallowed.
 */
package com.ixrefen.common;

import java.lang.reflect.Field;

public final class ReflectEx {
	private static Field find(Class<? extends Object> cls, String fieldName) {
		Field[] fields = cls.getDeclaredFields();
		Field result = null;
		for (Field field : fields) {
			if (field.getName().equals(fieldName)) {
				field.setAccessible(true);
				result = field;
				break;			
			}
		}
		return result;
	}

	/**
	 * Lowercases only the first character, so "UserName" becomes "userName"; the rest of the name
	 * is kept as given.
	 */
	private static String toLower(String name) {
		String first = name.substring(0, 1).toLowerCase();
		String last = name.substring(1);
		return first + last;
	}

	public static void setValue(Object obj, String fieldName, String fieldValue, boolean isFirstToLower) {
		if (Ext.isNotNull(obj) && Ext.isNotNullOrEmpty(fieldName)) {
			String ptName;
			if (isFirstToLower) {
				ptName = toLower(fieldName);
			} else {
				ptName = fieldName;
			}

			Class<? extends Object> cls = obj.getClass();
			Field psField = find(cls, ptName);

			if (Ext.isNotNull(psField)) {
				try {
					psField.set(obj, fieldValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String getValue(Object obj, String fieldName,
			boolean isFirstToLower) {
		if (Ext.isNotNull(obj) && Ext.isNotNullOrEmpty(fieldName)) {
			String ptName;
			if (isFirstToLower) {
				ptName = toLower(fieldName);
			} else {
				ptName = fieldName;
			}

			Class<? extends Object> cls = obj.getClass();
			Field psField = find(cls, ptName);

			if (Ext.isNotNull(psField)) {
				try {
					// A field holding a non-String value fails this cast; the exception is caught
					// and the method falls through to return null.
					String value = (String) psField.get(obj);
					return value;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
