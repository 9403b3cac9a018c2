/* Stand-in for the CyvoDex IRIS driver, which no registry serves: writes this stand-in's own list encoding. */
package com.cyvodex.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DBList {
	/** Strings are decoded by ListReader with the server locale already */
	public static String getString(ListItem item, String locale) {
		return item.value == null ? null : item.value.toString();
	}

	/** Encodes each item as one node: a type byte (see ListItem), then its value */
	public static byte[] toBytes(Object... items) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (Object item : items) {
				write(out, item);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static void write(DataOutputStream out, Object value) throws IOException {
		if (value == null) {
			out.writeByte('N');
		} else if (value instanceof String) {
			out.writeByte('S');
			writeBytes(out, ((String)value).getBytes(StandardCharsets.UTF_8));
		} else if (value instanceof Double || value instanceof Float) {
			out.writeByte('D');
			out.writeDouble(((Number)value).doubleValue());
		} else if (value instanceof Number) {
			out.writeByte('L');
			out.writeLong(((Number)value).longValue());
		} else if (value instanceof Boolean) {
			out.writeByte('B');
			out.writeBoolean((Boolean)value);
		} else if (value instanceof byte[]) {
			out.writeByte('Y');
			writeBytes(out, (byte[])value);
		} else if (value instanceof String[]) {
			out.writeByte('A');
			out.writeInt(((String[])value).length);
			for (String s : (String[])value) {
				writeBytes(out, s.getBytes(StandardCharsets.UTF_8));
			}
		} else if (value instanceof IRISObject) {
			out.writeByte('O');
			out.writeInt(((IRISObject)value).oref);
		} else if (value instanceof ListItem) {
			out.writeByte(((ListItem)value).type);
			out.writeInt((Integer)((ListItem)value).value);
		} else {
			throw new IllegalArgumentException("Cannot send an object of " + value.getClass());
		}
	}

	private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
		out.writeInt(bytes.length);
		out.write(bytes);
	}
}
