/*
 * Wraps one SQLite database opened through SQLiteOpenHelper and keeps a single-row user table in
 * it. connectDB opens the database after checking the context and storage permission. It then
 * creates the built-in user table and lets the optional Callback add its own tables. Every getter
 * and updateIDUser calls connectDB first, and all methods share the open handle in mDB until
 * closeDB releases it. The user table holds at most one row, which updateIDUser writes and the
 * four getters read.
 */
package ru.ixbeza.lib.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.Permissions.Permissions;

/* Использование:
* Дополнительные таблицы создаются через интерфейс Callback  */

public class DBSQLite extends SQLiteOpenHelper {
  private Context mContext;
  private Callback mCallback;

  private Callback getCallback() { return mCallback; }
  private Context getContext() { return mContext; }

  /**
   * Public and shared by every method; it stays null until connectDB opens the database, and
   * tableExists, dropTable and isConnected treat null as not connected.
   */
  public SQLiteDatabase mDB;
  public SQLiteDatabase getDB() { return mDB; }
  private static String TABLE_USER = "user";

  /**
   * Supplied by the caller to create its own tables; its result becomes the result of connectDB,
   * and a null callback counts as success.
   */
  public interface Callback {
    boolean createTables();
  }

  public DBSQLite(Context _Context, String _Name, int _Version, Callback _Callback) {
    super(_Context, _Name, null, _Version);
    mContext = _Context;
    mCallback = _Callback;
  }

  /**
   * Left empty because tables are created in connectDB after opening, not when the helper creates
   * the file.
   */
  @Override
  public void onCreate(SQLiteDatabase _DB) { }

  @Override
  public void onUpgrade(SQLiteDatabase _DB, int _OldVersion, int _NewVersion) {
    upgrateDB();
  }

  /**
   * Returns true at once when mDB is already open, so table creation runs only on the connect that
   * opens the database. Otherwise it opens a writable database, and SQLiteOpenHelper returns its
   * cached open instance on the second call. It then runs upgrateDB, creates the user table and
   * then the Callback tables, and any failure gives false. Without a context or storage permission
   * it returns false and opens nothing.
   */
  public boolean connectDB() {
    if (getContext() == null) return false;
    if (!Permissions.Storage.isGranted(getContext())) return false;

    if (mDB == null) mDB = getWritableDatabase();
    else if (mDB.isOpen()) return true;

    if (mDB == null) return false;

    try { if ((mDB = getWritableDatabase()) == null) return false; }
    catch (Exception _e) { return false; }

    if (!upgrateDB()) return false;

    if (createLibTables()) return getCallback() == null || getCallback().createTables();
    else return false;
  }

  /**
   * Creates the user table only when tableExists reports it absent, so repeated connects leave
   * existing data alone; an SQL error gives false.
   */
  private boolean createLibTables() {
    // Таблица данных пользователя
    if (!tableExists(TABLE_USER)) {
      try {
        getDB().execSQL("CREATE TABLE " + TABLE_USER + "("
                + "id" + " INTEGER PRIMARY KEY,"
                + "id_user" + " INTEGER ,"
                + "id_user_pay" + " INTEGER ,"
                + "controlline" + " TEXT ,"
                + "controlline_pay" + " TEXT"
                + ");");
      }
      catch (Exception _e) { return false; }
    }

    return true;
  }

  /**
   * Tries one connect when closed and reports whether the database is open afterwards, ignoring
   * connectDB's result, so a table-creation failure still counts as connected.
   */
  public boolean checkConnect() {
    if (!isConnected()) {
      connectDB();

      if (!isConnected()) return false;
      else return true;
    }
    else return true;
  }

  /**
   * Only checks that a context is set; a false result stops connectDB before any tables are
   * created.
   */
  public boolean upgrateDB() {
    if (getContext() == null) return false;

    return true;
  }

  /**
   * isConnected reads the same mDB, so the helper's close runs only if mDB is still open after the
   * first close; exceptions are ignored.
   */
  public void closeDB() {
    try {
      if (mDB != null && mDB.isOpen()) mDB.close();

      if (isConnected()) this.close();
    }
    catch (Exception _e) { }
  }

  /**
   * Counts matching entries in sqlite_master and returns true only for a count of exactly one;
   * with no database it returns false.
   */
  public boolean tableExists(String mTableName) {
    if (getDB() == null) return false;

    Cursor mCursor = getDB().rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", mTableName});
    if (!mCursor.moveToFirst()) {
      mCursor.close();
      return false;
    }
    int count = mCursor.getInt(0);
    mCursor.close();

    return count == 1;
  }

  /**
   * Does nothing without a database, and IF EXISTS makes a missing table no error.
   */
  public void dropTable(String mTableName) {
    if (getDB() == null) return;

    getDB().execSQL("DROP TABLE IF EXISTS " + mTableName);
  }

  public boolean isConnected() {
    if (getDB() == null) return false;
    else return getDB().isOpen();
  }

  /**
   * Reads id_user from the first row and returns 0 both when the database cannot be opened and
   * when the table has no row.
   */
  public int getIDUser() {
    if (!connectDB()) return 0;
    Cursor mCursor = mDB.query(TABLE_USER, new String[] { "id_user" }, null, null, null, null, null);
    if (!mCursor.moveToFirst()) {
      mCursor.close();
      return 0;
    }
    int result = mCursor.getInt(mCursor.getColumnIndex("id_user"));
    mCursor.close();
    return result;
  }

  public int getIDUserPay() {
    if (!connectDB()) return 0;
    Cursor mCursor = mDB.query(TABLE_USER, new String[] { "id_user_pay" }, null, null, null, null, null);
    if (!mCursor.moveToFirst()) {
      mCursor.close();
      return 0;
    }
    int result = mCursor.getInt(mCursor.getColumnIndex("id_user_pay"));
    mCursor.close();
    return result;
  }

  /**
   * Returns null when the database cannot be opened but "-1" when the table has no row, so callers
   * can tell the two cases apart.
   */
  public String getControlLine() {
    if (!connectDB()) return null;
    Cursor mCursor = mDB.query(TABLE_USER, new String[] { "controlline" }, null, null, null, null, null);
    if (!mCursor.moveToFirst()) {
      mCursor.close();
      return "-1";
    }
    String result = mCursor.getString(mCursor.getColumnIndex("controlline"));
    mCursor.close();
    return result;
  }

  public String getControlLinePay() {
    if (!connectDB()) return null;
    Cursor mCursor = mDB.query(TABLE_USER, new String[] { "controlline_pay" }, null, null, null, null, null);
    if (!mCursor.moveToFirst()) {
      mCursor.close();
      return "-1";
    }
    String result = mCursor.getString(mCursor.getColumnIndex("controlline_pay"));
    mCursor.close();
    return result;
  }

  /**
   * Deleting every row before inserting the fixed id 1 keeps the table at one row. Each control
   * line is the id times 212 as text, passed to Lib.encryptString; an id of 5 gives "1060". The
   * int product wraps for ids above 10129639.
   */
  public void updateIDUser(int _IDUser, int _IDUserPay) {
    if (!connectDB()) return;

    ContentValues mValues = new ContentValues();
    mDB.delete(TABLE_USER, null, null);
    String mControlLine = Lib.encryptString(Integer.toString(_IDUser * 212));
    String mControlLinePay = Lib.encryptString(Integer.toString(_IDUserPay * 212));
    mValues.put("id", Integer.valueOf(1));
    mValues.put("id_user", Integer.valueOf(_IDUser));
    mValues.put("id_user_pay", Integer.valueOf(_IDUserPay));
    mValues.put("controlline", mControlLine);
    mValues.put("controlline_pay", mControlLinePay);
    mDB.insert(TABLE_USER, null, mValues);
  }
}
