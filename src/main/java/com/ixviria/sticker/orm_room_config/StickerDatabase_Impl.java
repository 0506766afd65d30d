/*
 * Backs StickerDatabase with the pincodes_orm table. It builds the SQLite open helper, creates or
 * checks the schema, tracks table changes and hands out one shared PincodeDao. createOpenHelper
 * wraps a RoomOpenHelper delegate whose hooks create, drop and validate the table and run any
 * registered callbacks. The factory in the configuration then builds the helper from that callback
 * and the configured name. The DAO is created lazily and runs all its queries through this
 * database object.
 */
package com.ixviria.sticker.orm_room_config;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ixviria.sticker.orm_room_dao.PincodeDao;
import com.ixviria.sticker.orm_room_dao.PincodeDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class StickerDatabase_Impl extends StickerDatabase {
  /**
   * Cached DAO. It is volatile so that the unlocked first read in getPincodeDao sees an instance
   * fully published by another thread.
   */
  private volatile PincodeDao _pincodeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 and the two strings passed after the delegate let RoomOpenHelper
    // compare the schema identity stored in the file with the one expected here when the database
    // opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pincodes_orm` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `destination` TEXT, `gateway` TEXT, `pincode` TEXT, `ptype` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity string in one fixed row, replacing any earlier value, so that later
        // opens can compare it with the expected one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9913f539075a877eb5cda7e029b4cb26\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `pincodes_orm`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle and the invalidation tracker are set up before the user callbacks
        // run, so a callback that queries or observes tables finds them ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape: five columns. id is INTEGER, not null and at primary-key position 1. The
        // four TEXT columns are nullable, with position 0 meaning not part of the key. There are
        // no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsPincodesOrm = new HashMap<String, TableInfo.Column>(5);
        _columnsPincodesOrm.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPincodesOrm.put("destination", new TableInfo.Column("destination", "TEXT", false, 0));
        _columnsPincodesOrm.put("gateway", new TableInfo.Column("gateway", "TEXT", false, 0));
        _columnsPincodesOrm.put("pincode", new TableInfo.Column("pincode", "TEXT", false, 0));
        _columnsPincodesOrm.put("ptype", new TableInfo.Column("ptype", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPincodesOrm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPincodesOrm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPincodesOrm = new TableInfo("pincodes_orm", _columnsPincodesOrm, _foreignKeysPincodesOrm, _indicesPincodesOrm);
        final TableInfo _existingPincodesOrm = TableInfo.read(_db, "pincodes_orm");
        // Any difference from the table read from the file aborts the open with both descriptions
        // in the message. Examples are a missing ptype column or a NOT NULL on destination.
        if (! _infoPincodesOrm.equals(_existingPincodesOrm)) {
          throw new IllegalStateException("Migration didn't properly handle pincodes_orm(com.ixviria.sticker.orm_room_entity.PincodeEntity).\n"
                  + " Expected:\n" + _infoPincodesOrm + "\n"
                  + " Found:\n" + _existingPincodesOrm);
        }
      }
    }, "9913f539075a877eb5cda7e029b4cb26", "d87eea030a30444816b872ba813d8790");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "pincodes_orm");
  }

  @Override
  public void clearAllTables() {
    // This is blocking work, so a call from the main thread fails at once.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pincodes_orm`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and VACUUM shrink the file. VACUUM is
      // skipped while an outer transaction is still open, because SQLite refuses VACUUM inside a
      // transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PincodeDao getPincodeDao() {
    // Double-checked locking. The unlocked read serves the common case, and the locked recheck
    // makes two racing threads end up with the same instance.
    if (_pincodeDao != null) {
      return _pincodeDao;
    } else {
      synchronized(this) {
        if(_pincodeDao == null) {
          _pincodeDao = new PincodeDao_Impl(this);
        }
        return _pincodeDao;
      }
    }
  }
}
