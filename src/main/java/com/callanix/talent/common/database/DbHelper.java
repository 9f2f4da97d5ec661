/*
 * Generic OrmLite access for BaseModel classes. Each call builds or fetches the DAO for the
 * model's class from one shared SQLiteHelperOrm, assembles a query, update or delete with
 * QueryBuilder, UpdateBuilder or DeleteBuilder, and runs it. All equality conditions go through
 * addEquals, which binds the value or tests for NULL. Every query method catches SQLException, and
 * other exceptions reach the caller. The static helper is shared by every DbHelper instance,
 * whatever its type parameter.
 */
package com.callanix.talent.common.database;

import android.content.Context;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.model.BaseModel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * OrmLite queries over the tables of SQLiteHelperOrm. Column names are the database column names.
 * Every value goes in as a query argument. Errors are logged and give an empty list, null, 0 or
 * false.
 */
public class DbHelper<T> {

	private static final String LOG_TAG = "DbHelper";

	private static SQLiteHelperOrm mHelper;
	private static Context mHelperContext;

	/**
	 * One helper per application context, opened on first use.
	 */
	public static synchronized SQLiteHelperOrm getHelper() {
		// The helper is rebuilt when the application context changes identity, so a new context
		// never reuses a connection source opened for the previous one; synchronized keeps two
		// threads from building two helpers.
		Context context = ZalveDorApp.getContext();
		if (mHelper == null || mHelperContext != context) {
			mHelper = new SQLiteHelperOrm(context);
			mHelperContext = context;
		}
		return mHelper;
	}

	@SuppressWarnings("unchecked")
	private Dao<T, Object> getDao(Class<?> clazz) throws SQLException {
		// Unchecked cast: the DAO is typed by T but created for the given class, so callers must
		// pass a class that matches T.
		Class<T> modelClass = (Class<T>) clazz;
		return DaoManager.createDao(getHelper().getConnectionSource(), modelClass);
	}

	@SuppressWarnings("unchecked")
	public boolean createOrUpdate(BaseModel model) {
		try {
			// OrmLite looks the row up by its id, inserting when it is absent and updating when it
			// is present; either outcome counts as success.
			Dao.CreateOrUpdateStatus status = getDao(model.getClass()).createOrUpdate((T) model);
			return status.isCreated() || status.isUpdated();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "createOrUpdate", e);
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public boolean update(BaseModel model) {
		try {
			// Update and delete match on the model's id; 0 rows affected gives false.
			return getDao(model.getClass()).update((T) model) > 0;
		} catch (SQLException e) {
			Log.e(LOG_TAG, "update", e);
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public boolean remove(BaseModel model) {
		try {
			return getDao(model.getClass()).delete((T) model) > 0;
		} catch (SQLException e) {
			Log.e(LOG_TAG, "remove", e);
			return false;
		}
	}

	/**
	 * The row whose id column equals id, or null.
	 */
	public T query(Class<T> clazz, int id) {
		try {
			// The int id is boxed to match the DAO's Object id type.
			return getDao(clazz).queryForId(id);
		} catch (SQLException e) {
			Log.e(LOG_TAG, "query by id", e);
			return null;
		}
	}

	/**
	 * The first row whose field equals value, or null.
	 */
	public T query(Class<T> clazz, String field, Object value) {
		return queryForKey(clazz, field, value, null, true);
	}

	/**
	 * The first row whose field equals value, in the given order, or null.
	 */
	public T queryForKey(Class<T> clazz, String field, Object value, String orderBy, boolean isAsc) {
		try {
			QueryBuilder<T, Object> qb = getDao(clazz).queryBuilder();
			// The where holds a single clause, so no and() is needed before queryForFirst.
			addEquals(qb.where(), field, value);
			if (orderBy != null) {
				// Without orderBy, the first row is whichever the database returns first.
				qb.orderBy(orderBy, isAsc);
			}
			return qb.queryForFirst();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "queryForKey", e);
			return null;
		}
	}

	/**
	 * The first row of the whole table in the given order, or null.
	 */
	public T queryForFirst(Class<T> clazz, String orderBy, boolean isAsc) {
		try {
			return getDao(clazz).queryBuilder().orderBy(orderBy, isAsc).queryForFirst();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "queryForFirst", e);
			return null;
		}
	}

	public List<T> queryForAll(Class<T> clazz, String field, Object value) {
		try {
			QueryBuilder<T, Object> qb = getDao(clazz).queryBuilder();
			addEquals(qb.where(), field, value);
			return qb.query();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "queryForAll", e);
			return new ArrayList<T>();
		}
	}

	public List<T> queryForAllOrderby(Class<T> clazz, String orderBy, boolean isAsc) {
		try {
			return getDao(clazz).queryBuilder().orderBy(orderBy, isAsc).query();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "queryForAllOrderby", e);
			return new ArrayList<T>();
		}
	}

	public List<T> queryForAllOrderby(Class<T> clazz, String field, Object value, String orderBy, boolean isAsc) {
		try {
			QueryBuilder<T, Object> qb = getDao(clazz).queryBuilder();
			addEquals(qb.where(), field, value);
			return qb.orderBy(orderBy, isAsc).query();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "queryForAllOrderby", e);
			return new ArrayList<T>();
		}
	}

	public List<T> queryForAllOrderby(Class<T> clazz, Map<String, Object> fields, String orderBy,
			boolean isAsc, long limit) {
		return queryForAllOrderby(clazz, fields, null, null, orderBy, isAsc, limit);
	}

	/**
	 * Rows matching every field of fields whose orderBy column lies in [from, to), in the given
	 * order. A null bound is left open, a limit of 0 or less returns all rows.
	 */
	public List<T> queryForAllOrderby(Class<T> clazz, Map<String, Object> fields, Date from, Date to,
			String orderBy, boolean isAsc, long limit) {
		try {
			QueryBuilder<T, Object> qb = getDao(clazz).queryBuilder();
			Where<T, Object> where = qb.where();
			// Counts the conditions pushed onto the where, because OrmLite joins them only when
			// told how many to combine.
			int clauses = 0;
			if (fields != null) {
				for (Map.Entry<String, Object> entry : fields.entrySet()) {
					addEquals(where, entry.getKey(), entry.getValue());
					clauses++;
				}
			}
			if (from != null) {
				where.ge(orderBy, new SelectArg(from));
				clauses++;
			}
			if (to != null) {
				where.lt(orderBy, new SelectArg(to));
				clauses++;
			}
			// Example: one field plus a from bound gives 2 clauses, and and(2) joins them into
			// field = ? AND orderBy >= ?. A single clause needs no joining. With none, the where
			// opened above is cleared so the query runs over the whole table.
			if (clauses > 1) {
				where.and(clauses);
			} else if (clauses == 0) {
				qb.setWhere(null);
			}
			qb.orderBy(orderBy, isAsc);
			if (limit > 0) {
				qb.limit(limit);
			}
			return qb.query();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "queryForAllOrderby", e);
			return new ArrayList<T>();
		}
	}

	public int countOfField(Class<T> clazz, String field, Object value) {
		try {
			QueryBuilder<T, Object> qb = getDao(clazz).queryBuilder();
			addEquals(qb.where(), field, value);
			return (int) qb.countOf();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "countOfField", e);
			return 0;
		}
	}

	/**
	 * Rows matching every field of fields.
	 */
	public int countOfFields(Class<T> clazz, Map<String, Object> fields) {
		try {
			QueryBuilder<T, Object> qb = getDao(clazz).queryBuilder();
			// An empty map counts every row without opening a where; a null map throws a
			// NullPointerException, which the SQLException catch does not take.
			if (fields.isEmpty()) {
				return (int) qb.countOf();
			}
			Where<T, Object> where = qb.where();
			for (Map.Entry<String, Object> entry : fields.entrySet()) {
				addEquals(where, entry.getKey(), entry.getValue());
			}
			// As in queryForAllOrderby, several clauses must be joined with and(n).
			if (fields.size() > 1) {
				where.and(fields.size());
			}
			return (int) qb.countOf();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "countOfFields", e);
			return 0;
		}
	}

	/**
	 * Sets the columns of values on every row whose field equals value. Returns the rows changed.
	 */
	public int update(Class<T> clazz, Map<String, Object> values, String field, Object value) {
		try {
			UpdateBuilder<T, Object> ub = getDao(clazz).updateBuilder();
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				// Each new value is bound as an argument; the where added after the columns picks
				// the rows, and a null value matches with IS NULL.
				ub.updateColumnValue(entry.getKey(), new SelectArg(entry.getValue()));
			}
			addEquals(ub.where(), field, value);
			return ub.update();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "update", e);
			return 0;
		}
	}

	/**
	 * Deletes every row whose field equals value. Returns the rows deleted.
	 */
	public int removeAll(Class<T> clazz, String field, Object value) {
		try {
			DeleteBuilder<T, Object> db = getDao(clazz).deleteBuilder();
			// db here is the DeleteBuilder, not a database.
			addEquals(db.where(), field, value);
			return db.delete();
		} catch (SQLException e) {
			Log.e(LOG_TAG, "removeAll", e);
			return 0;
		}
	}

	private void addEquals(Where<T, Object> where, String field, Object value) throws SQLException {
		// In SQL, = NULL matches no row, so a null value becomes IS NULL; any other value is bound
		// through SelectArg instead of being written into the SQL text.
		if (value == null) {
			where.isNull(field);
		} else {
			where.eq(field, new SelectArg(value));
		}
	}
}
