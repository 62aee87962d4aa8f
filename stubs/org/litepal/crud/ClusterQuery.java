// Stand-in for LitePal 1.x ClusterQuery: the where/order query built by DataSupport.where/order.
package org.litepal.crud;

import android.database.Cursor;

import java.util.List;

/**
 * Only where, order, find and sum exist here; LitePal's ClusterQuery also offers select, limit,
 * offset, count, average, max and min.
 */
public class ClusterQuery {
	private String[] conditions;
	private String order;

	public ClusterQuery where(String... conditions) {
		this.conditions = conditions;
		return this;
	}

	public ClusterQuery order(String column) {
		this.order = column;
		return this;
	}

	public <T> List<T> find(Class<T> modelClass) {
		return find(modelClass, false);
	}

	/** isEager also loads the entities that this row references. */
	public <T> List<T> find(Class<T> modelClass, boolean isEager) {
		return DataSupport.find(modelClass, conditions, order, isEager);
	}

	@SuppressWarnings("unchecked")
	public <T> T sum(Class<?> modelClass, String column, Class<T> columnType) {
		Cursor c = DataSupport.db().query(DataSupport.table(modelClass), new String[] {"SUM(" + column + ")"},
				DataSupport.clause(conditions), DataSupport.args(conditions), null, null, null);
		try {
			c.moveToFirst();
			return (T) DataSupport.read(c, 0, columnType);
		} finally {
			c.close();
		}
	}
}
