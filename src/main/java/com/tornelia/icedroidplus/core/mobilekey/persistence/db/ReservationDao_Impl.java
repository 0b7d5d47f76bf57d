/*
 * Persists reservation records in the SQLite table `reservations` through Room and maps each row
 * to a ReservationEntity and back, field by field. Writes (insert, bulk insert, update, single
 * delete, delete-all) are wrapped in RxJava Completables, so each one runs only when subscribed,
 * inside its own transaction on the shared RoomDatabase. Reads turn cursors into entities with the
 * same 28-column mapping in three places: a one-shot Single of all rows, a Flowable that re-emits
 * when the table changes, and a Maybe for one id. A single ReservationTypeConverters instance
 * converts Instant, state and credit-card values both on the way in and on the way out. replaceAll
 * is the only blocking method; it runs the superclass logic inside one transaction.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.allatro.mobilesdk.digitalkey.api.AllatroCreditCardRequirement;
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.threeten.bp.Instant;

/**
 * Silences the unchecked and deprecation warning categories for the whole class, so warnings from
 * the library types it uses do not show up at each use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReservationDao_Impl extends ReservationDao {
  // Database handle shared by all adapters, statements and queries below; every transaction and
  // cursor in this class is opened through it.
  private final RoomDatabase __db;

  // Binds an entity into the INSERT OR REPLACE statement; used by both insert and insertAll.
  private final EntityInsertionAdapter<ReservationEntity> __insertionAdapterOfReservationEntity;

  // One converter instance shared by both binders and all three readers, so a value written
  // through fromX is read back through the matching toX of the same object.
  private final ReservationTypeConverters __reservationTypeConverters = new ReservationTypeConverters();

  // Binds an entity into the UPDATE statement, including a trailing copy of the id for the WHERE
  // clause; used only by update.
  private final EntityDeletionOrUpdateAdapter<ReservationEntity> __updateAdapterOfReservationEntity;

  // Reusable compiled statement for deleting one row by id; callers must acquire it and release it
  // after use.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Reusable compiled statement that empties the whole table; acquired and released around each
  // deleteAll run.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the adapter and statement objects; no SQL runs until a method's work actually
  // executes.
  public ReservationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReservationEntity = new EntityInsertionAdapter<ReservationEntity>(__db) {
      @Override
      public String createQuery() {
        // Column order here defines the bind indexes 1 to 28 used in bind(); adding or moving a
        // column means renumbering every bind call after it. OR REPLACE makes SQLite delete any
        // existing row that clashes with the new one on a unique constraint and then insert it, so
        // re-inserting a known id overwrites that row rather than failing.
        return "INSERT OR REPLACE INTO `reservations` (`id`,`is_assa_abloy_lock`,`check_in_time`,`can_check_in`,`check_out_time`,`can_check_out`,`room_number`,`room_description`,`is_lock_present`,`state`,`guest_first_name`,`guest_last_name`,`guest_email`,`hotel_id`,`hotel_name`,`hotel_city`,`hotel_tos_url`,`hotel_phone`,`hotel_postal_code`,`hotel_province`,`hotel_address1`,`hotel_address2`,`hotel_country`,`hotel_check_in_time`,`hotel_expedited_check_in`,`credit_card_requirement`,`id_verification_is_needed`,`id_verified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationEntity value) {
        // A null id is still bound, as NULL, rather than skipped, because every one of the 28
        // placeholders has to receive a value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final int _tmp;
        // Booleans are stored as integers: true binds 1 and false binds 0, and the readers turn
        // any non-zero value back into true.
        _tmp = value.isAssaAbloyLock() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final Long _tmp_1;
        // The converter turns the Instant into a Long. A null result is bound as NULL, and the
        // readers check for that explicitly, so a missing time is never confused with zero.
        _tmp_1 = __reservationTypeConverters.fromInstant(value.getCheckInTime());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.getCanCheckIn() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final Long _tmp_3;
        _tmp_3 = __reservationTypeConverters.fromInstant(value.getCheckOutTime());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.getCanCheckOut() ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        // Plain string columns share one pattern: a null value becomes NULL and anything else is
        // bound unchanged.
        if (value.getRoomNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRoomNumber());
        }
        if (value.getRoomDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRoomDescription());
        }
        final int _tmp_5;
        _tmp_5 = value.isLockPresent() ? 1 : 0;
        stmt.bindLong(9, _tmp_5);
        final String _tmp_6;
        // The reservation state is stored as the string the converter returns. A null from the
        // converter becomes NULL, and the readers hand that back to toReservationState.
        _tmp_6 = __reservationTypeConverters.fromReservationState(value.getState());
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_6);
        }
        if (value.getGuestFirstName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGuestFirstName());
        }
        if (value.getGuestLastName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGuestLastName());
        }
        if (value.getGuestEmail() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getGuestEmail());
        }
        if (value.getHotelId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getHotelId());
        }
        if (value.getHotelName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHotelName());
        }
        if (value.getHotelCity() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getHotelCity());
        }
        if (value.getHotelTosUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getHotelTosUrl());
        }
        if (value.getHotelPhone() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getHotelPhone());
        }
        if (value.getHotelPostalCode() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getHotelPostalCode());
        }
        if (value.getHotelProvince() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getHotelProvince());
        }
        if (value.getHotelAddress1() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getHotelAddress1());
        }
        if (value.getHotelAddress2() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getHotelAddress2());
        }
        if (value.getHotelCountry() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getHotelCountry());
        }
        if (value.getHotelCheckInTime() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getHotelCheckInTime());
        }
        final int _tmp_7;
        // The expedited check-in flag is bound to column 25 as 1 or 0, like the other booleans.
        _tmp_7 = value.getHotelExpeditedCheckInAllowed() ? 1 : 0;
        stmt.bindLong(25, _tmp_7);
        final String _tmp_8;
        // The credit-card requirement is stored as a converter-produced string in column 26; a
        // null result becomes NULL.
        _tmp_8 = __reservationTypeConverters.fromCreditCardRequirement(value.getCreditCardRequirement());
        if (_tmp_8 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_8);
        }
        final int _tmp_9;
        _tmp_9 = value.getIdVerificationIsNeeded() ? 1 : 0;
        stmt.bindLong(27, _tmp_9);
        final int _tmp_10;
        // Index 28 is the last placeholder, so the count of VALUES placeholders must stay equal to
        // the number of listed columns.
        _tmp_10 = value.getIdVerified() ? 1 : 0;
        stmt.bindLong(28, _tmp_10);
      }
    };
    this.__updateAdapterOfReservationEntity = new EntityDeletionOrUpdateAdapter<ReservationEntity>(__db) {
      @Override
      public String createQuery() {
        // Has 29 placeholders: 28 for SET in the same order as the INSERT, then one for WHERE `id`
        // = ?. OR ABORT means a constraint violation throws and undoes this statement's changes.
        // If no row has the given id, the update changes zero rows and raises no error.
        return "UPDATE OR ABORT `reservations` SET `id` = ?,`is_assa_abloy_lock` = ?,`check_in_time` = ?,`can_check_in` = ?,`check_out_time` = ?,`can_check_out` = ?,`room_number` = ?,`room_description` = ?,`is_lock_present` = ?,`state` = ?,`guest_first_name` = ?,`guest_last_name` = ?,`guest_email` = ?,`hotel_id` = ?,`hotel_name` = ?,`hotel_city` = ?,`hotel_tos_url` = ?,`hotel_phone` = ?,`hotel_postal_code` = ?,`hotel_province` = ?,`hotel_address1` = ?,`hotel_address2` = ?,`hotel_country` = ?,`hotel_check_in_time` = ?,`hotel_expedited_check_in` = ?,`credit_card_requirement` = ?,`id_verification_is_needed` = ?,`id_verified` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservationEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        final int _tmp;
        _tmp = value.isAssaAbloyLock() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final Long _tmp_1;
        _tmp_1 = __reservationTypeConverters.fromInstant(value.getCheckInTime());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.getCanCheckIn() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final Long _tmp_3;
        _tmp_3 = __reservationTypeConverters.fromInstant(value.getCheckOutTime());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.getCanCheckOut() ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        if (value.getRoomNumber() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRoomNumber());
        }
        if (value.getRoomDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRoomDescription());
        }
        final int _tmp_5;
        _tmp_5 = value.isLockPresent() ? 1 : 0;
        stmt.bindLong(9, _tmp_5);
        final String _tmp_6;
        _tmp_6 = __reservationTypeConverters.fromReservationState(value.getState());
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_6);
        }
        if (value.getGuestFirstName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGuestFirstName());
        }
        if (value.getGuestLastName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGuestLastName());
        }
        if (value.getGuestEmail() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getGuestEmail());
        }
        if (value.getHotelId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getHotelId());
        }
        if (value.getHotelName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHotelName());
        }
        if (value.getHotelCity() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getHotelCity());
        }
        if (value.getHotelTosUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getHotelTosUrl());
        }
        if (value.getHotelPhone() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getHotelPhone());
        }
        if (value.getHotelPostalCode() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getHotelPostalCode());
        }
        if (value.getHotelProvince() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getHotelProvince());
        }
        if (value.getHotelAddress1() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getHotelAddress1());
        }
        if (value.getHotelAddress2() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getHotelAddress2());
        }
        if (value.getHotelCountry() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getHotelCountry());
        }
        if (value.getHotelCheckInTime() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getHotelCheckInTime());
        }
        final int _tmp_7;
        _tmp_7 = value.getHotelExpeditedCheckInAllowed() ? 1 : 0;
        stmt.bindLong(25, _tmp_7);
        final String _tmp_8;
        _tmp_8 = __reservationTypeConverters.fromCreditCardRequirement(value.getCreditCardRequirement());
        if (_tmp_8 == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, _tmp_8);
        }
        final int _tmp_9;
        _tmp_9 = value.getIdVerificationIsNeeded() ? 1 : 0;
        stmt.bindLong(27, _tmp_9);
        final int _tmp_10;
        _tmp_10 = value.getIdVerified() ? 1 : 0;
        stmt.bindLong(28, _tmp_10);
        // Binds the id again, this time as index 29 for the WHERE clause. A null id binds NULL,
        // and `id` = NULL matches no row, so nothing is updated.
        if (value.getId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getId());
        }
      }
    };
    // Binds the id at index 1. A null id binds NULL, and in SQL `id=NULL` is never true, so that
    // call deletes nothing.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reservations WHERE id=?";
        return _query;
      }
    };
    // Takes no parameters; running it removes every row in the table.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reservations";
        return _query;
      }
    };
  }

  @Override
  public Completable insert(final ReservationEntity reservation) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally. If it throws,
        // endTransaction in the finally block rolls back and the error goes to the subscriber.
        __db.beginTransaction();
        try {
          __insertionAdapterOfReservationEntity.insert(reservation);
          __db.setTransactionSuccessful();
          // The Callable has to return a value, so it returns null; Completable.fromCallable
          // ignores it and signals completion.
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable insertAll(final List<ReservationEntity> reservations) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Inserts the elements one at a time in list order, so if two elements share an id, the
          // later one replaces the earlier.
          __insertionAdapterOfReservationEntity.insert(reservations);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable update(final ReservationEntity reservation) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the UPDATE for this one entity. The changed-row count it returns is discarded, so
          // a missing id completes normally.
          __updateAdapterOfReservationEntity.handle(reservation);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void replaceAll(List<ReservationEntity> reservations) {
    __db.beginTransaction();
    try {
      // Whatever database work the superclass method does on this thread joins this transaction,
      // so it is committed together, or rolled back together if it throws.
      super.replaceAll(reservations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable delete(final String reservationId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Takes the shared compiled statement; it has to be released in every outcome, which the
        // finally block below does.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        if (reservationId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, reservationId);
        }
        // The transaction begins after binding, so only executeUpdateDelete runs inside it. A
        // missing id deletes zero rows and still completes.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction so the statement goes back for reuse even when the
          // delete throws.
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
        // The statement has no parameters, so it is acquired and executed without any binding.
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
  public Single<List<ReservationEntity>> getAll() {
    final String _sql = "SELECT * FROM reservations";
    // Takes a pooled query holder with zero bind arguments. It stays in use across calls and is
    // returned to the pool in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom.createSingle runs the Callable for each subscription and emits its return value.
    return RxRoom.createSingle(new Callable<List<ReservationEntity>>() {
      @Override
      public List<ReservationEntity> call() throws Exception {
        // The two trailing arguments mean the cursor is not copied in memory and no cancellation
        // signal is used.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per query, so the order that `SELECT *` returns
          // does not matter. A column missing from the table makes this throw instead of reading
          // the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAssaAbloyLock = CursorUtil.getColumnIndexOrThrow(_cursor, "is_assa_abloy_lock");
          final int _cursorIndexOfCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_in_time");
          final int _cursorIndexOfCanCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_in");
          final int _cursorIndexOfCheckOutTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_out_time");
          final int _cursorIndexOfCanCheckOut = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_out");
          final int _cursorIndexOfRoomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "room_number");
          final int _cursorIndexOfRoomDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "room_description");
          final int _cursorIndexOfIsLockPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_lock_present");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfGuestFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_first_name");
          final int _cursorIndexOfGuestLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_last_name");
          final int _cursorIndexOfGuestEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_email");
          final int _cursorIndexOfHotelId = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_id");
          final int _cursorIndexOfHotelName = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_name");
          final int _cursorIndexOfHotelCity = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_city");
          final int _cursorIndexOfHotelTosUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_tos_url");
          final int _cursorIndexOfHotelPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_phone");
          final int _cursorIndexOfHotelPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_postal_code");
          final int _cursorIndexOfHotelProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_province");
          final int _cursorIndexOfHotelAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address1");
          final int _cursorIndexOfHotelAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address2");
          final int _cursorIndexOfHotelCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_country");
          final int _cursorIndexOfHotelCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_check_in_time");
          final int _cursorIndexOfHotelExpeditedCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_expedited_check_in");
          final int _cursorIndexOfCreditCardRequirement = CursorUtil.getColumnIndexOrThrow(_cursor, "credit_card_requirement");
          final int _cursorIndexOfIdVerificationIsNeeded = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verification_is_needed");
          final int _cursorIndexOfIdVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verified");
          // The list is presized to the row count, so filling it does not need to grow it again.
          final List<ReservationEntity> _result = new ArrayList<ReservationEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so each row is visited once; with zero rows
          // the body never runs.
          while (_cursor.moveToNext()) {
            final ReservationEntity _item;
            final String _tmpId;
            // getString returns null for a NULL column, which is how a missing id or text value
            // gets back to the entity as null.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final boolean _tmpIsAssaAbloyLock;
            final int _tmp;
            // getInt returns 0 for NULL, so a flag column that is NULL reads back as false.
            _tmp = _cursor.getInt(_cursorIndexOfAssaAbloyLock);
            _tmpIsAssaAbloyLock = _tmp != 0;
            final Instant _tmpCheckInTime;
            final Long _tmp_1;
            // The time is checked for NULL before getLong, because getLong would return 0 and the
            // converter would turn that into a real Instant. A NULL stays a null Long here and
            // goes to toInstant as null.
            if (_cursor.isNull(_cursorIndexOfCheckInTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCheckInTime);
            }
            _tmpCheckInTime = __reservationTypeConverters.toInstant(_tmp_1);
            final boolean _tmpCanCheckIn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCanCheckIn);
            _tmpCanCheckIn = _tmp_2 != 0;
            final Instant _tmpCheckOutTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCheckOutTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCheckOutTime);
            }
            _tmpCheckOutTime = __reservationTypeConverters.toInstant(_tmp_3);
            final boolean _tmpCanCheckOut;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfCanCheckOut);
            _tmpCanCheckOut = _tmp_4 != 0;
            final String _tmpRoomNumber;
            _tmpRoomNumber = _cursor.getString(_cursorIndexOfRoomNumber);
            final String _tmpRoomDescription;
            _tmpRoomDescription = _cursor.getString(_cursorIndexOfRoomDescription);
            final boolean _tmpIsLockPresent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsLockPresent);
            _tmpIsLockPresent = _tmp_5 != 0;
            final AllatroReservationState _tmpState;
            final String _tmp_6;
            // The stored state string, or null for NULL, goes back through the same converter
            // instance that produced it on write.
            _tmp_6 = _cursor.getString(_cursorIndexOfState);
            _tmpState = __reservationTypeConverters.toReservationState(_tmp_6);
            final String _tmpGuestFirstName;
            _tmpGuestFirstName = _cursor.getString(_cursorIndexOfGuestFirstName);
            final String _tmpGuestLastName;
            _tmpGuestLastName = _cursor.getString(_cursorIndexOfGuestLastName);
            final String _tmpGuestEmail;
            _tmpGuestEmail = _cursor.getString(_cursorIndexOfGuestEmail);
            final String _tmpHotelId;
            _tmpHotelId = _cursor.getString(_cursorIndexOfHotelId);
            final String _tmpHotelName;
            _tmpHotelName = _cursor.getString(_cursorIndexOfHotelName);
            final String _tmpHotelCity;
            _tmpHotelCity = _cursor.getString(_cursorIndexOfHotelCity);
            final String _tmpHotelTosUrl;
            _tmpHotelTosUrl = _cursor.getString(_cursorIndexOfHotelTosUrl);
            final String _tmpHotelPhone;
            _tmpHotelPhone = _cursor.getString(_cursorIndexOfHotelPhone);
            final String _tmpHotelPostalCode;
            _tmpHotelPostalCode = _cursor.getString(_cursorIndexOfHotelPostalCode);
            final String _tmpHotelProvince;
            _tmpHotelProvince = _cursor.getString(_cursorIndexOfHotelProvince);
            final String _tmpHotelAddress1;
            _tmpHotelAddress1 = _cursor.getString(_cursorIndexOfHotelAddress1);
            final String _tmpHotelAddress2;
            _tmpHotelAddress2 = _cursor.getString(_cursorIndexOfHotelAddress2);
            final String _tmpHotelCountry;
            _tmpHotelCountry = _cursor.getString(_cursorIndexOfHotelCountry);
            final String _tmpHotelCheckInTime;
            _tmpHotelCheckInTime = _cursor.getString(_cursorIndexOfHotelCheckInTime);
            final boolean _tmpHotelExpeditedCheckInAllowed;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHotelExpeditedCheckIn);
            _tmpHotelExpeditedCheckInAllowed = _tmp_7 != 0;
            final AllatroCreditCardRequirement _tmpCreditCardRequirement;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfCreditCardRequirement);
            // The stored requirement string is turned back into a AllatroCreditCardRequirement
            // through the converter here.
            _tmpCreditCardRequirement = __reservationTypeConverters.toCreditCardRequirement(_tmp_8);
            final boolean _tmpIdVerificationIsNeeded;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIdVerificationIsNeeded);
            _tmpIdVerificationIsNeeded = _tmp_9 != 0;
            final boolean _tmpIdVerified;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIdVerified);
            _tmpIdVerified = _tmp_10 != 0;
            // Constructor arguments follow the table's column order; changing the entity's
            // constructor means this call, and its copies in observeAll and getById, have to
            // change with it.
            _item = new ReservationEntity(_tmpId,_tmpIsAssaAbloyLock,_tmpCheckInTime,_tmpCanCheckIn,_tmpCheckOutTime,_tmpCanCheckOut,_tmpRoomNumber,_tmpRoomDescription,_tmpIsLockPresent,_tmpState,_tmpGuestFirstName,_tmpGuestLastName,_tmpGuestEmail,_tmpHotelId,_tmpHotelName,_tmpHotelCity,_tmpHotelTosUrl,_tmpHotelPhone,_tmpHotelPostalCode,_tmpHotelProvince,_tmpHotelAddress1,_tmpHotelAddress2,_tmpHotelCountry,_tmpHotelCheckInTime,_tmpHotelExpeditedCheckInAllowed,_tmpCreditCardRequirement,_tmpIdVerificationIsNeeded,_tmpIdVerified);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when a lookup or conversion throws partway through, so no
          // cursor is left open.
          _cursor.close();
        }
      }

      // The statement is released in finalize and not after one call, because the Callable can run
      // again for later subscriptions; it goes back to the pool only once this Callable can no
      // longer be reached.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<ReservationEntity>> observeAll() {
    final String _sql = "SELECT * FROM reservations";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument means the query does not run inside a transaction, and the table array
    // tells Room which table's changes trigger a re-query. Each re-query runs the same Callable
    // and the same bound statement.
    return RxRoom.createFlowable(__db, false, new String[]{"reservations"}, new Callable<List<ReservationEntity>>() {
      @Override
      public List<ReservationEntity> call() throws Exception {
        // A fresh cursor is opened on each emission and closed in the finally block, so no cursor
        // outlives a single query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAssaAbloyLock = CursorUtil.getColumnIndexOrThrow(_cursor, "is_assa_abloy_lock");
          final int _cursorIndexOfCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_in_time");
          final int _cursorIndexOfCanCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_in");
          final int _cursorIndexOfCheckOutTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_out_time");
          final int _cursorIndexOfCanCheckOut = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_out");
          final int _cursorIndexOfRoomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "room_number");
          final int _cursorIndexOfRoomDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "room_description");
          final int _cursorIndexOfIsLockPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_lock_present");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfGuestFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_first_name");
          final int _cursorIndexOfGuestLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_last_name");
          final int _cursorIndexOfGuestEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_email");
          final int _cursorIndexOfHotelId = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_id");
          final int _cursorIndexOfHotelName = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_name");
          final int _cursorIndexOfHotelCity = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_city");
          final int _cursorIndexOfHotelTosUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_tos_url");
          final int _cursorIndexOfHotelPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_phone");
          final int _cursorIndexOfHotelPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_postal_code");
          final int _cursorIndexOfHotelProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_province");
          final int _cursorIndexOfHotelAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address1");
          final int _cursorIndexOfHotelAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address2");
          final int _cursorIndexOfHotelCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_country");
          final int _cursorIndexOfHotelCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_check_in_time");
          final int _cursorIndexOfHotelExpeditedCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_expedited_check_in");
          final int _cursorIndexOfCreditCardRequirement = CursorUtil.getColumnIndexOrThrow(_cursor, "credit_card_requirement");
          final int _cursorIndexOfIdVerificationIsNeeded = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verification_is_needed");
          final int _cursorIndexOfIdVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verified");
          // Each emission builds a new list, so an older emitted list is never changed afterwards.
          final List<ReservationEntity> _result = new ArrayList<ReservationEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReservationEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final boolean _tmpIsAssaAbloyLock;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAssaAbloyLock);
            _tmpIsAssaAbloyLock = _tmp != 0;
            final Instant _tmpCheckInTime;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCheckInTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCheckInTime);
            }
            _tmpCheckInTime = __reservationTypeConverters.toInstant(_tmp_1);
            final boolean _tmpCanCheckIn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCanCheckIn);
            _tmpCanCheckIn = _tmp_2 != 0;
            final Instant _tmpCheckOutTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCheckOutTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCheckOutTime);
            }
            _tmpCheckOutTime = __reservationTypeConverters.toInstant(_tmp_3);
            final boolean _tmpCanCheckOut;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfCanCheckOut);
            _tmpCanCheckOut = _tmp_4 != 0;
            final String _tmpRoomNumber;
            _tmpRoomNumber = _cursor.getString(_cursorIndexOfRoomNumber);
            final String _tmpRoomDescription;
            _tmpRoomDescription = _cursor.getString(_cursorIndexOfRoomDescription);
            final boolean _tmpIsLockPresent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsLockPresent);
            _tmpIsLockPresent = _tmp_5 != 0;
            final AllatroReservationState _tmpState;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfState);
            _tmpState = __reservationTypeConverters.toReservationState(_tmp_6);
            final String _tmpGuestFirstName;
            _tmpGuestFirstName = _cursor.getString(_cursorIndexOfGuestFirstName);
            final String _tmpGuestLastName;
            _tmpGuestLastName = _cursor.getString(_cursorIndexOfGuestLastName);
            final String _tmpGuestEmail;
            _tmpGuestEmail = _cursor.getString(_cursorIndexOfGuestEmail);
            final String _tmpHotelId;
            _tmpHotelId = _cursor.getString(_cursorIndexOfHotelId);
            final String _tmpHotelName;
            _tmpHotelName = _cursor.getString(_cursorIndexOfHotelName);
            final String _tmpHotelCity;
            _tmpHotelCity = _cursor.getString(_cursorIndexOfHotelCity);
            final String _tmpHotelTosUrl;
            _tmpHotelTosUrl = _cursor.getString(_cursorIndexOfHotelTosUrl);
            final String _tmpHotelPhone;
            _tmpHotelPhone = _cursor.getString(_cursorIndexOfHotelPhone);
            final String _tmpHotelPostalCode;
            _tmpHotelPostalCode = _cursor.getString(_cursorIndexOfHotelPostalCode);
            final String _tmpHotelProvince;
            _tmpHotelProvince = _cursor.getString(_cursorIndexOfHotelProvince);
            final String _tmpHotelAddress1;
            _tmpHotelAddress1 = _cursor.getString(_cursorIndexOfHotelAddress1);
            final String _tmpHotelAddress2;
            _tmpHotelAddress2 = _cursor.getString(_cursorIndexOfHotelAddress2);
            final String _tmpHotelCountry;
            _tmpHotelCountry = _cursor.getString(_cursorIndexOfHotelCountry);
            final String _tmpHotelCheckInTime;
            _tmpHotelCheckInTime = _cursor.getString(_cursorIndexOfHotelCheckInTime);
            final boolean _tmpHotelExpeditedCheckInAllowed;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHotelExpeditedCheckIn);
            _tmpHotelExpeditedCheckInAllowed = _tmp_7 != 0;
            final AllatroCreditCardRequirement _tmpCreditCardRequirement;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfCreditCardRequirement);
            _tmpCreditCardRequirement = __reservationTypeConverters.toCreditCardRequirement(_tmp_8);
            final boolean _tmpIdVerificationIsNeeded;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIdVerificationIsNeeded);
            _tmpIdVerificationIsNeeded = _tmp_9 != 0;
            final boolean _tmpIdVerified;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIdVerified);
            _tmpIdVerified = _tmp_10 != 0;
            // Same column-to-constructor mapping as in getAll; both have to be kept in step with
            // the entity.
            _item = new ReservationEntity(_tmpId,_tmpIsAssaAbloyLock,_tmpCheckInTime,_tmpCanCheckIn,_tmpCheckOutTime,_tmpCanCheckOut,_tmpRoomNumber,_tmpRoomDescription,_tmpIsLockPresent,_tmpState,_tmpGuestFirstName,_tmpGuestLastName,_tmpGuestEmail,_tmpHotelId,_tmpHotelName,_tmpHotelCity,_tmpHotelTosUrl,_tmpHotelPhone,_tmpHotelPostalCode,_tmpHotelProvince,_tmpHotelAddress1,_tmpHotelAddress2,_tmpHotelCountry,_tmpHotelCheckInTime,_tmpHotelExpeditedCheckInAllowed,_tmpCreditCardRequirement,_tmpIdVerificationIsNeeded,_tmpIdVerified);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Release is left to finalize for the same reason as in getAll: the Callable keeps
      // re-querying while the Flowable is active.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<ReservationEntity> getById(final String reservationId) {
    final String _sql = "SELECT * FROM reservations WHERE id=?";
    // Takes a pooled query holder with room for one bind argument, matching the single `?` in the
    // SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound here, when the method is called, not when the Maybe is subscribed. A null id
    // binds NULL, which matches no row, so the Maybe completes empty.
    if (reservationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, reservationId);
    }
    // Maybe.fromCallable treats a null return as "no value" and completes without emitting, which
    // is how a missing id comes out.
    return Maybe.fromCallable(new Callable<ReservationEntity>() {
      @Override
      public ReservationEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAssaAbloyLock = CursorUtil.getColumnIndexOrThrow(_cursor, "is_assa_abloy_lock");
          final int _cursorIndexOfCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_in_time");
          final int _cursorIndexOfCanCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_in");
          final int _cursorIndexOfCheckOutTime = CursorUtil.getColumnIndexOrThrow(_cursor, "check_out_time");
          final int _cursorIndexOfCanCheckOut = CursorUtil.getColumnIndexOrThrow(_cursor, "can_check_out");
          final int _cursorIndexOfRoomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "room_number");
          final int _cursorIndexOfRoomDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "room_description");
          final int _cursorIndexOfIsLockPresent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_lock_present");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfGuestFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_first_name");
          final int _cursorIndexOfGuestLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_last_name");
          final int _cursorIndexOfGuestEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "guest_email");
          final int _cursorIndexOfHotelId = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_id");
          final int _cursorIndexOfHotelName = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_name");
          final int _cursorIndexOfHotelCity = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_city");
          final int _cursorIndexOfHotelTosUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_tos_url");
          final int _cursorIndexOfHotelPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_phone");
          final int _cursorIndexOfHotelPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_postal_code");
          final int _cursorIndexOfHotelProvince = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_province");
          final int _cursorIndexOfHotelAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address1");
          final int _cursorIndexOfHotelAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_address2");
          final int _cursorIndexOfHotelCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_country");
          final int _cursorIndexOfHotelCheckInTime = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_check_in_time");
          final int _cursorIndexOfHotelExpeditedCheckIn = CursorUtil.getColumnIndexOrThrow(_cursor, "hotel_expedited_check_in");
          final int _cursorIndexOfCreditCardRequirement = CursorUtil.getColumnIndexOrThrow(_cursor, "credit_card_requirement");
          final int _cursorIndexOfIdVerificationIsNeeded = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verification_is_needed");
          final int _cursorIndexOfIdVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "id_verified");
          final ReservationEntity _result;
          // Only the first row is mapped. If more than one row matched, the rest would be ignored,
          // and with no rows the else branch runs.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final boolean _tmpIsAssaAbloyLock;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAssaAbloyLock);
            _tmpIsAssaAbloyLock = _tmp != 0;
            final Instant _tmpCheckInTime;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCheckInTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfCheckInTime);
            }
            _tmpCheckInTime = __reservationTypeConverters.toInstant(_tmp_1);
            final boolean _tmpCanCheckIn;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfCanCheckIn);
            _tmpCanCheckIn = _tmp_2 != 0;
            final Instant _tmpCheckOutTime;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfCheckOutTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfCheckOutTime);
            }
            _tmpCheckOutTime = __reservationTypeConverters.toInstant(_tmp_3);
            final boolean _tmpCanCheckOut;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfCanCheckOut);
            _tmpCanCheckOut = _tmp_4 != 0;
            final String _tmpRoomNumber;
            _tmpRoomNumber = _cursor.getString(_cursorIndexOfRoomNumber);
            final String _tmpRoomDescription;
            _tmpRoomDescription = _cursor.getString(_cursorIndexOfRoomDescription);
            final boolean _tmpIsLockPresent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsLockPresent);
            _tmpIsLockPresent = _tmp_5 != 0;
            final AllatroReservationState _tmpState;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfState);
            _tmpState = __reservationTypeConverters.toReservationState(_tmp_6);
            final String _tmpGuestFirstName;
            _tmpGuestFirstName = _cursor.getString(_cursorIndexOfGuestFirstName);
            final String _tmpGuestLastName;
            _tmpGuestLastName = _cursor.getString(_cursorIndexOfGuestLastName);
            final String _tmpGuestEmail;
            _tmpGuestEmail = _cursor.getString(_cursorIndexOfGuestEmail);
            final String _tmpHotelId;
            _tmpHotelId = _cursor.getString(_cursorIndexOfHotelId);
            final String _tmpHotelName;
            _tmpHotelName = _cursor.getString(_cursorIndexOfHotelName);
            final String _tmpHotelCity;
            _tmpHotelCity = _cursor.getString(_cursorIndexOfHotelCity);
            final String _tmpHotelTosUrl;
            _tmpHotelTosUrl = _cursor.getString(_cursorIndexOfHotelTosUrl);
            final String _tmpHotelPhone;
            _tmpHotelPhone = _cursor.getString(_cursorIndexOfHotelPhone);
            final String _tmpHotelPostalCode;
            _tmpHotelPostalCode = _cursor.getString(_cursorIndexOfHotelPostalCode);
            final String _tmpHotelProvince;
            _tmpHotelProvince = _cursor.getString(_cursorIndexOfHotelProvince);
            final String _tmpHotelAddress1;
            _tmpHotelAddress1 = _cursor.getString(_cursorIndexOfHotelAddress1);
            final String _tmpHotelAddress2;
            _tmpHotelAddress2 = _cursor.getString(_cursorIndexOfHotelAddress2);
            final String _tmpHotelCountry;
            _tmpHotelCountry = _cursor.getString(_cursorIndexOfHotelCountry);
            final String _tmpHotelCheckInTime;
            _tmpHotelCheckInTime = _cursor.getString(_cursorIndexOfHotelCheckInTime);
            final boolean _tmpHotelExpeditedCheckInAllowed;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfHotelExpeditedCheckIn);
            _tmpHotelExpeditedCheckInAllowed = _tmp_7 != 0;
            final AllatroCreditCardRequirement _tmpCreditCardRequirement;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfCreditCardRequirement);
            _tmpCreditCardRequirement = __reservationTypeConverters.toCreditCardRequirement(_tmp_8);
            final boolean _tmpIdVerificationIsNeeded;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfIdVerificationIsNeeded);
            _tmpIdVerificationIsNeeded = _tmp_9 != 0;
            final boolean _tmpIdVerified;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfIdVerified);
            _tmpIdVerified = _tmp_10 != 0;
            _result = new ReservationEntity(_tmpId,_tmpIsAssaAbloyLock,_tmpCheckInTime,_tmpCanCheckIn,_tmpCheckOutTime,_tmpCanCheckOut,_tmpRoomNumber,_tmpRoomDescription,_tmpIsLockPresent,_tmpState,_tmpGuestFirstName,_tmpGuestLastName,_tmpGuestEmail,_tmpHotelId,_tmpHotelName,_tmpHotelCity,_tmpHotelTosUrl,_tmpHotelPhone,_tmpHotelPostalCode,_tmpHotelProvince,_tmpHotelAddress1,_tmpHotelAddress2,_tmpHotelCountry,_tmpHotelCheckInTime,_tmpHotelExpeditedCheckInAllowed,_tmpCreditCardRequirement,_tmpIdVerificationIsNeeded,_tmpIdVerified);
          } else {
            // A null result makes the Maybe complete empty instead of failing, so callers should
            // handle the empty case instead of an error.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in the other readers, the query holder goes back to the pool only when the Callable is
      // no longer reachable, because each subscription to this Maybe runs the same bound
      // statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
