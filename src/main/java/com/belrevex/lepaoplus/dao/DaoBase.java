/*
 * Holds the SQLiteDatabase handle that DAO subclasses read and write through the package-visible
 * field db.
 */
package com.belrevex.lepaoplus.dao;

import android.database.sqlite.SQLiteDatabase;

public class DaoBase {

	SQLiteDatabase db;

	public DaoBase(SQLiteDatabase db) {
		this.db = db;
	}

}
