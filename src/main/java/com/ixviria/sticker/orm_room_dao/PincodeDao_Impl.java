/*
 * Implements PincodeDao on a RoomDatabase using statement adapters built once in the constructor.
 * Each write method wraps its adapter or shared statement in its own transaction, which commits
 * only if no exception escapes. Each read method acquires a RoomSQLiteQuery, runs it on the
 * database, and closes the cursor and releases the query in a finally block. The entity readers
 * look up columns by name and copy every column of a row into a new PincodeEntity.
 */
package com.ixviria.sticker.orm_room_dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixviria.sticker.orm_room_entity.PincodeEntity;

import java.util.ArrayList;
import java.util.List;

public final class PincodeDao_Impl implements PincodeDao {
  /**
   * The database that every statement runs against; it also owns the transactions that each write
   * opens.
   */
  private final RoomDatabase __db;

  /**
   * Adapter that binds all five columns of an entity to the INSERT statement; it is reused for
   * both single and list inserts.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPincodeEntity;

  /**
   * Deletes by primary key only; the other fields of the passed entity are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPincodeEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPincodeEntity;

  /**
   * Reusable DELETE with no arguments, acquired and released around each deleteAllData call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllData;

  public PincodeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPincodeEntity = new EntityInsertionAdapter<PincodeEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
        // For example, a new entity with id 0 gets a fresh id, while one carrying id 7 is inserted
        // as 7 and aborts if row 7 already exists.
        return "INSERT OR ABORT INTO `pincodes_orm`(`id`,`destination`,`gateway`,`pincode`,`ptype`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PincodeEntity value) {
        stmt.bindLong(1, value.getId());
        // Nullable text fields are bound with bindNull when absent, because bindString rejects
        // null. The same pattern repeats for each TEXT column.
        if (value.getDestination() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDestination());
        }
        if (value.getGateway() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGateway());
        }
        if (value.getPincode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPincode());
        }
        if (value.getPtype() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPtype());
        }
      }
    };
    this.__deletionAdapterOfPincodeEntity = new EntityDeletionOrUpdateAdapter<PincodeEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `pincodes_orm` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PincodeEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPincodeEntity = new EntityDeletionOrUpdateAdapter<PincodeEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is set to its own value, so the row keeps its key. An entity whose id matches no
        // row updates nothing and raises no error.
        return "UPDATE OR ABORT `pincodes_orm` SET `id` = ?,`destination` = ?,`gateway` = ?,`pincode` = ?,`ptype` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PincodeEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getDestination() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDestination());
        }
        if (value.getGateway() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGateway());
        }
        if (value.getPincode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPincode());
        }
        if (value.getPtype() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPtype());
        }
        // The sixth placeholder is the WHERE id, bound to the same id as the first.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "delete from pincodes_orm";
        return _query;
      }
    };
  }

  @Override
  public void save(PincodeEntity pincodeEntity) {
    // The insert runs inside a transaction. If it throws, setTransactionSuccessful is skipped and
    // endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPincodeEntity.insert(pincodeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveAll(List<PincodeEntity> pincodeEntity) {
    __db.beginTransaction();
    try {
      // All list elements are inserted in one transaction, so an ABORT on any element also rolls
      // back the ones inserted before it. For example, with ids 0, 0, 5 where row 5 already
      // exists, none of the three rows remain.
      __insertionAdapterOfPincodeEntity.insert(pincodeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(PincodeEntity pincodeEntity) {
    __db.beginTransaction();
    try {
      // Removes the row whose id matches; deleting an entity that was never stored changes
      // nothing.
      __deletionAdapterOfPincodeEntity.handle(pincodeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<PincodeEntity> pincodeEntity) {
    __db.beginTransaction();
    try {
      // Deletes each listed entity by id in one transaction; ids that match no row are skipped
      // silently.
      __deletionAdapterOfPincodeEntity.handleMultiple(pincodeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(PincodeEntity pincodeEntity) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPincodeEntity.handle(pincodeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<PincodeEntity> pincodeEntity) {
    __db.beginTransaction();
    try {
      // Applies the updates element by element in one transaction; a failing element undoes the
      // earlier updates of this call.
      __updateAdapterOfPincodeEntity.handleMultiple(pincodeEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllData() {
    // The statement is acquired before the transaction and released in finally, even on failure,
    // so the shared statement is free for reuse afterwards.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllData.release(_stmt);
    }
  }

  @Override
  public List<PincodeEntity> getAll() {
    final String _sql = "select * from pincodes_orm";
    // Zero bind arguments. The query object is pooled and handed back by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("destination");
      final int _cursorIndexOfGateway = _cursor.getColumnIndexOrThrow("gateway");
      final int _cursorIndexOfPincode = _cursor.getColumnIndexOrThrow("pincode");
      final int _cursorIndexOfPtype = _cursor.getColumnIndexOrThrow("ptype");
      // The capacity taken from getCount sizes the list to the row count up front.
      final List<PincodeEntity> _result = new ArrayList<PincodeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PincodeEntity _item;
        _item = new PincodeEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDestination;
        // TEXT columns come back as null when the cell is NULL, matching the nullable fields
        // written by the insert adapter.
        _tmpDestination = _cursor.getString(_cursorIndexOfDestination);
        _item.setDestination(_tmpDestination);
        final String _tmpGateway;
        _tmpGateway = _cursor.getString(_cursorIndexOfGateway);
        _item.setGateway(_tmpGateway);
        final String _tmpPincode;
        _tmpPincode = _cursor.getString(_cursorIndexOfPincode);
        _item.setPincode(_tmpPincode);
        final String _tmpPtype;
        _tmpPtype = _cursor.getString(_cursorIndexOfPtype);
        _item.setPtype(_tmpPtype);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PincodeEntity> getAllByPincode(String pincode) {
    final String _sql = "select * from pincodes_orm where pincode=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pincode is bound as NULL. Because pincode = NULL is never true in SQL, the result is
    // then an empty list.
    if (pincode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pincode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("destination");
      final int _cursorIndexOfGateway = _cursor.getColumnIndexOrThrow("gateway");
      final int _cursorIndexOfPincode = _cursor.getColumnIndexOrThrow("pincode");
      final int _cursorIndexOfPtype = _cursor.getColumnIndexOrThrow("ptype");
      final List<PincodeEntity> _result = new ArrayList<PincodeEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PincodeEntity _item;
        _item = new PincodeEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpDestination;
        _tmpDestination = _cursor.getString(_cursorIndexOfDestination);
        _item.setDestination(_tmpDestination);
        final String _tmpGateway;
        _tmpGateway = _cursor.getString(_cursorIndexOfGateway);
        _item.setGateway(_tmpGateway);
        final String _tmpPincode;
        _tmpPincode = _cursor.getString(_cursorIndexOfPincode);
        _item.setPincode(_tmpPincode);
        final String _tmpPtype;
        _tmpPtype = _cursor.getString(_cursorIndexOfPtype);
        _item.setPtype(_tmpPtype);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PincodeEntity getPincodeEntity(String pincode) {
    final String _sql = "select * from pincodes_orm where pincode=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (pincode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pincode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDestination = _cursor.getColumnIndexOrThrow("destination");
      final int _cursorIndexOfGateway = _cursor.getColumnIndexOrThrow("gateway");
      final int _cursorIndexOfPincode = _cursor.getColumnIndexOrThrow("pincode");
      final int _cursorIndexOfPtype = _cursor.getColumnIndexOrThrow("ptype");
      final PincodeEntity _result;
      // Only the first row is read. If several rows share the pincode, the rest are ignored, and
      // which one comes first is up to SQLite.
      if(_cursor.moveToFirst()) {
        _result = new PincodeEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpDestination;
        _tmpDestination = _cursor.getString(_cursorIndexOfDestination);
        _result.setDestination(_tmpDestination);
        final String _tmpGateway;
        _tmpGateway = _cursor.getString(_cursorIndexOfGateway);
        _result.setGateway(_tmpGateway);
        final String _tmpPincode;
        _tmpPincode = _cursor.getString(_cursorIndexOfPincode);
        _result.setPincode(_tmpPincode);
        final String _tmpPtype;
        _tmpPtype = _cursor.getString(_cursorIndexOfPtype);
        _result.setPtype(_tmpPtype);
      } else {
        // When no row matches, the method returns null rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getOnlyPincodes() {
    final String _sql = "select pincode from pincodes_orm";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is used without a name lookup because the query selects only the pincode column.
        // NULL pincodes appear as null entries.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
