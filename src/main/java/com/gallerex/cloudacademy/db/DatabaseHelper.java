package com.gallerex.cloudacademy.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.gallerex.cloudacademy.R;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file in phone memory for your application
	private static final String DATABASE_NAME = "institute.db";

	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 1;

	// the DAO object we use to access the InstituteTable table
	private Dao<InstitutesVO, Integer> institutesDao = null;

	public DatabaseHelper(Context context) {
		// R.raw.ormlite_config supplies the table configuration so ORMLite need not read the
		// annotations at runtime; it has to match InstitutesVO's fields.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	/**
	 * This is called when the database is first created. Usually you should
	 * call createTable statements here to create each table for DB.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// create the database tables here ...
			TableUtils.createTable(connectionSource, InstitutesVO.class);
		} catch (SQLException e) {
			// A failure is only logged; onCreate returns normally and the table may then be
			// missing for later DAO calls.
			Log.e(DatabaseHelper.class.getName(),
					"Unable to create datbases", e);
		}
	}

	/**
	 * This is called when your application is upgraded and it has a higher
	 * version number. This allows you to adjust the various data to match the
	 * changes.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// drop the tables and call onCreate
			TableUtils.dropTable(connectionSource, InstitutesVO.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(),
					"Unable to upgrade database from version " + oldVersion
							+ " to new " + newVersion, e);
		}
	}

	/**
	 * Returns the institutesDao object, creating it on first use.
	 */
	public Dao<InstitutesVO, Integer> getInstitutesDao() throws SQLException {
		// Cached after the first lookup so later calls reuse one DAO.
		if (institutesDao == null) {
			institutesDao = getDao(InstitutesVO.class);
		}
		return institutesDao;
	}

	/**
	 * Deletes all the records from Database.
	 */
	public void clearTables() throws SQLException {
		try {
			DeleteBuilder<InstitutesVO, Integer> deleteBuilder = getInstitutesDao()
					.deleteBuilder();
			// srid is a generated id and never null, so this filter matches every row.
			deleteBuilder.where().isNotNull("srid");
			deleteBuilder.delete();
		} catch (SQLException e) {
			// Errors are printed, not rethrown, so the caller gets no signal that rows remain.
			e.printStackTrace();
		}
	}
}
