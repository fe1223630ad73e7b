/*
 * SQLite helper that owns the database file, creates the AzsItem and FuelItem tables, and hands
 * out one cached DAO of each kind built on its connection source. An upgrade drops both tables and
 * recreates them through onCreate. Closing clears the cached DAOs, so the next getter call builds
 * fresh ones.
 */
package com.cynovia.ukraine.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.cynovia.ukraine.objects.AzsItem;
import com.cynovia.ukraine.objects.FuelItem;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getSimpleName();
	/**
	 * Raising DATABASE_VERSION makes onUpgrade drop the AzsItem and FuelItem tables, losing all of
	 * their stored rows.
	 */
	public static final String DATABASE_NAME = "periodtracker.database";
	private static final int DATABASE_VERSION = 1;
	
	private AzsDAO azsDAO = null;
	private FuelDAO fuelDAO = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, AzsItem.class);
			TableUtils.createTable(connectionSource, FuelItem.class);
		} catch (SQLException e) {
			Log.e(TAG, "error creating DB " + DATABASE_NAME);
			// Rethrown unchecked because onCreate cannot throw SQLException; the helper then fails
			// to open instead of running without tables.
			throw new RuntimeException(e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVer, int newVer) {
		try {
			// The true flag tells ORMLite to ignore errors from dropping, so a missing table does
			// not stop the recreate in onCreate.
			TableUtils.dropTable(connectionSource, AzsItem.class, true);
			TableUtils.dropTable(connectionSource, FuelItem.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver "
					+ oldVer);
			throw new RuntimeException(e);
		}
	}
	
	public AzsDAO getAzsDAO() throws SQLException {
        // Created lazily on the first call and reused afterwards, so all callers share this one
        // instance until close.
        if (azsDAO == null) {
        	azsDAO = new AzsDAO(getConnectionSource(), AzsItem.class);
        }
        return azsDAO;
    }
	
	public FuelDAO getFuelDAO() throws SQLException {
        if (fuelDAO == null) {
        	fuelDAO = new FuelDAO(getConnectionSource(), FuelItem.class);
        }
        return fuelDAO;
    }
	
	@Override
	public void close() {
	    super.close();
	    
	    // Cleared so that a getter called after close builds a DAO on the current connection
	    // source instead of returning one tied to the closed helper.
	    azsDAO = null;
	    fuelDAO = null;
	}
}
