/*
 * ORMLite data access for AzsItem rows keyed by Integer, built by DatabaseHelper on its connection
 * source. Reads run a prepared query from the inherited query builder, and the list write saves
 * each item inside one batch task.
 */
package com.cynovia.ukraine.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.cynovia.ukraine.objects.AzsItem;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class AzsDAO extends BaseDaoImpl<AzsItem, Integer> {
	
	public static final String ID = "id";

	protected AzsDAO(ConnectionSource connectionSource,
			Class<AzsItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * получить все избранные азс
	 * 
	 * @throws SQLException
	 */
	public List<AzsItem> getFavouritesAzs() throws SQLException {
		// No where clause is added, so this returns every stored AzsItem row, or an empty list
		// when the table is empty.
		QueryBuilder<AzsItem, Integer> queryBuilder = queryBuilder();
		PreparedQuery<AzsItem> preparedQuery = queryBuilder.prepare();
		return query(preparedQuery);
	}
	
	/**
	 * создать или обновить записи азс
	 * 
	 * @throws SQLException
	 */
	public void createOrUpdate(final List<AzsItem> items) throws SQLException {
		 callBatchTasks(new Callable<Void>() {
	            public Void call() throws Exception {
	                for (AzsItem item : items) {
	                    // The argument is a single AzsItem, so this calls the inherited per-entity
	                    // createOrUpdate rather than recursing into this list method; an empty
	                    // list writes nothing.
	                    createOrUpdate(item);
	                    }
	                return null;
	            }
	    });
	}
	
	/**
	 * проверка является ли азс избранной
	 */
	public boolean isFavourite(long dataId) throws SQLException {
		QueryBuilder<AzsItem, Integer> queryBuilder = queryBuilder();
		// Matches on the "id" column; for example dataId 7 gives true only if a row with id 7
		// exists.
		queryBuilder.where().eq(ID, dataId);
		PreparedQuery<AzsItem> preparedQuery = queryBuilder.prepare();
		List<AzsItem> azsItems = query(preparedQuery);
		
		if (azsItems.size() > 0) return true;
		return false;
	}
}
