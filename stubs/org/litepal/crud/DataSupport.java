// Stand-in for LitePal 1.x DataSupport: maps an entity's fields onto a table of an SQLite database owned by this class.
package org.litepal.crud;

import android.app.ActivityThread;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
	private static SQLiteDatabase db;
	private static Context dbContext;
	private static final Set<String> tables = new HashSet<>();

	private long baseObjId;
	private final Set<String> toDefault = new HashSet<>();

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery().where(conditions);
	}

	public static ClusterQuery order(String column) {
		return new ClusterQuery().order(column);
	}

	public static <T extends DataSupport> void saveAll(Collection<T> collection) {
		for (T t : collection) t.save();
	}

	public static int update(Class<?> c, ContentValues values, long id) {
		return updateAll(c, values, "id=?", String.valueOf(id));
	}

	public static int updateAll(Class<?> c, ContentValues values, String... conditions) {
		return db().update(table(c), values, clause(conditions), args(conditions));
	}

	public static int deleteAll(Class<?> c, String... conditions) {
		return db().delete(table(c), clause(conditions), args(conditions));
	}

	public synchronized boolean save() {
		try {
			String t = table(getClass());
			if (isSaved()) {
				db().update(t, values(true), "id=?", new String[] {String.valueOf(baseObjId)});
				return true;
			}
			long id = db().insert(t, null, values(true));
			if (id == -1) return false;
			assign(id);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isSaved() {
		return baseObjId > 0;
	}

	/** Writes the fields that differ from their type's default, plus those named in setToDefault. */
	public synchronized int update(long id) {
		ContentValues cv = values(false);
		toDefault.clear();
		return cv.size() == 0 ? 0 : update(getClass(), cv, id);
	}

	public void setToDefault(String fieldName) {
		toDefault.add(fieldName);
	}

	public synchronized int delete() {
		if (!isSaved()) return 0;
		int n = deleteAll(getClass(), "id=?", String.valueOf(baseObjId));
		baseObjId = 0;
		return n;
	}

	private ContentValues values(boolean all) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(getClass())) {
				Object v = f.get(this);
				if (v instanceof DataSupport) v = ((DataSupport) v).isSaved() ? ((DataSupport) v).baseObjId : null;
				boolean dflt = v == null || f.getType().isPrimitive()
						&& (v.equals(false) || v.equals('\0') || v instanceof Number && ((Number) v).doubleValue() == 0);
				if (toDefault.contains(f.getName())) v = f.getType().isPrimitive() ? 0 : null;
				else if (dflt && !all) continue;
				if (v == null) cv.putNull(column(f));
				else if (v instanceof Boolean) cv.put(column(f), (Boolean) v ? 1 : 0);
				else if (v instanceof Float || v instanceof Double) cv.put(column(f), ((Number) v).doubleValue());
				else if (v instanceof Number) cv.put(column(f), ((Number) v).longValue());
				else cv.put(column(f), v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private void assign(long id) throws IllegalAccessException {
		baseObjId = id;
		for (Class<?> k = getClass(); k != DataSupport.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					f.set(this, f.getType() == int.class || f.getType() == Integer.class ? (Object) (int) id : (Object) id);
				}
			}
		}
	}

	static synchronized SQLiteDatabase db() {
		Context c = ActivityThread.currentApplication();
		if (db == null || c != dbContext) {
			dbContext = c;
			// The database is always named litepal.db in this stub, unlike LitePal, which takes
			// the database name from the assets/litepal.xml configuration.
			db = c.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
			tables.clear();
		}
		return db;
	}

	static String table(Class<?> c) {
		SQLiteDatabase d = db();
		String t = c.getSimpleName().toLowerCase();
		synchronized (tables) {
			if (tables.add(t)) {
				// Tables are created on first use of each class here, and an existing table is
				// never altered. LitePal instead creates tables for the classes listed in
				// litepal.xml and upgrades their columns when the configured version is raised.
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + t + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field f : fields(c)) sql.append(", \"").append(column(f)).append("\" ").append(sqlType(f.getType()));
				d.execSQL(sql.append(')').toString());
			}
		}
		return t;
	}

	/** Mapped fields: simple values and many-to-one references; collections and the id are left out. */
	static List<Field> fields(Class<?> c) {
		List<Field> out = new ArrayList<>();
		for (; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
						|| f.getName().equalsIgnoreCase("id") || sqlType(f.getType()) == null) continue;
				f.setAccessible(true);
				out.add(f);
			}
		}
		return out;
	}

	static String sqlType(Class<?> t) {
		if (t == String.class || t == char.class || t == Character.class) return "TEXT";
		if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
		if (t.isPrimitive() || t == Boolean.class || Number.class.isAssignableFrom(t)
				|| DataSupport.class.isAssignableFrom(t)) return "INTEGER";
		return null;
	}

	/** A reference to another entity is stored as its id in "<class>_id". */
	static String column(Field f) {
		return DataSupport.class.isAssignableFrom(f.getType()) ? f.getType().getSimpleName().toLowerCase() + "_id" : f.getName();
	}

	static String clause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	static String[] args(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	static Object read(Cursor c, int i, Class<?> t) {
		if (c.isNull(i) && !t.isPrimitive()) return null;
		if (t == String.class) return c.getString(i);
		if (t == int.class || t == Integer.class) return c.getInt(i);
		if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
		if (t == double.class || t == Double.class) return c.getDouble(i);
		if (t == float.class || t == Float.class) return c.getFloat(i);
		if (t == short.class || t == Short.class) return c.getShort(i);
		if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
		if (t == char.class || t == Character.class) {
			String s = c.getString(i);
			return s == null || s.isEmpty() ? '\0' : s.charAt(0);
		}
		return c.getLong(i);
	}

	static <T> List<T> find(Class<T> c, String[] conditions, String order, boolean eager) {
		List<T> list = new ArrayList<>();
		Cursor cur = db().query(table(c), null, clause(conditions), args(conditions), null, null, order);
		try {
			List<Field> fs = fields(c);
			Constructor<T> make = c.getDeclaredConstructor();
			make.setAccessible(true);
			while (cur.moveToNext()) {
				T o = make.newInstance();
				((DataSupport) o).assign(cur.getLong(cur.getColumnIndex("id")));
				for (Field f : fs) {
					int i = cur.getColumnIndex(column(f));
					if (!DataSupport.class.isAssignableFrom(f.getType())) {
						f.set(o, read(cur, i, f.getType()));
					} else if (eager && !cur.isNull(i)) {
						List<?> ref = find(f.getType(), new String[] {"id=?", cur.getString(i)}, null, false);
						if (!ref.isEmpty()) f.set(o, ref.get(0));
					}
				}
				list.add(o);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cur.close();
		}
		return list;
	}
}
