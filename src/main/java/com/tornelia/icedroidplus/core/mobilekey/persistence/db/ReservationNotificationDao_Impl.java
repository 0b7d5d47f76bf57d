/*
 * Room data-access implementation for the reservations_notification table: it inserts or replaces
 * one notification row, deletes the rows of one reservation or every row, and reads the highest
 * notificationId. Each write is wrapped in a Completable and the read in a Single, so no SQL runs
 * until something subscribes, and it then runs on the subscriber's thread. The insertion adapter
 * and the two shared delete statements are built once in the constructor against the same database
 * and are reused by every call.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.concurrent.Callable;

public final class ReservationNotificationDao_Impl extends ReservationNotificationDao {
  private final RoomDatabase __db;

  /**
   * Binds an entity's five fields to the INSERT OR REPLACE statement, so a row that conflicts with
   * an existing one replaces it instead of failing.
   */
  private final EntityInsertionAdapter<ReservationNotificationEntity> __insertionAdapterOfReservationNotificationEntity;

  /**
   * Reusable compiled statement; each acquire must be paired with a release so the next caller can
   * reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ReservationNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReservationNotificationEntity = new EntityInsertionAdapter<ReservationNotificationEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `reservations_notification` (`id`,`affiliateId`,`reservationId`,`keyId`,`notificationId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationNotificationEntity value) {
        // Each nullable column binds SQL NULL when its getter returns null; notificationId at
        // index 5 is bound directly with no null check.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getAffiliateId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAffiliateId());
        }
        if (value.getReservationId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getReservationId());
        }
        if (value.getKeyId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getKeyId());
        }
        stmt.bindLong(5, value.getNotificationId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reservations_notification WHERE reservationId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reservations_notification";
        return _query;
      }
    };
  }

  @Override
  public Completable insert(final ReservationNotificationEntity reservationMeta) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The row is committed only if setTransactionSuccessful is reached; if insert throws,
        // endTransaction rolls it back and the error reaches the subscriber.
        __db.beginTransaction();
        try {
          __insertionAdapterOfReservationNotificationEntity.insert(reservationMeta);
          __db.setTransactionSuccessful();
        } finally {
          __db.endTransaction();
        }
        return null;
      }
    });
  }

  @Override
  public Completable delete(final String reservationId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The argument is bound before the transaction starts; a null reservationId binds NULL,
        // and since reservationId=NULL is never true in SQL, that call deletes nothing.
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
        } finally {
          __db.endTransaction();
          // Releasing in finally returns the shared statement even when the delete throws,
          // otherwise later deletes could not reuse it.
          __preparedStmtOfDelete.release(_stmt);
        }
        return null;
      }
    });
  }

  @Override
  public Completable deleteAll() {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Deletes every row in one transaction; an empty table simply deletes nothing and still
        // completes.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
        return null;
      }
    });
  }

  @Override
  public Single<Integer> getMaxNotificationId() {
    // MAX over an empty table gives NULL, so IFNULL substitutes -2147483648 and the Single emits
    // that value instead of failing.
    final String _sql = "SELECT IFNULL(MAX(notificationId), -2147483648) FROM reservations_notification";
    // The query is acquired here but released only by the callable's finalize below, when that
    // callable is garbage collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // A missing row or a NULL column leaves _result null, which becomes an
          // EmptyResultSetException so the Single errors rather than emitting null.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed even when the exception above is thrown.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
