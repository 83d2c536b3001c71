/*
 * Typed, column-numbered message records decoded from either a binary ByteBuffer or a JSON-style
 * map. Subclasses register their columns once through the _string, _int and similar factories,
 * which put each Field into two static per-class registries: an ordered list and a column-to-field
 * map. fields() and columns() look these up by getClass(), so a subclass must pass its own class
 * as owner. Parsing turns each column into a typed value and routes it through set, which stores
 * it in data and appends the field to modified until clearModified is called.
 */
package com.bralador.mobile.api.model.streamer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.bralador.mobile.util.TDALog;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StreamerMessage {
	/**
	 * T only tags the value type so get and set are checked at compile time; the subclass decides
	 * how parsing decodes the value. Field does not override equals or hashCode, so data and the
	 * registries match the exact registered instance.
	 */
	public static class Field<T> {
		public final byte column;
		public final String name;
		private Field(int column, String name) {
			// The column is narrowed to a byte, so values above 127 wrap: 200 is stored as -56,
			// and that is the tag byte the binary form must carry.
			this.column = (byte) column;
			this.name = name;
		}
		public String toString() {
			return column + ":" + name;
		}
	}
	public static class ByteArrayField extends Field<byte[]> {
		private ByteArrayField(int column, String name) { super(column, name); }
	}
	public static class StringField extends Field<String> {
		private StringField(int column, String name) { super(column, name); }
	}
	public static class BooleanField extends Field<Boolean> {
		private BooleanField(int column, String name) { super(column, name); }
	}
	public static class CharField extends Field<Character> {
		private CharField(int column, String name) { super(column, name); }
	}
	public static class IntField extends Field<Integer> {
		private IntField(int column, String name) { super(column, name); }
	}
	public static class FloatField extends Field<Float> {
		private FloatField(int column, String name) { super(column, name); }
	}
	public static class DoubleField extends Field<Double> {
		private DoubleField(int column, String name) { super(column, name); }
	}
	public static class LongField extends Field<Long> {
		private LongField(int column, String name) { super(column, name); }
	}

	/**
	 * A second field registered with the same column replaces the first in this map, while both
	 * stay in the list.
	 */
	private static HashMap<Class<?>, HashMap<Byte, Field<?>>> columnFieldMap = Maps.newHashMap();
	private static HashMap<Class<?>, List<Field<?>>> fields = Maps.newHashMap();

	public final HashMap<Field<?>, Object> data = Maps.newHashMap();
	/**
	 * Holds the fields set since the last clearModified, in set order; a field set twice is listed
	 * twice.
	 */
	private ArrayList<Field<?>> modified = Lists.newArrayList();

	public synchronized void parseFrom(ByteBuffer buf) {
		Map<Byte, Field<?>> cmap = columns();

		// The binary layout is repeated pairs of a column tag byte and that field's encoded value,
		// read until the buffer is exhausted.
		while(buf.remaining() > 0) {
			Field<?> field = cmap.get(buf.get());
			set(field, buf);
		}
	}

	public synchronized void parseFrom(Map<String, ?> jsonData) {
		Map<Byte, Field<?>> cmap = columns();
		for(String col : jsonData.keySet()) {
			Field<?> field = null;
			// Keys are column numbers as decimal text, except "key", which stands for column 0;
			// "delayed" is skipped.
			if("key".equals(col)) {
				field = cmap.get((byte) 0);
			} else if("delayed".equals(col)) {
				// ignored
				continue;
			} else {
				try {
					field = cmap.get(Byte.parseByte(col));
				} catch(NumberFormatException e) {
					TDALog.e("WebSocket", "Bad field key: " + col);
				}
			}

			// Unknown or unparsable keys are skipped. Numeric columns accept any Number and narrow
			// it, so 3.7 for an IntField becomes 3. BooleanField is true only for the text "true"
			// in any case, and CharField keeps the first character. ByteArrayField columns have no
			// branch and stay unset.
			if(field == null) {
				continue;
			} else if(field instanceof StringField) {
				set(((StringField) field), (String) jsonData.get(col));
			} else if(field instanceof BooleanField) {
				set(((BooleanField) field), Boolean.valueOf((String) jsonData.get(col)));
			} else if(field instanceof CharField) {
				set(((CharField) field), Character.valueOf(((String) jsonData.get(col)).charAt(0)));
			} else if(field instanceof FloatField) {
				set(((FloatField) field), Float.valueOf(((Number) jsonData.get(col)).floatValue()));
			} else if(field instanceof DoubleField) {
				set(((DoubleField) field), Double.valueOf(((Number) jsonData.get(col)).doubleValue()));
			} else if(field instanceof LongField) {
				set(((LongField) field), Long.valueOf(((Number) jsonData.get(col)).longValue()));
			} else if(field instanceof IntField) {
				set(((IntField) field), Integer.valueOf(((Number) jsonData.get(col)).intValue()));
			}
		}
	}

	private static synchronized List<Field<?>> fieldListFor(Class<?> cls) {
		List<Field<?>> l = fields.get(cls);
		if(l == null) {
			l = Lists.newArrayList();
			fields.put(cls, l);
		}
		return l;
	}

	private static synchronized HashMap<Byte, Field<?>> fieldMapFor(Class<?> cls) {
		HashMap<Byte, Field<?>> m = columnFieldMap.get(cls);
		if(m == null) {
			m = Maps.newHashMap();
			columnFieldMap.put(cls, m);
		}
		return m;
	}


	public static ByteArrayField _bytearray(int column, String name, Class<?> owner) {
		return field(new ByteArrayField(column, name), owner);
	}
	public static StringField _string(int column, String name, Class<?> owner) {
		return field(new StringField(column, name), owner);
	}
	public static BooleanField _boolean(int column, String name, Class<?> owner) {
		return field(new BooleanField(column, name), owner);
	}
	public static CharField _char(int column, String name, Class<?> owner) {
		return field(new CharField(column, name), owner);
	}
	public static IntField _int(int column, String name, Class<?> owner) {
		return field(new IntField(column, name), owner);
	}
	public static LongField _long(int column, String name, Class<?> owner) {
		return field(new LongField(column, name), owner);
	}
	public static FloatField _float(int column, String name, Class<?> owner) {
		return field(new FloatField(column, name), owner);
	}
	public static DoubleField _double(int column, String name, Class<?> owner) {
		return field(new DoubleField(column, name), owner);
	}

	/**
	 * Records the field in both registries of owner and returns it, so a subclass can assign the
	 * result straight to a static constant.
	 */
	public static synchronized <T extends Field<?>> T field(T field, Class<?> owner) {
		List<Field<?>> l = fieldListFor(owner);
		HashMap<Byte, Field<?>> m = fieldMapFor(owner);

		l.add(field);
		m.put(field.column, field);
		return field;
	}

	public List<Field<?>> fields() {
		return Collections.unmodifiableList(fieldListFor(getClass()));
	}

	public Map<Byte, Field<?>> columns() {
		return Collections.unmodifiableMap(fieldMapFor(getClass()));
	}

	public synchronized void clearModified() {
		modified.clear();
	}

	public synchronized List<Field<?>> modifiedFields() {
		return Collections.unmodifiableList(modified);
	}

	public synchronized <T> T get(Field<T> field) {
		@SuppressWarnings("unchecked")
		T val = (T) data.get(field);
		return val;
	}

	/**
	 * defaultValue is returned only when the field was never set; a field explicitly set to null
	 * still yields null.
	 */
	public synchronized <T> T get(Field<T> field, T defaultValue) {
		@SuppressWarnings("unchecked")
		T val = data.containsKey(field) ? (T) data.get(field) : defaultValue;
		return val;
	}

	public synchronized <T> void set(Field<T> field, T obj) {
		modified.add(field);
		data.put(field, obj);
	}

	/**
	 * The field's subclass decides the width and format of the value, read in the buffer's byte
	 * order; a boolean is one byte that is true only when it equals 1. This method is not
	 * synchronized, but the final store goes through the synchronized set.
	 */
	public <T> void set(Field<T> field, ByteBuffer buf) {
		Object value;
		if(field instanceof StringField) {
			value = readString(buf);
		} else if(field instanceof BooleanField) {
			value = buf.get() == 1;
		} else if(field instanceof CharField) {
			value = buf.getChar();
		} else if(field instanceof FloatField) {
			value = buf.getFloat();
		} else if(field instanceof DoubleField) {
			value = buf.getDouble();
		} else if(field instanceof LongField) {
			value = buf.getLong();
		} else if(field instanceof IntField) {
			value = buf.getInt();
		} else if(field instanceof ByteArrayField) {
			// A byte array carries a signed short length; a negative length is clamped to 0,
			// giving an empty array.
			byte[] val = new byte[Math.max(buf.getShort(), 0)];
			buf.get(val);
			value = val;
		} else {
			throw new IllegalArgumentException(field.toString());
		}

		set(field, (T) value);
	}

	/**
	 * A string is a signed short byte count followed by UTF-8 bytes, so at most 32767 bytes. A
	 * count of 0 or less yields null rather than an empty string and reads nothing more.
	 */
	String readString(ByteBuffer buf) {
		short size = buf.getShort();
		String s = null;
		if(size > 0) {
			byte[] bytes = new byte[size];
			buf.get(bytes, 0, size);
			try {
				s = new String(bytes, 0, size, "utf-8");
			} catch(UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return s;
	}
}
