package com.ixrefen.common;

import java.lang.reflect.Field;

/**
 * Reads and writes public fields (inherited ones too) by name, for the dynamic form engine.
 * A missing object or field, or a failed access, reads as null and writes nothing.
 */
public final class ClassHelper {

	private ClassHelper() {
	}

	public static Object getField(Object obj, String fieldName) {
		Field field = find(obj, fieldName);
		if (field != null) {
			try {
				return field.get(obj);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Text is converted to a numeric or boolean field's type ("" gives 0/false, or null for a
	 * wrapper); any value is written to a String field as its text.
	 */
	public static void setField(Object obj, String fieldName, Object value) {
		Field field = find(obj, fieldName);
		if (field != null) {
			try {
				field.set(obj, convert(value, field.getType()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static Field find(Object obj, String fieldName) {
		if (obj == null || Ext.isNullOrEmpty(fieldName)) {
			return null;
		}
		try {
			return obj.getClass().getField(fieldName);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null || type.isInstance(value)) {
			return value == null && type.isPrimitive() ? convert("", type) : value;
		}
		String text = value.toString().trim();
		if (type == String.class) {
			return value.toString();
		}
		if (text.length() == 0) {
			if (!type.isPrimitive()) {
				return null;
			}
			text = type == boolean.class ? "false" : "0";
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(text);
		}
		if (type == float.class || type == Float.class) {
			return Float.valueOf(text);
		}
		if (type == short.class || type == Short.class) {
			return Short.valueOf(text);
		}
		if (type == byte.class || type == Byte.class) {
			return Byte.valueOf(text);
		}
		if (type == boolean.class || type == Boolean.class) {
			return "1".equals(text) || Boolean.parseBoolean(text);
		}
		return value;
	}
}
