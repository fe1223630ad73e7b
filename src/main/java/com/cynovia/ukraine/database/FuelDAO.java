/*
 * ORMLite data access for FuelItem rows keyed by Integer, created by DatabaseHelper. getAll reads
 * every row through a prepared query, and the list write saves each item inside one batch task.
 */
package com.cynovia.ukraine.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.cynovia.ukraine.objects.FuelItem;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class FuelDAO extends BaseDaoImpl<FuelItem, Integer> {
	
	public static final String ID = "id";

	protected FuelDAO(ConnectionSource connectionSource,
			Class<FuelItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * получить все fuel
	 * 
	 * @throws SQLException
	 */
	public List<FuelItem> getAll() throws SQLException {
		QueryBuilder<FuelItem, Integer> queryBuilder = queryBuilder();
		// No where clause, so every FuelItem row comes back; an empty table gives an empty list.
		PreparedQuery<FuelItem> preparedQuery = queryBuilder.prepare();
		return query(preparedQuery);
	}
	
	/**
	 * создать или обновить записи топлива
	 * 
	 * @throws SQLException
	 */
	public void createOrUpdate(final List<FuelItem> items) throws SQLException {
		 callBatchTasks(new Callable<Void>() {
	            public Void call() throws Exception {
	                for (FuelItem item : items) {
	                    // Resolves to the inherited per-item createOrUpdate because the argument
	                    // is a FuelItem, so this does not recurse into the list method.
	                    createOrUpdate(item);
	                    }
	                return null;
	            }
	    });
	}
}
