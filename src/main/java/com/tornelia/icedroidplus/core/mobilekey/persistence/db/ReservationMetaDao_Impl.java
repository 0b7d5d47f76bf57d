/*
 * Reads and writes the one metadata row kept per reservation, holding stored card details and an
 * expedited check-in flag, in reservations_meta_info through the database passed in. Writes return
 * Completables and the lookup a Maybe, so no SQL runs until something subscribes, and each write
 * runs in its own transaction on that database. The insert adapter and the two delete statements
 * are built once in the constructor and reused across calls.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReservationMetaDao_Impl extends ReservationMetaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReservationMetaEntity> __insertionAdapterOfReservationMetaEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ReservationMetaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes insert an upsert keyed on reservationId: saving meta for a
    // reservation that already has a row replaces the whole row, so fields left null in the new
    // entity become NULL.
    this.__insertionAdapterOfReservationMetaEntity = new EntityInsertionAdapter<ReservationMetaEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `reservations_meta_info` (`reservationId`,`cc_token`,`cc_type`,`first_6_digits`,`last_4_digits`,`exp_month`,`exp_year`,`expedited_check_in`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationMetaEntity value) {
        // Placeholders count from 1 in the column order of the INSERT text; each absent value
        // binds NULL, so a missing card field is stored as NULL rather than an empty string.
        if (value.getReservationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getReservationId());
        }
        if (value.getCardToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCardToken());
        }
        if (value.getCardType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCardType());
        }
        if (value.getFirst6Digits() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFirst6Digits());
        }
        if (value.getLast4Digits() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLast4Digits());
        }
        // Expiration month and year are boxed Integers, so null stays NULL and is distinct from 0,
        // while a month of 7 binds as the long 7.
        if (value.getExpirationMonth() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getExpirationMonth());
        }
        if (value.getExpirationYear() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getExpirationYear());
        }
        final int _tmp;
        // The flag is stored as 1 or 0, so true binds 1; getReservationMetaInfo reverses this with
        // != 0, so any nonzero value, such as 2, reads back as true.
        _tmp = value.getExpeditedCheckInAttempted() ? 1 : 0;
        stmt.bindLong(8, _tmp);
      }
    };
    // The shared statement is compiled once and reused while free; the reservation id is bound at
    // placeholder 1 on each call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reservations_meta_info WHERE reservationId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reservations_meta_info";
        return _query;
      }
    };
  }

  @Override
  public Completable insert(final ReservationMetaEntity reservationMeta) {
    // fromCallable defers the insert until subscription, and each subscription runs it again
    // inside its own transaction.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfReservationMetaEntity.insert(reservationMeta);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final String reservationId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The statement is acquired and bound before the transaction, and the release in finally
        // returns it for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        if (reservationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, reservationId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Same acquire, execute and release order as delete, with nothing to bind; deleting from
        // an empty table succeeds and changes nothing.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    });
  }

  @Override
  public Maybe<ReservationMetaEntity> getReservationMetaInfo(final String reservationId) {
    final String _sql = "SELECT * FROM reservations_meta_info WHERE reservationId=?";
    // The query is taken from Room's pool and bound when this method is called, not at
    // subscription, so the reservation id is fixed for every later subscription.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (reservationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, reservationId);
    }
    return Maybe.fromCallable(new Callable<ReservationMetaEntity>() {
      @Override
      public ReservationMetaEntity call() throws Exception {
        // Columns are looked up by name and a missing one throws; reservationId is the primary
        // key, so at most one row matches and only the first is read.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfReservationId = CursorUtil.getColumnIndexOrThrow(_cursor, "reservationId");
          final int _cursorIndexOfCardToken = CursorUtil.getColumnIndexOrThrow(_cursor, "cc_token");
          final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cc_type");
          final int _cursorIndexOfFirst6Digits = CursorUtil.getColumnIndexOrThrow(_cursor, "first_6_digits");
          final int _cursorIndexOfLast4Digits = CursorUtil.getColumnIndexOrThrow(_cursor, "last_4_digits");
          final int _cursorIndexOfExpirationMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "exp_month");
          final int _cursorIndexOfExpirationYear = CursorUtil.getColumnIndexOrThrow(_cursor, "exp_year");
          final int _cursorIndexOfExpeditedCheckInAttempted = CursorUtil.getColumnIndexOrThrow(_cursor, "expedited_check_in");
          final ReservationMetaEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpReservationId;
            _tmpReservationId = _cursor.getString(_cursorIndexOfReservationId);
            final String _tmpCardToken;
            _tmpCardToken = _cursor.getString(_cursorIndexOfCardToken);
            final String _tmpCardType;
            _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
            final String _tmpFirst6Digits;
            _tmpFirst6Digits = _cursor.getString(_cursorIndexOfFirst6Digits);
            final String _tmpLast4Digits;
            _tmpLast4Digits = _cursor.getString(_cursorIndexOfLast4Digits);
            final Integer _tmpExpirationMonth;
            // isNull is checked first so that a stored NULL expiration comes back as null instead
            // of going through getInt.
            if (_cursor.isNull(_cursorIndexOfExpirationMonth)) {
              _tmpExpirationMonth = null;
            } else {
              _tmpExpirationMonth = _cursor.getInt(_cursorIndexOfExpirationMonth);
            }
            final Integer _tmpExpirationYear;
            if (_cursor.isNull(_cursorIndexOfExpirationYear)) {
              _tmpExpirationYear = null;
            } else {
              _tmpExpirationYear = _cursor.getInt(_cursorIndexOfExpirationYear);
            }
            final boolean _tmpExpeditedCheckInAttempted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfExpeditedCheckInAttempted);
            _tmpExpeditedCheckInAttempted = _tmp != 0;
            _result = new ReservationMetaEntity(_tmpReservationId,_tmpCardToken,_tmpCardType,_tmpFirst6Digits,_tmpLast4Digits,_tmpExpirationMonth,_tmpExpirationYear,_tmpExpeditedCheckInAttempted);
          } else {
            // With no matching row the callable returns null, and Maybe.fromCallable turns that
            // into completion with no value.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup throws.
          _cursor.close();
        }
      }

      // The pooled query goes back only when this callable is finalized, so it stays bound for
      // repeated subscriptions until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
