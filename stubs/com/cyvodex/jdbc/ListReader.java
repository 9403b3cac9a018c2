/* Stand-in for the CyvoDex IRIS driver, which no registry serves: reads a list written by DBList.toBytes. */
package com.cyvodex.jdbc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ListReader {
	private final List<ListItem> items = new ArrayList<ListItem>();
	private int next = 0;

	/** Strings are decoded with the locale, a charset name */
	public ListReader(byte[] buffer, int length, String locale) throws SQLException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer, 0, length));
		Charset charset = Charset.forName(locale);
		try {
			while (in.available() > 0) {
				char type = (char)in.readByte();
				items.add(new ListItem(type, read(in, type, charset)));
			}
		} catch (IOException e) {
			throw new SQLException("Malformed list: " + e.getMessage());
		}
	}

	private static Object read(DataInputStream in, char type, Charset charset) throws IOException {
		switch (type) {
		case 'N': return null;
		case 'S': return new String(readBytes(in), charset);
		case 'L': return in.readLong();
		case 'D': return in.readDouble();
		case 'B': return in.readBoolean();
		case 'Y': return readBytes(in);
		case 'A':
			String[] strings = new String[in.readInt()];
			for (int i = 0; i < strings.length; i++) {
				strings[i] = new String(readBytes(in), charset);
			}
			return strings;
		case 'O': case 'J': return in.readInt();
		default: throw new IOException("unknown node type " + type);
		}
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return bytes;
	}

	public int count() {
		return items.size();
	}

	public ListItem getItem() {
		return items.get(next++);
	}

	/** The next node's value; an object reference ('O' or 'J') comes back as its ListItem */
	public Object getObject() {
		ListItem item = getItem();
		return item.type == 'O' || item.type == 'J' ? item : item.value;
	}
}
