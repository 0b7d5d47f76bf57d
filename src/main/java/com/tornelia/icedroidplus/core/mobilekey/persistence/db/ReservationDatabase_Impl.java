/*
 * Builds and opens the SQLite database behind the reservation store, with three tables for
 * reservations, their card and check-in metadata, and notification records, and hands out one
 * lazily created DAO per table. createOpenHelper wires a RoomOpenHelper delegate that creates,
 * drops, validates and opens the schema, and the helper factory from the configuration turns that
 * callback into the open helper. createInvalidationTracker lists the same three tables so
 * observers learn of writes to them, and clearAllTables empties them in one transaction. Each DAO
 * receives this database instance and shares its connection and transactions.
 */
package com.tornelia.icedroidplus.core.mobilekey.persistence.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReservationDatabase_Impl extends ReservationDatabase {
  // Each DAO field starts null and is filled at most once by its getter; volatile lets the
  // unlocked first read in the getter see an instance that another thread published under the
  // lock.
  private volatile ReservationDao _reservationDao;

  private volatile ReservationMetaDao _reservationMetaDao;

  private volatile ReservationNotificationDao _reservationNotificationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with 13, which the open helper treats as the schema version to compare
    // with the stored one when choosing between create, migrate and open; the first string after
    // the delegate is the same value that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must agree exactly with the TableInfo entries built
        // in onValidateSchema, or validation fails on the next open; booleans are kept as INTEGER
        // columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reservations` (`id` TEXT NOT NULL, `is_assa_abloy_lock` INTEGER NOT NULL, `check_in_time` INTEGER NOT NULL, `can_check_in` INTEGER NOT NULL, `check_out_time` INTEGER NOT NULL, `can_check_out` INTEGER NOT NULL, `room_number` TEXT NOT NULL, `room_description` TEXT, `is_lock_present` INTEGER NOT NULL, `state` TEXT NOT NULL, `guest_first_name` TEXT NOT NULL, `guest_last_name` TEXT NOT NULL, `guest_email` TEXT, `hotel_id` TEXT NOT NULL, `hotel_name` TEXT NOT NULL, `hotel_city` TEXT NOT NULL, `hotel_tos_url` TEXT, `hotel_phone` TEXT, `hotel_postal_code` TEXT, `hotel_province` TEXT, `hotel_address1` TEXT, `hotel_address2` TEXT, `hotel_country` TEXT, `hotel_check_in_time` TEXT, `hotel_expedited_check_in` INTEGER NOT NULL, `credit_card_requirement` TEXT NOT NULL, `id_verification_is_needed` INTEGER NOT NULL, `id_verified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reservations_meta_info` (`reservationId` TEXT NOT NULL, `cc_token` TEXT, `cc_type` TEXT, `first_6_digits` TEXT, `last_4_digits` TEXT, `exp_month` INTEGER, `exp_year` INTEGER, `expedited_check_in` INTEGER NOT NULL, PRIMARY KEY(`reservationId`))");
        // Unlike the two text-keyed tables, notification rows get an autoincrementing integer key,
        // so an insert with a null id lets SQLite assign the next value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reservations_notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `affiliateId` TEXT NOT NULL, `reservationId` TEXT NOT NULL, `keyId` TEXT, `notificationId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under this fixed key, so running creation again
        // overwrites the stored value instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b2d30fd561dc902ef5e923e95e6ca9ea')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table stays, and the INSERT OR
        // REPLACE in createAllTables rewrites its row whenever that runs.
        _db.execSQL("DROP TABLE IF EXISTS `reservations`");
        _db.execSQL("DROP TABLE IF EXISTS `reservations_meta_info`");
        _db.execSQL("DROP TABLE IF EXISTS `reservations_notification`");
        // Registered callbacks hear of the destructive step only after the drops; a null list
        // means none were configured and the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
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
        // Storing the connection first means any callback below already finds it set on this
        // instance, and the tracker is initialised on the same connection before callbacks are
        // notified.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before migration steps and removes the triggers Room uses to keep FTS tables in
        // sync, so migrations can alter tables without those triggers firing.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected schema of each table is rebuilt here and compared with what TableInfo.read
        // finds on disk; 28 is the reservations column count. Column arguments are name, affinity,
        // not-null flag, primary key position (1 for the key, 0 otherwise), default and origin.
        final HashMap<String, TableInfo.Column> _columnsReservations = new HashMap<String, TableInfo.Column>(28);
        _columnsReservations.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("is_assa_abloy_lock", new TableInfo.Column("is_assa_abloy_lock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("check_in_time", new TableInfo.Column("check_in_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("can_check_in", new TableInfo.Column("can_check_in", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("check_out_time", new TableInfo.Column("check_out_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("can_check_out", new TableInfo.Column("can_check_out", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("room_number", new TableInfo.Column("room_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("room_description", new TableInfo.Column("room_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("is_lock_present", new TableInfo.Column("is_lock_present", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("guest_first_name", new TableInfo.Column("guest_first_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("guest_last_name", new TableInfo.Column("guest_last_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("guest_email", new TableInfo.Column("guest_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_id", new TableInfo.Column("hotel_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_name", new TableInfo.Column("hotel_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_city", new TableInfo.Column("hotel_city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_tos_url", new TableInfo.Column("hotel_tos_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_phone", new TableInfo.Column("hotel_phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_postal_code", new TableInfo.Column("hotel_postal_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_province", new TableInfo.Column("hotel_province", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_address1", new TableInfo.Column("hotel_address1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_address2", new TableInfo.Column("hotel_address2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_country", new TableInfo.Column("hotel_country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_check_in_time", new TableInfo.Column("hotel_check_in_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("hotel_expedited_check_in", new TableInfo.Column("hotel_expedited_check_in", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("credit_card_requirement", new TableInfo.Column("credit_card_requirement", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("id_verification_is_needed", new TableInfo.Column("id_verification_is_needed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservations.put("id_verified", new TableInfo.Column("id_verified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReservations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReservations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReservations = new TableInfo("reservations", _columnsReservations, _foreignKeysReservations, _indicesReservations);
        final TableInfo _existingReservations = TableInfo.read(_db, "reservations");
        // The first mismatching table ends validation with a message holding both the expected and
        // the found description, and later tables are not checked.
        if (!_infoReservations.equals(_existingReservations)) {
          return new RoomOpenHelper.ValidationResult(false, "reservations(com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationEntity).\n"
                  + " Expected:\n" + _infoReservations + "\n"
                  + " Found:\n" + _existingReservations);
        }
        final HashMap<String, TableInfo.Column> _columnsReservationsMetaInfo = new HashMap<String, TableInfo.Column>(8);
        _columnsReservationsMetaInfo.put("reservationId", new TableInfo.Column("reservationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationsMetaInfo.put("cc_token", new TableInfo.Column("cc_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationsMetaInfo.put("cc_type", new TableInfo.Column("cc_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationsMetaInfo.put("first_6_digits", new TableInfo.Column("first_6_digits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationsMetaInfo.put("last_4_digits", new TableInfo.Column("last_4_digits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationsMetaInfo.put("exp_month", new TableInfo.Column("exp_month", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationsMetaInfo.put("exp_year", new TableInfo.Column("exp_year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationsMetaInfo.put("expedited_check_in", new TableInfo.Column("expedited_check_in", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReservationsMetaInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReservationsMetaInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReservationsMetaInfo = new TableInfo("reservations_meta_info", _columnsReservationsMetaInfo, _foreignKeysReservationsMetaInfo, _indicesReservationsMetaInfo);
        final TableInfo _existingReservationsMetaInfo = TableInfo.read(_db, "reservations_meta_info");
        if (!_infoReservationsMetaInfo.equals(_existingReservationsMetaInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "reservations_meta_info(com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationMetaEntity).\n"
                  + " Expected:\n" + _infoReservationsMetaInfo + "\n"
                  + " Found:\n" + _existingReservationsMetaInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsReservationsNotification = new HashMap<String, TableInfo.Column>(5);
        // Primary key position 1 with notNull false mirrors the CREATE statement, where the
        // autoincrement id has no NOT NULL; setting true here would make every existing database
        // fail validation.
        _columnsReservationsNotification.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationsNotification.put("affiliateId", new TableInfo.Column("affiliateId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationsNotification.put("reservationId", new TableInfo.Column("reservationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationsNotification.put("keyId", new TableInfo.Column("keyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReservationsNotification.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReservationsNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReservationsNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReservationsNotification = new TableInfo("reservations_notification", _columnsReservationsNotification, _foreignKeysReservationsNotification, _indicesReservationsNotification);
        final TableInfo _existingReservationsNotification = TableInfo.read(_db, "reservations_notification");
        if (!_infoReservationsNotification.equals(_existingReservationsNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "reservations_notification(com.tornelia.icedroidplus.core.mobilekey.persistence.db.ReservationNotificationEntity).\n"
                  + " Expected:\n" + _infoReservationsNotification + "\n"
                  + " Found:\n" + _existingReservationsNotification);
        }
        // Reaching this point means all three tables matched, so the open can go ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b2d30fd561dc902ef5e923e95e6ca9ea", "65d13207aacd2d50bf0c6c61ed9395f1");
    // The helper takes the configured database name and the callback above, so creation, migration
    // and validation happen when it opens the database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The empty maps mean no FTS shadow tables and no views; only the three named tables are
    // observed, and room_master_table is not one of them.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reservations","reservations_meta_info","reservations_notification");
  }

  @Override
  public void clearAllTables() {
    // Calls from the main thread are rejected before any delete starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together or not at all: setTransactionSuccessful is reached only
      // if every DELETE succeeded, and endTransaction in finally rolls back otherwise.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `reservations`");
      _db.execSQL("DELETE FROM `reservations_meta_info`");
      _db.execSQL("DELETE FROM `reservations_notification`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps run in finally, so they happen even after a failed delete; a full WAL
      // checkpoint moves logged pages into the main file and the cursor is closed at once, and
      // since SQLite refuses VACUUM inside a transaction it runs only when no outer transaction is
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the fast path returns the cached DAO without locking, and the re-check
  // inside the block makes concurrent first callers create only one ReservationDao_Impl.
  @Override
  public ReservationDao reservationDao() {
    if (_reservationDao != null) {
      return _reservationDao;
    } else {
      synchronized(this) {
        if(_reservationDao == null) {
          _reservationDao = new ReservationDao_Impl(this);
        }
        return _reservationDao;
      }
    }
  }

  // Same lazy single-instance pattern as reservationDao.
  @Override
  public ReservationMetaDao reservationMetaDao() {
    if (_reservationMetaDao != null) {
      return _reservationMetaDao;
    } else {
      synchronized(this) {
        if(_reservationMetaDao == null) {
          _reservationMetaDao = new ReservationMetaDao_Impl(this);
        }
        return _reservationMetaDao;
      }
    }
  }

  // All three getters lock on this database object, so creating one DAO briefly blocks first calls
  // to the others.
  @Override
  public ReservationNotificationDao reservationNotificationsDao() {
    if (_reservationNotificationDao != null) {
      return _reservationNotificationDao;
    } else {
      synchronized(this) {
        if(_reservationNotificationDao == null) {
          _reservationNotificationDao = new ReservationNotificationDao_Impl(this);
        }
        return _reservationNotificationDao;
      }
    }
  }
}
