/*
 * Stores games, targets and ad-view records in a local SQLite database through a DBSQLite helper,
 * and converts each row to and from Game, Target and LookAd objects. Each data operation first
 * calls connect(). It then runs one query, insert, update or delete on the helper's database
 * object. Insert, update and delete calls report failure as null or false instead of throwing.
 * Boolean flags are stored as INTEGER 1 or 0 by one private converter and read back through the
 * other. The class is also the helper's callback and supplies the schema through createTables().
 */
package ru.ixbeza.work2022.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import ru.ixbeza.lib.SQLite.DBSQLite;
import ru.ixbeza.work2022.Ad.LookAd;
import ru.ixbeza.work2022.Games.Game;
import ru.ixbeza.work2022.Games.Target;

/**
 * The one helper made in the constructor is shared by all methods; no data operation closes it,
 * only close() does.
 */
public class DBWork implements DBSQLite.Callback {

    /*=========================================================================================
     * - private CONSTANTS
     *=========================================================================================*/

    private static String               TABLE_GAMES = "games",				TABLE_LOOKAD = "lookad",			TABLE_TARGETS = "targets";

    /*=========================================================================================
     * - private OBJECTS
     *=========================================================================================*/

    private DBSQLite mDBSQLite;


    /*=========================================================================================
     * - constructor
     *=========================================================================================*/

    public DBWork(Context _Context) {
        // The helper receives the database name, schema version 1 and this object as its callback,
        // which makes createTables() below the schema used for this database.
        mDBSQLite = new DBSQLite(_Context, "ru.ixbeza.work2022", 1, this);
    }

    /*=========================================================================================
     * - getter/setters
     *=========================================================================================*/

    private DBSQLite getDB() {
        return mDBSQLite;
    }

    /*=========================================================================================
     * - publics
     *=========================================================================================*/

    public boolean connect() {
        // The null check guards the helper reference; otherwise the result is exactly what
        // connectDB() reports, and every data method stops with null or false when it is false.
        if (getDB() == null) { return false; }
        if (!getDB().connectDB()) { return false; }
        return true;
    }

    public void close() {
        // Does nothing when the helper is missing; otherwise it hands closing to the helper.
        if (getDB() == null) { return; }
        getDB().closeDB();
    }

    @Override
    public boolean createTables() {
        // Only the targets table is checked: if it exists, none of the three CREATE statements
        // run, and if it is missing, all three are tried in order, targets, then games, then
        // lookad.
        if (!mDBSQLite.tableExists(TABLE_TARGETS)) {
            try {
                mDBSQLite.getDB().execSQL("CREATE TABLE " + TABLE_TARGETS
                        + "(id TEXT PRIMARY KEY,idgame TEXT ,idtype INTEGER ,status INTEGER ,create_utc_seconds INTEGER ,score INTEGER);");
                mDBSQLite.getDB().execSQL( "CREATE TABLE " + TABLE_GAMES
                        + "(id TEXT PRIMARY KEY,time INTEGER ,exported INTEGER ,exported_targets INTEGER ,status INTEGER ,score INTEGER);");
                mDBSQLite.getDB().execSQL("CREATE TABLE " + TABLE_LOOKAD
                        + "(id TEXT PRIMARY KEY ,idtarget TEXT ,idsource TEXT ,controlid TEXT ,exported INTEGER " +
                        ",create_utc_seconds INTEGER);");
            } catch (Exception e) {
                // If any CREATE throws, tables made before it stay and false is returned; because
                // the check above looks only at targets, a later call skips creation whenever
                // targets was already made.
                return false;
            }
        }
        return true;
    }

    public Game selectGame(String _ID) {

        if (_ID == null) { return null; }

        if (!connect()) { return null; }

        // The column list is given as one comma-joined string, which goes as it is into the SELECT
        // clause, so every name in it must match the CREATE statement.
        Cursor      cursor = getDB().getDB().query(
                TABLE_GAMES,
                new String[] {"id,time ,exported ,exported_targets ,status ,score "},
                "id = ?",
                new String[] { _ID },
                null ,null ,null);
        // A null cursor and a missing row both give null, so callers cannot tell an absent game
        // from a failed query.
        if (cursor == null) { return null; }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        Game        NGame = new Game();

        // The ID comes from the argument, not the row, which matches because the query filtered on
        // that id.
        NGame.setID(_ID);
        NGame.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        NGame.setScore(cursor.getInt(cursor.getColumnIndex("score")));
        NGame.setTime(cursor.getInt(cursor.getColumnIndex("time")));
        // A stored 1 reads back as true and 0 as false; any other integer, e.g. 2, becomes null
        // through getBoolean_FromON_OFF.
        NGame.setExported(getBoolean_FromON_OFF(cursor.getInt(cursor.getColumnIndex("exported"))));
        NGame.setExportedTargets(getBoolean_FromON_OFF(cursor.getInt(cursor.getColumnIndex("exported_targets"))));

        cursor.close();
        return NGame;
    }

    /**
     * Returns the same Game object on success, and null when the argument is null, the connection
     * fails or the insert throws.
     */
    public Game insertGame(Game _Game) {
        if (_Game == null) { return null; }
        if (!connect()) { return null; }

        ContentValues values = new ContentValues();
        values.put("id", _Game.getID());
        values.put("status", _Game.getStatus());
        values.put("time", _Game.getTime());
        values.put("score", _Game.getScore());
        values.put("exported", getON_OFF_FromBoolean(_Game.isExported()));
        values.put("exported_targets", getON_OFF_FromBoolean(_Game.isExportedTargets()));
        //
        // Обрабатываем исключения

        try {
            // insertOrThrow raises on constraint violations, for example a second game with an id
            // already present, since id is the PRIMARY KEY; the catch turns that into null.
            getDB().getDB().insertOrThrow(TABLE_GAMES, null, values);
        } catch (Exception e) {
            return null;
        }

        return _Game;
    }

    public boolean updateGame(Game _Game) {
        if (_Game == null) { return false; }
        if (!connect()) { return false; }

        // The id column is left out of the values and used only in the WHERE clause, so the row's
        // key never changes while every other column is overwritten from the object.
        ContentValues values = new ContentValues();
        values.put("status", _Game.getStatus());
        values.put("time", _Game.getTime());
        values.put("score", _Game.getScore());
        values.put("exported", getON_OFF_FromBoolean(_Game.isExported()));
        values.put("exported_targets", getON_OFF_FromBoolean(_Game.isExportedTargets()));
        //
        // Обрабатываем исключения

        try {
           getDB().getDB().update(TABLE_GAMES, values,"id = ?", new String[] { _Game.getID() });
        } catch (Exception e) {
            return false;
        }

        // The row count returned by update() is not checked, so true is also returned when no row
        // has that id.
        return true;
    }

    public boolean updateGameStatus(Game _Game) {
        if (_Game == null) { return false; }
        if (_Game.getID() == null) { return false; }
        if (!connect()) { return false; }

        ContentValues values = new ContentValues();
        // Only status is written, leaving time, score and both export flags as they were; the
        // null-ID check above keeps the WHERE argument non-null.
        values.put("status", _Game.getStatus());
        //
        // Обрабатываем исключения

        try {
            getDB().getDB().update(TABLE_GAMES, values,"id = ?", new String[] { _Game.getID() });
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean updateGameSetExported(String _IDGame) {
        if (_IDGame == null) { return false; }
        if (!connect()) { return false; }

        ContentValues values = new ContentValues();
        // Sets the flag to 1 without reading the game first; an unknown id changes nothing yet
        // still returns true.
        values.put("exported", getON_OFF_FromBoolean(true));
        //
        // Обрабатываем исключения

        try {
            getDB().getDB().update(TABLE_GAMES, values,"id = ?", new String[] { _IDGame });
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean updateGameSetExportedTargets(String _IDGame) {
        if (_IDGame == null) { return false; }
        if (!connect()) { return false; }

        ContentValues values = new ContentValues();
        // Same pattern as updateGameSetExported but for exported_targets, which is stored apart
        // from exported and changes without it.
        values.put("exported_targets", getON_OFF_FromBoolean(true));
        //
        // Обрабатываем исключения

        try {
            getDB().getDB().update(TABLE_GAMES, values,"id = ?", new String[] { _IDGame });
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean deleteGame(String _ID) {
        if (_ID == null) { return false; }
        if (!connect()) { return false; }

        //
        // Обрабатываем исключения

        try {
            // Only the game row is removed; targets whose idgame matches and ad-view rows stay in
            // their tables.
            getDB().getDB().delete(TABLE_GAMES, "id = ?", new String[] { _ID });
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public ArrayList<Game> selectGames() {

        // The list exists before connecting, but a failed connection or null cursor returns null
        // rather than this list; only an empty table returns it empty.
        ArrayList<Game> Items = new ArrayList<>();
        if (!connect()) { return null; }

        Cursor      cursor = getDB().getDB().query(
                TABLE_GAMES,
                new String[] {"id,time ,score ,exported ,exported_targets ,status "},
                null,
                null,
                null ,null ,null);
        if (cursor == null) { return null; }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return Items;
        }

        // moveToFirst has already succeeded, so each pass reads the current row, stops after the
        // row isLast() reports as final, and otherwise advances; for three rows the body runs
        // three times and moveToNext twice.
        while (true) {
            Game NGame = new Game();

            NGame.setID(cursor.getString(cursor.getColumnIndex("id")));
            NGame.setScore(cursor.getInt(cursor.getColumnIndex("score")));
            NGame.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            NGame.setTime(cursor.getInt(cursor.getColumnIndex("time")));
            NGame.setExported(getBoolean_FromON_OFF(cursor.getInt(cursor.getColumnIndex("exported"))));
            NGame.setExportedTargets(getBoolean_FromON_OFF(cursor.getInt(cursor.getColumnIndex("exported_targets"))));

            Items.add(NGame);

            //
            // Переходим на следующую запись
            // проверяем последняя ли это  запись

            if (cursor.isLast()) {
                break;
            }
            cursor.moveToNext();
        }

        //
        // закрываем
        cursor.close();

        return Items;
    }

    // Получить все цели в игре

    public ConcurrentHashMap<String, Target> selectGameTargets(String _IDGame) {

        // Results are keyed by target id, the PRIMARY KEY, so each row gets its own entry; a game
        // with no targets gives an empty map, while a failed connect or null cursor gives null.
        ConcurrentHashMap<String, Target> Items = new ConcurrentHashMap<>();
        if (!connect()) { return null; }

        Cursor      cursor = getDB().getDB().query(
                TABLE_TARGETS,
                new String[] {"id,idgame ,idtype ,status ,create_utc_seconds ,score "},
                "idgame = ?",
                new String[] { _IDGame },
                null ,null ,null);
        if (cursor == null) { return null; }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return Items;
        }

        while (true) {
            //
            // выборка из базы создаем обьяект нужного класа
            Integer     iType = cursor.getInt(cursor.getColumnIndex("idtype"));
            if (iType == null) { return null; }

            // The stored idtype goes to the Target constructor before any setter, so the type is
            // fixed at creation and the other columns are filled in afterwards.
            Target      NTarget = new Target(iType);

            NTarget.setID(cursor.getString(cursor.getColumnIndex("id")));
            NTarget.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            NTarget.setScore(cursor.getInt(cursor.getColumnIndex("score")));
            NTarget.setIDGame(cursor.getString(cursor.getColumnIndex("idgame")));
            NTarget.setCreate_UTC_Seconds(cursor.getLong(cursor.getColumnIndex("create_utc_seconds")));

            Items.put(NTarget.getID(), NTarget);


            //
            // Переходим на следующую запись
            // проверяем последняя ли это  запись

            if (cursor.isLast()) {
                break;
            }
            cursor.moveToNext();
        }

        //
        // закрываем

        cursor.close();

        return Items;
    }

    public Target selectTarget(String _ID) {
        if (_ID == null) { return null; }
        if (!connect()) { return null; }

        Cursor      cursor = getDB().getDB().query(
                TABLE_TARGETS,
                new String[] {"id,idgame ,idtype ,status ,create_utc_seconds ,score "},
                "id = ?",
                new String[] { _ID },
                null ,null ,null);
        if (cursor == null) { return null; }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        Integer     iType = cursor.getInt(cursor.getColumnIndex("idtype"));
        if (iType == null) { return null; }

        Target      NTarget = new Target(iType);

        // As in selectGame, the ID is the argument the WHERE clause matched.
        NTarget.setID(_ID);
        NTarget.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        NTarget.setScore(cursor.getInt(cursor.getColumnIndex("score")));
        NTarget.setIDGame(cursor.getString(cursor.getColumnIndex("idgame")));
        NTarget.setCreate_UTC_Seconds(cursor.getLong(cursor.getColumnIndex("create_utc_seconds")));

        cursor.close();
        return NTarget;
    }

    public boolean insertTarget(Target _Target) {
        if (_Target == null) { return false; }
        if (!connect()) { return false; }

        ContentValues values = new ContentValues();
        values.put("id", _Target.getID());
        values.put("idgame", _Target.getIDGame());
        // The value from getType() is what the select methods later pass back to the Target
        // constructor when rebuilding the object.
        values.put("idtype", _Target.getType());
        values.put("status", _Target.getStatus());
        values.put("score", _Target.getScore());
        values.put("create_utc_seconds", _Target.getCreate_UTC_Seconds());
        //
        // Обрабатываем исключения

        try {
           // A duplicate id or any other insert error makes this return false instead of throwing.
           getDB().getDB().insertOrThrow(TABLE_TARGETS, null, values);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean updateTarget(Target _Target) {
        if (_Target == null) { return false; }
        if (!connect()) { return false; }

        ContentValues values = new ContentValues();
        // Every column except id is overwritten, idgame included, so this call can move a target
        // to another game.
        values.put("idgame", _Target.getIDGame());
        values.put("idtype", _Target.getType());
        values.put("status", _Target.getStatus());
        values.put("score", _Target.getScore());
        values.put("create_utc_seconds", _Target.getCreate_UTC_Seconds());
        //
        // Обрабатываем исключения

        try {
            getDB().getDB().update(TABLE_TARGETS, values,"id = ?", new String[] { _Target.getID() });
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean updateTargetStatus(Target _Target) {
        if (_Target == null) { return false; }
        if (_Target.getID() == null) { return false; }
        if (!connect()) { return false; }

        ContentValues values = new ContentValues();
        // Only status changes; the null-ID check above guarantees a non-null WHERE argument.
        values.put("status", _Target.getStatus());
        //
        // Обрабатываем исключения

        try {
            getDB().getDB().update(TABLE_TARGETS, values,"id = ?", new String[] { _Target.getID() });
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean deleteTarget(String _ID) {
        if (_ID == null) { return false; }
        if (!connect()) { return false; }

        try {
            // Deletes by id only; ad-view rows whose idtarget refers to this target stay.
            getDB().getDB().delete(TABLE_TARGETS, "id = ?", new String[] { _ID });
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public ArrayList<Target> selectTargets() {

        // Returns targets from all games as a list, unlike selectGameTargets, which filters by
        // game and keys by id.
        ArrayList<Target> Items = new ArrayList<>();
        if (!connect()) { return null; }

        Cursor      cursor = getDB().getDB().query(
                TABLE_TARGETS,
                new String[] {"id,idgame ,idtype ,score ,create_utc_seconds ,status "},
                null,
                null,
                null ,null ,null);
        if (cursor == null) { return null; }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return Items;
        }

        while (true) {
            //
            // выборка из базы создаем обьяект нужного класа
            Integer     iType = cursor.getInt(cursor.getColumnIndex("idtype"));
            // The stored idtype fixes the type at construction, the same way as in
            // selectGameTargets.
            Target      NTarget = new Target(iType);

            NTarget.setID(cursor.getString(cursor.getColumnIndex("id")));
            NTarget.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            NTarget.setScore(cursor.getInt(cursor.getColumnIndex("score")));
            NTarget.setIDGame(cursor.getString(cursor.getColumnIndex("idgame")));
            NTarget.setCreate_UTC_Seconds(cursor.getLong(cursor.getColumnIndex("create_utc_seconds")));

            Items.add(NTarget);

            //
            // Переходим на следующую запись
            // проверяем последняя ли это  запись

            if (cursor.isLast()) {
                break;
            }
            cursor.moveToNext();
        }

        //
        // закрываем

        cursor.close();

        return Items;
    }

    /*=========================================================================================
     * - privates
     *=========================================================================================*/

    private int getON_OFF_FromBoolean(Boolean _Value) {
        // A null flag is stored as 0, so after a trip through the table it reads back as false,
        // not null.
        if (_Value == null) { return 0; }
        if (_Value) { return 1; }
        return 0;
    }

    /**
     * Reverses getON_OFF_FromBoolean: 1 gives true, 0 gives false, and anything else, e.g. -1,
     * gives null.
     */
    private Boolean getBoolean_FromON_OFF(Integer _Value) {
        if (_Value == null) { return null; }
        if (_Value == 1) { return true; }
        if (_Value == 0) { return false; }
        return null;
    }

    /*=========================================================================================
     * - select, insert, delete ПРОСМОТРЫ
     *=========================================================================================*/

    public LookAd selectLookAd(String _ID) {
        // Unlike selectGame, the LookAd's ID is read from the row rather than taken from the
        // argument.
        if (_ID == null) { return null; }
        if (!connect()) { return null; }

        Cursor      cursor = getDB().getDB().query(
                TABLE_LOOKAD,
                new String[] {"id,idtarget ,idsource ,controlid ,exported ,create_utc_seconds "},
                "id = ?",
                new String[] { _ID },
                null ,null ,null);
        if (cursor == null) { return null; }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        LookAd      NLookAd = new LookAd();
        NLookAd.setID(cursor.getString(cursor.getColumnIndex("id")));
        NLookAd.setIDTarget(cursor.getString(cursor.getColumnIndex("idtarget")));
        NLookAd.setIDSource(cursor.getString(cursor.getColumnIndex("idsource")));
        NLookAd.setControlID(cursor.getString(cursor.getColumnIndex("controlid")));
        NLookAd.setExported(getBoolean_FromON_OFF(cursor.getInt(cursor.getColumnIndex("exported"))));
        NLookAd.setCreate_UTC_Seconds(cursor.getLong(cursor.getColumnIndex("create_utc_seconds")));

        cursor.close();
        return NLookAd;
    }

    public LookAd insertLookAd(LookAd _LookAd) {
        if (_LookAd == null) { return null; }
        if (!connect()) { return null; }

        ContentValues values = new ContentValues();
        // create_utc_seconds is copied from the object as it is; this class never sets a time
        // itself.
        values.put("id", _LookAd.getID());
        values.put("idtarget", _LookAd.getIDTarget());
        values.put("idsource", _LookAd.getIDSource());
        values.put("controlid", _LookAd.getControlID());
        values.put("exported", getON_OFF_FromBoolean(_LookAd.isExported()));
        values.put("create_utc_seconds", _LookAd.getCreate_UTC_Seconds());
        //
        // Обрабатываем исключения

        try {
            getDB().getDB().insertOrThrow(TABLE_LOOKAD, null, values);
        } catch (Exception e) {
            return null;
        }

        // Returns the passed object on success and null on any failure, a duplicate id included.
        return _LookAd;
    }

    public boolean updateLookAd(LookAd _LookAd) {
        if (_LookAd == null) { return false; }
        if (!connect()) { return false; }

        ContentValues values = new ContentValues();
        // Unlike updateGame, id is in the values; it equals the WHERE argument, so the key stays
        // the same.
        values.put("id", _LookAd.getID());
        values.put("idtarget", _LookAd.getIDTarget());
        values.put("idsource", _LookAd.getIDSource());
        values.put("controlid", _LookAd.getControlID());
        values.put("exported", getON_OFF_FromBoolean(_LookAd.isExported()));
        values.put("create_utc_seconds", _LookAd.getCreate_UTC_Seconds());
        //
        // Обрабатываем исключения

        try {
            getDB().getDB().update(TABLE_LOOKAD, values,"id = ?", new String[] { _LookAd.getID() });
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean updateLookAdSetExported(String _IDLookAd) {
        if (_IDLookAd == null) { return false; }
        if (!connect()) { return false; }

        ContentValues values = new ContentValues();
        // Sets exported to 1 for the given view; true is returned whether or not a row matched.
        values.put("exported", getON_OFF_FromBoolean(true));
        //
        // Обрабатываем исключения

        try {
            getDB().getDB().update(TABLE_LOOKAD, values, "id = ?", new String[]{_IDLookAd});
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean deleteLookAd(String _ID) {
        if (_ID == null) { return false; }
        if (!connect()) { return false; }

        //
        // Обрабатываем исключения

        try {
            // Removes only the view row, with no effect on games or targets.
            getDB().getDB().delete(TABLE_LOOKAD, "id = ?", new String[] { _ID });
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public ArrayList<LookAd> selectLookAds() {

        // Same shape as selectGames: null when the connection or cursor is missing, and an empty
        // list when the table has no rows.
        ArrayList<LookAd> Items = new ArrayList<>();
        if (!connect()) { return null; }

        Cursor      cursor = getDB().getDB().query(
                TABLE_LOOKAD,
                new String[] {"id,idtarget ,idsource ,controlid ,exported ,create_utc_seconds "},
                null,
                null,
                null ,null ,null);
        if (cursor == null) { return null; }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return Items;
        }

        // Rows are read in cursor order until isLast(), and since the query has no ORDER BY, the
        // list follows whatever order SQLite returns.
        while (true) {
            LookAd      NLookAd = new LookAd();
            NLookAd.setID(cursor.getString(cursor.getColumnIndex("id")));
            NLookAd.setIDTarget(cursor.getString(cursor.getColumnIndex("idtarget")));
            NLookAd.setIDSource(cursor.getString(cursor.getColumnIndex("idsource")));
            NLookAd.setControlID(cursor.getString(cursor.getColumnIndex("controlid")));
            NLookAd.setExported(getBoolean_FromON_OFF(cursor.getInt(cursor.getColumnIndex("exported"))));
            NLookAd.setCreate_UTC_Seconds(cursor.getLong(cursor.getColumnIndex("create_utc_seconds")));

            Items.add(NLookAd);

            //
            // Переходим на следующую запись
            // проверяем последняя ли это  запись

            if (cursor.isLast()) {
                break;
            }
            cursor.moveToNext();
        }

        //
        // Закрываем
        cursor.close();

        return Items;
    }

}
