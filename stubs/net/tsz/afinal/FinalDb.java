// Small working replacement for the afinal library's FinalDb (not available here): one table per bean class on Android's SQLite.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {

	private final SQLiteDatabase db;

	private FinalDb(Context context) {
		db = context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	/**
	 * The isDebug flag is ignored here, while afinal uses it to log the SQL it runs.
	 */
	public static FinalDb create(Context context, boolean isDebug) {
		return new FinalDb(context);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(clazz), null, strWhere, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					// Only int, long and String fields are read back here, and other fields stay
					// unset, while afinal also maps types such as boolean, float, double and Date.
					if (t == int.class || t == Integer.class) {
						f.set(entity, cursor.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(entity, cursor.getLong(i));
					} else if (t == String.class) {
						f.set(entity, cursor.getString(i));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void save(Object entity) {
		ContentValues values = new ContentValues();
		Field idField = null;
		try {
			for (Field f : fields(entity.getClass())) {
				Object v = f.get(entity);
				if ("id".equals(f.getName())) {
					idField = f;
				} else if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Integer || v instanceof Long) {
					values.put(f.getName(), Long.valueOf(((Number) v).longValue()));
				} else {
					values.put(f.getName(), v.toString());
				}
			}
			long rowId = db.insert(table(entity.getClass()), null, values);
			if (rowId != -1 && idField != null) {
				if (idField.getType() == int.class || idField.getType() == Integer.class) {
					idField.set(entity, (int) rowId);
				} else if (idField.getType() == long.class || idField.getType() == Long.class) {
					idField.set(entity, rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz), null, null);
	}

	/** The class's table name, creating the table on first use. */
	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
		String sep = "";
		for (Field f : fields(clazz)) {
			Class<?> t = f.getType();
			sql.append(sep).append(f.getName());
			// Only a field named "id" becomes the key here, while afinal also accepts "_id" or an
			// @Id annotation.
			if ("id".equals(f.getName())) {
				sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			} else if (t == int.class || t == long.class || t == Integer.class || t == Long.class) {
				sql.append(" INTEGER");
			} else {
				sql.append(" TEXT");
			}
			sep = ", ";
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}
}
