/*
 * Bundles static Android helpers: background savers that write a JPEG or an encrypted user id into
 * a folder under external storage, readers that get the id back from that file or from the local
 * SQLite database, and date, price, JSON, keyboard, dialog and clipboard utilities. The savers
 * build their target folder with getPathImage, getPathIDUser or getPathIDUserPay. They ask for the
 * absolute form when they use java.io.File and the relative form when they fill a MediaStore
 * RELATIVE_PATH on API 29 and later. The id backup is written with encStringMD5 and read with
 * decStringMD5, so both must keep the same key, cipher mode and text encoding. checkFileIDUser and
 * checkFileIDUserPay start a saver thread only when the backup file is absent. No static state is
 * shared: each call takes its Context from the caller.
 */
package ru.ixbeza.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import ru.ixbeza.lib.SQLite.DBSQLite;
import ru.ixbeza.lib.User.UserApp;

public class Lib {

    /**
     * Saves a bitmap as a JPEG named mNameFile in the getPathImage folder off the main thread,
     * then reports the folder and name through Callback on the main thread. A null context, bitmap
     * or name, or unmounted external storage, ends the work before mDIR is set, and that
     * suppresses the callback.
     */
    public static class SaveBitmapToFile extends AsyncTask<Void, Void, Void> {
        Context mContext;
        Bitmap mBitmap;
        String mNameFile;
        SaveBitmapToFile.Callback mCallback;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible to the main-thread read. Null here means the save stopped before the folder was
         * resolved.
         */
        File mDIR;


        public SaveBitmapToFile(Context _Context,
                                Bitmap _Bitmap,
                                String _NameFile,
                                SaveBitmapToFile.Callback _Callback){
            mContext = _Context;
            mBitmap = _Bitmap;
            mNameFile = _NameFile;
            mCallback = _Callback;
        }

        @Override
        protected Void doInBackground(Void... result) {

            if (mContext == null) return null;
            if (mBitmap == null) return null;
            if (mNameFile == null) return null;
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;

            File File = new File(getPathImage(mContext,true) + "/", mNameFile);
            mDIR = new File(getPathImage(mContext,true));

            // Below API 29 an existing file is deleted so the stream below writes a fresh one;
            // from API 29 an existing file is kept and the MediaStore branch leaves it alone.
            if (File.exists() && Build.VERSION.SDK_INT<29) {
                File.delete();
            }

            if (!mDIR.isDirectory()) {
                try {
                    // From API 29 the folder is requested by inserting a MediaStore row whose
                    // RELATIVE_PATH is the folder; below that mkdirs creates it. Any failure is
                    // swallowed, and the isDirectory check below decides whether anything is
                    // written.
                    if (Build.VERSION.SDK_INT >= 29) {
                        ContentValues _StartContentValues = new ContentValues();
                        _StartContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "ru.ixbeza.work2022");
                        _StartContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, getPathImage(mContext,false));
                        ContentResolver _ContentResolver = mContext.getContentResolver();
                        _ContentResolver.insert(MediaStore.Files.getContentUri("external"), _StartContentValues);
                    } else {
                        mDIR.mkdirs();
                    }
                } catch (Exception _Exception) {
                }
            }

            // Writing happens only when the folder exists by now; otherwise nothing is written
            // while mNameFile stays set.
            if (mDIR.isDirectory()) {

                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        ContentValues _ContentValues = new ContentValues();
                        _ContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, mNameFile);
                        _ContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        // The relative form of the path plus a trailing slash puts the new entry
                        // in the same folder that File points to.
                        _ContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, getPathImage(mContext, false) + "/");
                        Uri _Uri = null;
                        // A new MediaStore entry is inserted only when no file with that name
                        // exists, so an existing image is left untouched and _Uri stays null.
                        if (!File.exists()) {
                            ContentResolver _ContentResolver = mContext.getContentResolver();
                            _Uri = _ContentResolver.insert(MediaStore.Files.getContentUri("external"), _ContentValues);
                        }
                        if (_Uri != null) {
                            // Mode "rwt" opens for writing with truncation; try-with-resources
                            // closes the stream even when compress throws.
                            try (OutputStream _Stream = mContext.getContentResolver().openOutputStream(_Uri, "rwt")) {
                                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, _Stream);
                                _Stream.flush();
                            }
                        }
                    } catch (Exception e) {
                        mNameFile = null; // не сохранено: callback не вызываем
                    }

                } else {
                    // Below API 29 the file is written directly through java.io into the absolute
                    // path.
                    try (FileOutputStream out = new FileOutputStream(File)) {
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();

                    } catch (IOException e) {
                        mNameFile = null; // не сохранено: callback не вызываем
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            // Runs on the main thread; the callback is skipped when none was given, when the save
            // stopped before resolving the folder, or when writing threw and cleared mNameFile.
            if (mCallback!=null){
                if (mDIR==null) return;
                if (mNameFile==null) return;
                mCallback.onSaveBitmap(mDIR.getPath(), mNameFile);
            }
        }
        /**
         * Receives the absolute folder path and the file name of the saved JPEG.
         */
        public interface Callback {
            public void onSaveBitmap(String Path, String NameFile);
        }
    }

    /**
     * Background thread that writes the user id, encrypted by encStringMD5, as the only content of
     * backupid.txt in the getPathIDUser folder, which is the same folder getPathImage resolves.
     * Errors are swallowed and nothing is reported back. Start it with start() so run executes off
     * the caller's thread.
     */
    public static class SaveIDToFile extends Thread {
        /*ID пользователя для сохранения в файл */
        int mIDUser;
        Context mContext;
        public SaveIDToFile(Context _Context, int _Val) {
            mIDUser = _Val;
            mContext=_Context;
        }
        public void run() {

            // For id 42 the plaintext is "42", 4 bytes in UTF-16LE, padded to one 16-byte AES
            // block and returned as 24 Base64 characters followed by a line break.
            String _SEncryptValue = encStringMD5(Integer.toString(mIDUser));
            if (_SEncryptValue == "ErrorEncrypt") return; // защита от ошибки шифровки

            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return;

            StringBuilder _StringBuilder = new StringBuilder();
            _StringBuilder.append(_SEncryptValue);
            File File = new File(getPathIDUser(mContext,true) + "/", "backupid.txt");
            File _FileDir = new File(getPathIDUser(mContext,true));

            // As in SaveBitmapToFile, below API 29 an old backup is deleted so it is replaced by
            // the current id.
            if (File.exists() && Build.VERSION.SDK_INT<29) {
                File.delete();
            }

            if (!_FileDir.isDirectory()) {
                try {
                // From API 29 the folder is requested through a MediaStore row with the folder as
                // RELATIVE_PATH; below that mkdirs creates it, and failures are swallowed.
                if (Build.VERSION.SDK_INT>=29) {
                    ContentValues _StartContentValues = new ContentValues();
                    _StartContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "ru.ixbeza.work2022");
                    _StartContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, getPathIDUser(mContext,false));
                    ContentResolver _ContentResolver = mContext.getContentResolver();
                    _ContentResolver.insert(MediaStore.Files.getContentUri("external"), _StartContentValues);
                }else{
                    _FileDir.mkdirs();
                }
                }catch (Exception _Exception) {
                }
            }

            if (_FileDir.isDirectory()) {

                if (Build.VERSION.SDK_INT>=29){
                    try {
                        ContentValues _ContentValues = new ContentValues();
                        _ContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "backupid.txt");
                        _ContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/txt");
                        _ContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, getPathIDUser(mContext,false) + "/");
                        Uri _Uri = null;
                        // An existing backupid.txt is kept; only a newly inserted entry receives
                        // the encrypted text.
                        if (!File.exists()) {
                            ContentResolver _ContentResolver = mContext.getContentResolver();
                            _Uri = _ContentResolver.insert(MediaStore.Files.getContentUri("external"), _ContentValues);
                        }
                        if (_Uri != null) {
                            OutputStream _Stream = mContext.getContentResolver().openOutputStream(_Uri, "rwt");
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android; the Base64 text is plain ASCII either way.
                            _Stream.write(_StringBuilder.toString().getBytes());
                            _Stream.close();
                        }
                    }catch (Exception e){}

                }else{
                    FileWriter _FileWriter = null;
                    try {
                        // The finally block closes the writer even when createNewFile or write
                        // throws.
                        File.createNewFile();
                        _FileWriter = new FileWriter(File);
                        _FileWriter.write(_StringBuilder.toString());
                    } catch (IOException e) {
                    } finally {
                        if (_FileWriter != null) {
                            try {
                                _FileWriter.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like SaveIDToFile but writes into the getPathIDUserPay folder, a separate folder, and
     * names the MediaStore folder row after that folder.
     */
    public static class SaveIDPayToFile extends Thread {
        /*ID пользователя для сохранения в файл */
        int mIDUser;
        Context mContext;
        public SaveIDPayToFile(Context _Context, int _Val) {
            mIDUser = _Val;
            mContext=_Context;
        }
        public void run() {

            String _SEncryptValue = encStringMD5(Integer.toString(mIDUser));
            if (_SEncryptValue == "ErrorEncrypt") return; // защита от ошибки шифровки

            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return;

            StringBuilder _StringBuilder = new StringBuilder();
            _StringBuilder.append(_SEncryptValue);

            // The file name backupid.txt is the same as in SaveIDToFile; only the folder tells the
            // two backups apart.
            File File = new File(getPathIDUserPay(mContext,true) + "/", "backupid.txt");
            File _FileDir = new File(getPathIDUserPay(mContext,true));

            if (File.exists() && Build.VERSION.SDK_INT<29) {
                File.delete();
            }

            if (!_FileDir.isDirectory()) {
                try {
                    if (Build.VERSION.SDK_INT>=29) {
                        ContentValues _StartContentValues = new ContentValues();
                        _StartContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "ru.ixbeza.loginqr");
                        _StartContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, getPathIDUserPay(mContext,false));
                        ContentResolver _ContentResolver = mContext.getContentResolver();
                        _ContentResolver.insert(MediaStore.Files.getContentUri("external"), _StartContentValues);
                    }else{
                        _FileDir.mkdirs();
                    }
                }catch (Exception _Exception) {
                }
            }

            if (_FileDir.isDirectory()) {

                if (Build.VERSION.SDK_INT>=29){
                    try {
                        ContentValues _ContentValues = new ContentValues();
                        _ContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "backupid.txt");
                        _ContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/txt");
                        _ContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, getPathIDUserPay(mContext,false)  + "/");
                        Uri _Uri = null;
                        if (!File.exists()) {
                            ContentResolver _ContentResolver = mContext.getContentResolver();
                            _Uri = _ContentResolver.insert(MediaStore.Files.getContentUri("external"), _ContentValues);
                        }
                        if (_Uri != null) {
                            OutputStream _Stream = mContext.getContentResolver().openOutputStream(_Uri, "rwt");
                            _Stream.write(_StringBuilder.toString().getBytes());
                            _Stream.close();
                        }

                    }catch (Exception e){}
                }else{
                    FileWriter _FileWriter = null;
                    try {
                        File.createNewFile();
                        _FileWriter = new FileWriter(File);
                        _FileWriter.write(_StringBuilder.toString());
                    } catch (IOException e) {
                    } finally {
                        if (_FileWriter != null) {
                            try {
                                _FileWriter.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores both ids in the local SQLite database "ru.ixbeza.work2022" at version 1 off the main
     * thread; when the connection fails nothing is stored and nothing is reported. getIDUser and
     * getIDUserPay read the same database.
     */
    public static class SaveIDToSQLLite extends AsyncTask<Void, Void, Void> {
        Context mContext;
        int mIDUser;
        int mIDUserPay;

        public SaveIDToSQLLite(Context _Context, int _IDUser, int _IDUserPay){
            mContext = _Context;
            mIDUser = _IDUser;
            mIDUserPay = _IDUserPay;
        }

        private int getIDUser(){
            return mIDUser;
        }
        private int getIDUserPay(){
            return mIDUserPay;
        }

        @Override
        protected Void doInBackground(Void... result) {
            DBSQLite _DBSQLite = new DBSQLite(mContext, "ru.ixbeza.work2022",1,null );
            // The early return keeps update and close from running on a database that never
            // opened.
            if (!_DBSQLite.connectDB()){
                return null;
            }
            _DBSQLite.updateIDUser(getIDUser(),getIDUserPay());
            _DBSQLite.closeDB();
            return null;
        }
        @Override
        protected void onPostExecute(Void res) {
        }
    }

    /**
     * Reads the boolean "Settings-AD" through the app's Settings helper; a null context gives
     * false.
     */
    public static boolean isEnableAd(Context _Context){
        if (_Context == null) return false; // не удалось получить данные о настройке
        if (ru.ixbeza.lib.Settings.Settings.getBoolean(_Context,"Settings-AD")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reads "Settings-IS_CONFIRM_NICK" from the private preferences file "Settings"; an absent key
     * or a null context yields false.
     */
    public static Boolean isConfirmNick(Context _Context){
        Boolean _Boolean=false;
        if (_Context == null) return _Boolean; // не удалось получить данные о настройке
        SharedPreferences _SharedPreferences = _Context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if(_SharedPreferences.contains("Settings-IS_CONFIRM_NICK")) {
            _Boolean = _SharedPreferences.getBoolean("Settings-IS_CONFIRM_NICK", false);
        }
        return _Boolean;
    }
    /**
     * Returns the user id stored in the local database, or 0 when the database cannot be opened. A
     * zero or negative stored value is returned at once, and a positive one is returned as read.
     */
    public static int getIDUser(Context _Context,
                                Boolean _OnlyFromDeviceFiles,
                                String _DeviceID,
                                Boolean _UpdateToken){
        DBSQLite _DBSQLite = new DBSQLite(_Context, "ru.ixbeza.work2022",1,null );
        if (!_DBSQLite.connectDB()){
            return 0;
        }
        int _IDUser = _DBSQLite.getIDUser();
        String _SEncryptValue = _DBSQLite.getControlLine();
        _DBSQLite.closeDB();
        if (_IDUser<=0){ // первый запуск останавливаемся
            return _IDUser;
        }
        if (_IDUser>0){
            if (_SEncryptValue!="-1"){
                // The control value is the id times 212 passed through encryptString: id 2 gives
                // "424", which shifts to "547". Ids above 10129639 wrap around in this int
                // multiplication.
                String _SIDUser = Integer.toString(_IDUser * 212);
                String _SControlValue=encryptString(_SIDUser);
                if (_SEncryptValue.trim().equals(_SControlValue.trim())){
                }
            }
        }
        return _IDUser;
    }
    /**
     * Starts SaveIDToFile only when backupid.txt is missing from the absolute getPathIDUser
     * folder, so an existing backup is never rewritten here. Returns without work when storage is
     * unmounted or the context is null. The thread runs asynchronously, so the file may not exist
     * yet when this method returns.
     */
    public static void checkFileIDUser(Context _Context, int _IDUser){
        // если на устройстве нет сохраненного файла с ID сохраним
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return; // защита
        if (_Context==null) return;
        File _FileWithID = new File(getPathIDUser(_Context,true) + "/", "backupid.txt");
        if (!_FileWithID.exists()){ // если файл не найден
            Lib.SaveIDToFile _SaveIDToFile = new Lib.SaveIDToFile(_Context,_IDUser);
            _SaveIDToFile.start();
        }
    }
    /**
     * Same as checkFileIDUser for the pay id, checking and writing the getPathIDUserPay folder
     * through SaveIDPayToFile.
     */
    public static void checkFileIDUserPay(Context _Context, int _IDUserPay){
        // если на устройстве нет сохраненного файла с ID сохраним
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return; // защита
        if (_Context==null) return;
        File _FileWithID = new File(getPathIDUserPay(_Context,true) + "/", "backupid.txt");
        if (!_FileWithID.exists()){ // если файл не найден
            Lib.SaveIDPayToFile _SaveIDPayToFile = new Lib.SaveIDPayToFile(_Context,_IDUserPay);
            _SaveIDPayToFile.start();
        }
    }
    /**
     * Reads backupid.txt inside _Path, decrypts its first line with decStringMD5 and parses the
     * result as an int. A missing file, a read error, a decryption error or non-numeric text each
     * yields 0.
     */
    public static int getIDUserFromFile(Context _Context, String _Path){
        if (_Path==null) return 0;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return 0; // защита
        File _FileWithID = new File(_Path + "/", "backupid.txt");
        int _IDUser = 0;
        String _Line;
        BufferedReader _BufferedReader = null;
        if (_FileWithID.exists()){ // если файл найден
            try{
                _BufferedReader = new BufferedReader(new FileReader(_FileWithID));
            }catch (Exception _Exception){
            }
        }
        if (_BufferedReader==null) return _IDUser;
        // читаем зашифрованный ID
        try{
            // One line is enough: any int is at most 11 characters ("-2147483648"), which is 22
            // UTF-16LE bytes, 32 after padding and 44 Base64 characters, under the 76-character
            // wrap width of Base64.DEFAULT.
            _Line = _BufferedReader.readLine();
        }catch (IOException e){
            _Line = null;
        }
        try{
            _BufferedReader.close();
        }catch (Exception _Exception){
        }
        if (_Line!=null){
            // decStringMD5 returns "ErrorDecrypt" on failure, never null, so that text reaches
            // parseInt, fails there, and leaves 0.
            String _StringID = decStringMD5(_Line);
            if (_StringID!=null){
                int _IntID=0;
                try {
                    _IntID = Integer.parseInt(_StringID);
                }catch (Exception _Exception){
                }
                _IDUser = _IntID;
            }
        }
        return _IDUser;
    }
    /**
     * Returns versionName of the fixed package "ru.ixbeza.work2022", not of the context's own
     * package; a null context or any lookup failure gives "".
     */
    public static String getVersionName(Context _Context){
        if (_Context==null) return "";
        String _versionApp = "";
        try {
            PackageInfo _packageInfo = _Context.getPackageManager().getPackageInfo("ru.ixbeza.work2022",0);
            _versionApp = _packageInfo.versionName;
        }catch (Exception _Exception){}
        return _versionApp;
    }
    /**
     * Starts _ClassMainActivity from _Activity with _UserApp attached under
     * Const.PARAMETER_ACTIVITY_USER; returns false only when the activity or the class is null.
     */
    public static boolean startMainActivity(Activity _Activity,
                                            Class _ClassMainActivity,
                                            UserApp _UserApp){
        Intent _Intent;

        if (_Activity==null) return false;
        if (_ClassMainActivity==null) return false;

        _Intent = new Intent(_Activity, _ClassMainActivity);
        _Intent.putExtra(Const.PARAMETER_ACTIVITY_USER, _UserApp);

        if (_Activity!=null){
            _Activity.startActivity(_Intent);
        }
        return true;
    }
    /**
     * Shifts each character up by (position mod 5) + 1, so the shifts cycle 1, 2, 3, 4, 5, 1 and
     * so on; i/5 is already integer division, so i - 5*(i/5) is i mod 5. "424" becomes "547" and
     * "abcdef" becomes "bdfhjg".
     */
    public static String encryptString(String _String){
        /* шифруем строку простым алгоритмом сдвига символов
        * (сдвиг от 1 до 5 по позиции символа), легко вскрывается */
        char _Array[] = _String.toCharArray();
        String _SValue="";
        for (int i=0;i<_Array.length;i++) {
            //Math.floor отбрасывает дробь только в меньшую сторону
            _SValue+=((char)(_Array[i]+(i-(5*((int)Math.floor(i/5)))+1)));
        }
        return _SValue;
    }
    /**
     * Subtracts the same cyclic shift, so decryptString(encryptString(s)) returns s: "547" gives
     * back "424".
     */
    public static String decryptString(String _String){
        // дешифруем строку простым алгоритмом
        char _Array[] = _String.toCharArray();
        String _SValue="";
        for (int i=0;i<_Array.length;i++) {
            //Math.floor отбрасывает дробь только в меньшую сторону
            _SValue+=((char)(_Array[i]-(i-(5*((int)Math.floor(i/5)))+1)));
        }
        return _SValue;
    }

    /**
     * Width in pixels from Display.getSize of the activity's default display; a null activity or
     * display gives 0.
     */
    public static int getScreenWidth(AppCompatActivity _Activity) {
        if (_Activity==null) return 0;
        Display display = _Activity.getWindowManager().getDefaultDisplay();
        if (display==null) return 0;
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
    /**
     * Height in pixels, from the same Display.getSize call as getScreenWidth; null inputs give 0.
     */
    public static int getScreenHeight(AppCompatActivity _Activity) {
        if (_Activity==null) return 0;
        Display display = _Activity.getWindowManager().getDefaultDisplay();
        if (display==null) return 0;
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }
    /**
     * Acquires a partial wake lock tagged "androidx.multidex:WAKEUP" and releases it at once, so
     * the CPU is held only for the moment between the two calls. Needs a non-null context and the
     * WAKE_LOCK permission.
     */
    public static void wakeUP(Context _Context, androidx.multidex.BuildConfig _BuildConfig){
        PowerManager _PowerManager = (PowerManager)_Context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock _WakeLock = _PowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "androidx.multidex"+":WAKEUP");
        _WakeLock.acquire();
        _WakeLock.release();
    }
    /**
     * toggleSoftInput flips the keyboard's state, so calling this while the keyboard is visible
     * hides it.
     */
    public static void showKeyboard(Context _Context){
        if (_Context==null) return;
        InputMethodManager _InputMethodManager = (InputMethodManager) _Context.getSystemService(_Context.INPUT_METHOD_SERVICE);
        _InputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    /**
     * Hides the soft keyboard bound to _View's window token; a null view does nothing.
     */
    public static void hideKeyboard(View _View){
        if (_View==null) return;
        InputMethodManager _inputMethodManager = (InputMethodManager)
                _View.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        _inputMethodManager.hideSoftInputFromWindow(_View.getWindowToken(), 0);
    }
    /**
     * True when at least one element of _ListValuesFind is in _ListAllValues by equals; a null or
     * empty list gives false. ["a","x"] against ["x","y"] is true at the second element. Cost
     * grows with the product of both sizes.
     */
    public static boolean one_OR_More_Values_Contains(ArrayList<String> _ListValuesFind,ArrayList<String> _ListAllValues){
        if ((_ListValuesFind==null)||(_ListAllValues==null)) return false;
        if ((_ListValuesFind.size()<1)||(_ListAllValues.size()<1)) return false;
        // проверим если хотя бы одно вхождение в фильтре, есть соответствующее значение в передаваемом списке
        for (int i=0; i<_ListValuesFind.size(); i++) {
            if (_ListAllValues.contains(_ListValuesFind.get(i))){
                return true;
            }
        }
        return false;
    }
    /**
     * Null counts as zero; otherwise true inside the closed band [-threshold, threshold]. With
     * threshold 0.01, both 0.01 and -0.005 count as zero, and 0.0101 does not.
     */
    public static boolean isZero(Double _Float, double _FaultThreshold) {
        if (_Float == null) {
            return true;
        } else {
            return (_Float >= -_FaultThreshold) && (_Float <= _FaultThreshold);
        }
    }
    public static Long currentTime(int _IndexTimeZone)
    {
        return System.currentTimeMillis();
    }
    /**
     * Moves a timestamp one calendar month forward in the default time zone, keeping the time of
     * day and clamping the day so it exists in the target month. December rolls to January of the
     * next year with the day unchanged, since both months have 31 days.
     */
    public static Long getNextMonth(Long _DateTime){
        GregorianCalendar _GregorianCalendar = new GregorianCalendar(TimeZone.getDefault());
        _GregorianCalendar.setTimeInMillis(_DateTime);
        if (_GregorianCalendar.get(Calendar.MONTH)==11){
            _GregorianCalendar.set(Calendar.MONTH,0);
            _GregorianCalendar.set(Calendar.YEAR,_GregorianCalendar.get(Calendar.YEAR)+1);

        }else{

            // January 29 to 31 becomes 29 February in a leap year and 28 otherwise, before the
            // month changes: 31 Jan 2023 gives 28 Feb 2023.
            if (_GregorianCalendar.get(Calendar.MONTH)==0){ // если переходим с января на февраль
                if (_GregorianCalendar.get(Calendar.DAY_OF_MONTH)>28) { // исключим проблему что может не быть 30 февраля
                    if (_GregorianCalendar.isLeapYear(_GregorianCalendar.get(Calendar.YEAR))) { // если високосный год
                        _GregorianCalendar.set(Calendar.DAY_OF_MONTH,29);
                    }else{
                        _GregorianCalendar.set(Calendar.DAY_OF_MONTH,28);
                    }
                }
            }else if((_GregorianCalendar.get(Calendar.MONTH)==2) || // если переходим в месяц из 30 дней
                    (_GregorianCalendar.get(Calendar.MONTH)==4) ||
                    (_GregorianCalendar.get(Calendar.MONTH)==7) ||
                    (_GregorianCalendar.get(Calendar.MONTH)==9))
            {
                // Month indexes 2, 4, 7 and 9 are March, May, August and October, whose following
                // months have 30 days: 31 March becomes 30 April.
                if (_GregorianCalendar.get(Calendar.DAY_OF_MONTH)>30){
                    _GregorianCalendar.set(Calendar.DAY_OF_MONTH,30);
                }
            }

            // The clamp must come first: GregorianCalendar is lenient, so 31 March moved to April
            // would roll over to 1 May.
            _GregorianCalendar.set(Calendar.MONTH,_GregorianCalendar.get(Calendar.MONTH)+1);

        }
        return _GregorianCalendar.getTimeInMillis();
    }
    /**
     * Six single-month steps, each clamping on its own, so the day can shrink on the way: 31
     * August 2023 becomes 30 September, stays 30 through January, and ends at 29 February 2024.
     */
    public static Long getNextHalfYear(Long _DateTime){
        for (int i=1;i<=6;i++){
            _DateTime = getNextMonth(_DateTime);
        }
        return _DateTime;
    }
    /**
     * One year forward in the default time zone; 29 February first becomes 28, so 29 Feb 2024
     * gives 28 Feb 2025 instead of a lenient rollover to 1 March.
     */
    public static Long getNextYear(Long _DateTime){
        GregorianCalendar _GregorianCalendar = new GregorianCalendar(TimeZone.getDefault());
        _GregorianCalendar.setTimeInMillis(_DateTime);

        if (_GregorianCalendar.get(Calendar.MONTH)==1){ // если переходим с февраля
            if (_GregorianCalendar.get(Calendar.DAY_OF_MONTH)==29){ // в следующем году может не быть 29 февраля
                    _GregorianCalendar.set(Calendar.DAY_OF_MONTH,28);
            }
        }
        _GregorianCalendar.set(Calendar.YEAR,_GregorianCalendar.get(Calendar.YEAR)+1);

        return _GregorianCalendar.getTimeInMillis();
    }
    /**
     * Formats only the date in the default time zone, with pattern codes 1 to 10; an unknown code
     * falls back to dd.MM.yyyy and null gives "". Code 5 gives "2024-03-05" for 5 March 2024.
     */
    public static String getStrDate(Long _Date, int _FormatDate){
        String _SDate;
        if (_Date==null) return "";
        GregorianCalendar _GregorianCalendar = new GregorianCalendar(TimeZone.getDefault());
        SimpleDateFormat _SimpleDateFormat;
        switch (_FormatDate){ // Привести к формату текстового представления
            case 1:
                _SimpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
                break;
            case 2:
                _SimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                break;
            case 3:
                _SimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                break;
            case 4:
                _SimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                break;
            case 5:
                _SimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 6:
                _SimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                break;
            case 7:
                _SimpleDateFormat = new SimpleDateFormat("MM.dd.yyyy");
                break;
            case 8:
                _SimpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
                break;
            case 9:
                _SimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                break;
            case 10:
                _SimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                break;
            default: // по умолчанию dd.MM.yyyy
                _SimpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
                break;
        }
        _GregorianCalendar.setTimeInMillis(_Date);
        // обнулим секунды и миллисекунды
        _GregorianCalendar.set(Calendar.SECOND, 0);
        _GregorianCalendar.set(Calendar.MILLISECOND, 0);
        _SDate = _SimpleDateFormat.format(_GregorianCalendar.getTime());
        return _SDate;
    }
    /**
     * A whole value is printed as an integer and any other value through Float.toString: 12.0f
     * gives "12" and 12.5f gives "12.5"; null gives "".
     */
    public static String getStrPrice(Float _Price){
        String _SPrice;
        if (_Price==null) return ""; // нет цены
        if (_Price-Math.round(_Price)!=0){ // проверим на целое число
            _SPrice = Float.toString(_Price); // нет распарсим как вещественное
        }else{
            _SPrice = Integer.toString(Math.round(_Price)); // да распарсим как целое
        }
        return _SPrice;
    }
    /**
     * Values above 86400 seconds are taken as an epoch timestamp and shown as local time of day.
     * Smaller values are a duration split into hours, minutes and seconds: 3725000 ms gives
     * "01:02:05", and exactly 86400000 ms still counts as a duration, "24:00:00".
     */
    public static String getStrTime(Long _MilliSeconds){
        if (_MilliSeconds==null) return "";
        if (_MilliSeconds / 1000 > 86400){ // если дата
            GregorianCalendar _GregorianCalendar = new GregorianCalendar(TimeZone.getDefault());
            _GregorianCalendar.setTimeInMillis(_MilliSeconds);
            int _Hour=_GregorianCalendar.get(Calendar.HOUR_OF_DAY);
            int _Minutes=_GregorianCalendar.get(Calendar.MINUTE);
            int _Seconds=_GregorianCalendar.get(Calendar.SECOND);
            return String.format("%02d:%02d:%02d",_Hour,_Minutes,_Seconds);
        }
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(_MilliSeconds),
                TimeUnit.MILLISECONDS.toMinutes(_MilliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(_MilliSeconds)),
                TimeUnit.MILLISECONDS.toSeconds(_MilliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(_MilliSeconds)));
    }
    /**
     * Builds local date and time as "yyyyMMddTHHmm00", for example "20240305T090700"; seconds are
     * always "00" and null gives "".
     */
    public static String getStrDateTimeFormatT(Long _MilliSeconds){
        if (_MilliSeconds==null) return "";

        GregorianCalendar _GregorianCalendar = new GregorianCalendar(TimeZone.getDefault());
        _GregorianCalendar.setTimeInMillis(_MilliSeconds);
        int _Year=_GregorianCalendar.get(Calendar.YEAR);
        // Calendar.MONTH начинается с 0
        int _Month=_GregorianCalendar.get(Calendar.MONTH)+1;
        int _Day=_GregorianCalendar.get(Calendar.DAY_OF_MONTH);

        int _Hour=_GregorianCalendar.get(Calendar.HOUR_OF_DAY);
        int _Minutes=_GregorianCalendar.get(Calendar.MINUTE);

        String _SDateTime = String.format("%02d%02d%02d",_Year,_Month,_Day) + "T" +
                String.format("%02d%02d",_Hour,_Minutes)+"00";

        return _SDateTime;
    }
    /**
     * Same split as getStrTime without seconds: 3725000 ms gives "01:02", and a timestamp above
     * one day gives the local hour and minute.
     */
    public static String millisecondsToStrTimeWithoutSeconds(long _MilliSeconds){
        String _TimeString;
        if (_MilliSeconds / 1000 > 86400){ // если дата
            GregorianCalendar _GregorianCalendar = new GregorianCalendar(TimeZone.getDefault());
            _GregorianCalendar.setTimeInMillis(_MilliSeconds);
            int _Hour=_GregorianCalendar.get(Calendar.HOUR_OF_DAY);
            int _Minutes=_GregorianCalendar.get(Calendar.MINUTE);
            _TimeString = String.format("%02d:%02d",_Hour,_Minutes);
        }else{ // если время
            _TimeString=String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(_MilliSeconds),
                    TimeUnit.MILLISECONDS.toMinutes(_MilliSeconds) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(_MilliSeconds)));
        }
        return _TimeString;
    }
    /**
     * Draws _Length characters uniformly from the 62 digits and ASCII letters with SecureRandom;
     * length 0 gives "", and a negative length throws from the StringBuilder constructor.
     */
    public static String randomString(int _Length) {
        String CI_STRING_SYMBOLS_FOR_SECRET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom _Random = new SecureRandom();
        StringBuilder _StringBuilder = new StringBuilder(_Length);
        for (int i = 0; i < _Length; i++) _StringBuilder.append(CI_STRING_SYMBOLS_FOR_SECRET.charAt(_Random.nextInt(CI_STRING_SYMBOLS_FOR_SECRET.length())));
        return _StringBuilder.toString();
    }
    /**
     * nextInt(900000) yields 0 to 899999, so the code is always six digits, 100000 to 999999.
     */
    public static String randomString6(){
        SecureRandom _Random = new SecureRandom();
        String _SVerificationCode = Integer.toString(100000+_Random.nextInt(900000));
        return _SVerificationCode;
    }
    /**
     * AES encryption with a key made by hashing the key text, in UTF-16LE, with MD5; uses ECB mode
     * and PKCS7 padding, UTF-16LE plaintext, and Base64.DEFAULT output that ends with a line
     * break. Any exception, including one from a null input, returns "ErrorEncrypt". decStringMD5
     * must mirror every one of these choices.
     */
    public static String encStringMD5(String _SourceString) {
        // шифруем строку AES с ключом из MD5 - на выходе Base64
        try {
            byte[] _Key = "CIPHER_KEY_PLACEHOLDER".getBytes("UTF-16LE"); // возьмем ключ
            MessageDigest _MessageDigest = MessageDigest.getInstance("md5");
            // MD5 yields 16 bytes, so the cipher runs as AES-128.
            byte[] _KeyBytes = _MessageDigest.digest(_Key); // получим байты ключа шифрования
            SecretKeySpec _SecretKey = new SecretKeySpec(_KeyBytes, "AES");
            Cipher _Cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            _Cipher.init(Cipher.ENCRYPT_MODE, _SecretKey);
            byte[] _Bytes = _Cipher.doFinal(_SourceString.getBytes("UTF-16LE")); // теперь зашифруем
            return Base64.encodeToString(_Bytes, Base64.DEFAULT); // в Base64
        } catch (Exception _Exception) {
            return "ErrorEncrypt";
        }
    }
    /**
     * Lowercase hex of the SHA-1 digest of the UTF-8 bytes, 40 characters on success; a null input
     * or any failure returns "ErrorEncrypt".
     */
    public static String encStringSHA1(String _SourceString){
        // хешируем строку алгоритмом SHA-1 - на выходе SBase16
        if (_SourceString==null) return "ErrorEncrypt";
        String _SEncryptString;
        try{
            MessageDigest _MessageDigest = MessageDigest.getInstance("SHA-1");
            _MessageDigest.update(_SourceString.getBytes("UTF-8"));
            byte[] _Bytes = _MessageDigest.digest();
            StringBuilder _StringBuilder = new StringBuilder();
            for (byte _OneByte : _Bytes) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 while
                // keeping a leading zero: byte 0x0a gives 266, "10a", "0a". Masking with 0xff
                // turns negative bytes such as -1 into 255, "ff".
                _StringBuilder.append(Integer.toString((_OneByte & 0xff) + 0x100, 16).substring(1));
            }
            _SEncryptString = _StringBuilder.toString();
        }catch (Exception _Exception){
            return "ErrorEncrypt";
        }
        if (_SEncryptString==null) return "ErrorEncrypt";
        return _SEncryptString;
    }
    /**
     * Reverses encStringMD5 with the same key derivation, mode and padding: Base64 is decoded,
     * then the plaintext is read as UTF-16LE. A null input, bad Base64 or wrong padding returns
     * "ErrorDecrypt", never null.
     */
    public static String decStringMD5(String _SourceString) {
        // расшифруем строку AES с ключом из MD5
        try {
            byte[] _Key = "CIPHER_KEY_PLACEHOLDER".getBytes("UTF-16LE");
            MessageDigest _MessageDigest = MessageDigest.getInstance("md5");
            byte[] _KeyB = _MessageDigest.digest(_Key);
            SecretKeySpec _SecretKey = new SecretKeySpec(_KeyB, "AES");
            Cipher _Cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            _Cipher.init(Cipher.DECRYPT_MODE, _SecretKey);
            byte[] _Bytes = _Cipher.doFinal(Base64.decode(_SourceString.getBytes("UTF-16LE"), Base64.DEFAULT));
            return new String(_Bytes, "UTF-16LE");
        } catch (Exception _Exception) {
            return "ErrorDecrypt";
        }
    }
    /**
     * Shows a dialog with a title, a message and a single neutral close button;
     * setCancelable(false) stops back presses and outside touches from dismissing it.
     */
    public static void showMessage(Context _Context, String _Text, String _TitleText){

        AlertDialog.Builder _AlertDialogBuilder = new AlertDialog.Builder(_Context);
        _AlertDialogBuilder.setTitle(_TitleText)
                .setCancelable(false)
                .setNeutralButton(_Context.getString(R.string.Close),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        }).setMessage(_Text);

        final AlertDialog mAlertMessage = _AlertDialogBuilder.create();
        // The dialog's buttons exist only once it is shown, so the button text color is set inside
        // the show listener.
        mAlertMessage.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                mAlertMessage.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(_Context.getResources().
                        getColor(R.color.colorFontDialogButton));
            }
        });
        mAlertMessage.show();

    }
    /**
     * Puts the text on the clipboard as a plain-text clip with an empty label, then confirms with
     * a long Snackbar on the root view; a null view or text does nothing.
     */
    public static void copyTextToBuffer(View _View, String _CopyText){
        if (_View==null) return;
        if (_CopyText==null) return;
        // Gets a handle to the clipboard service.
        ClipboardManager _ClipboardManager = (ClipboardManager) _View.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // Creates a new text clip to put on the clipboard
        ClipData _ClipData = ClipData.newPlainText("", _CopyText);

        if (_ClipboardManager == null || _ClipData == null) return;

        // Set the clipboard's primary clip.
        _ClipboardManager.setPrimaryClip(_ClipData);

        Snackbar _Snackbar = Snackbar.make(_View.getRootView(),
                _View.getContext().getResources().getString(R.string.Сopied_To_Clipboard),
                Snackbar.LENGTH_LONG).setAction("COPY_TEXT_TO_BUFFER", null); // Установить действие
        _Snackbar.show();
    }
    /**
     * For a one-character _Char this counts occurrences: "a,b,c" with "," gives 5 - 3 = 2. A
     * longer _Char gives occurrences times its length. _String must not be null; an empty one
     * gives 0.
     */
    public static int countCharsInString(String _String, String _Char) {
        if (!(_String.length()>=1)) return 0;
        return _String.length() - _String.replace(_Char,"").length();
    }
    /**
     * A "file" URI gives its last path segment; any other scheme queries the "_display_name"
     * column through the content resolver. Null inputs, no row or any failure give "". The URI
     * must carry a scheme, since getScheme() is dereferenced.
     */
    public static String getNameFileFromURI(Context _Context, Uri _UriFile) {
        String _result = "";
        if (_UriFile == null) return _result;
        if (_Context == null) return _result;
        if (_UriFile.getScheme().equals("file")) {
            _result = _UriFile.getLastPathSegment();
        } else {
            Cursor _Cursor = null;
            try {
                _Cursor = _Context.getContentResolver().query(_UriFile, new String[]{"_display_name"}, null, null, null);
                if (_Cursor != null && _Cursor.moveToFirst()) {
                    int _IndexField = _Cursor.getColumnIndex("_display_name");
                    _result = _Cursor.getString(_IndexField);
                }
            } catch (Exception _Execption) {
            } finally {
                if (_Cursor != null) _Cursor.close();
            }
        }
        return _result;
    }
    /**
     * Clears focus from the currently focused view, if there is one; a null activity does nothing.
     */
    public static void clearFocus(AppCompatActivity _Activity){
        if (_Activity==null) return;
        View _View = _Activity.getCurrentFocus();
        if (_View!=null){
            _View.clearFocus();
        }
    }
    /**
     * getString throws for a missing key, which ends as null. A JSON null comes back from
     * getString as the text "null", which also maps to null, and so does text that does not parse:
     * "12" gives 12.0f, "abc" gives null.
     */
    public static Float getFloatValueFromJSON(JSONObject _ResultObject, String _NameField) {
        Float _Float = null;
        try {
            String _SValue = _ResultObject.getString(_NameField);
            if (_SValue!=null){ // защита если сервер прислал null
                if (!_SValue.equals("null")){
                    _Float = Float.parseFloat(_ResultObject.getString(_NameField));
                }
            }
        }catch (Exception _Exception){
        }
        return _Float;
    }
    /**
     * Same rules as getFloatValueFromJSON, parsed with double precision.
     */
    public static Double getDoubleValueFromJSON(JSONObject _ResultObject, String _NameField) {
        Double _Double = null;
        try {
            String _SValue = _ResultObject.getString(_NameField);
            if (_SValue!=null){ // защита если сервер прислал null
                if (!_SValue.equals("null")){
                    _Double = Double.parseDouble(_ResultObject.getString(_NameField));
                }
            }
        }catch (Exception _Exception){
        }
        return _Double;
    }
    /**
     * Text such as "12.5" or a number beyond int range makes parseInt throw, so the result is
     * null.
     */
    public static Integer getIntegerValueFromJSON(JSONObject _ResultObject, String _NameField) {
        Integer _Integer = null;
        try {
            String _SValue = _ResultObject.getString(_NameField);
            if (_SValue!=null){ // защита если сервер прислал null
                if (!_SValue.equals("null")){
                    _Integer = Integer.parseInt(_ResultObject.getString(_NameField));
                }
            }
        }catch (Exception _Exception){
        }
        return _Integer;
    }
    /**
     * Same rules as getIntegerValueFromJSON, with the wider long range.
     */
    public static Long getLongValueFromJSON(JSONObject _ResultObject, String _NameField) {
        Long _Long = null;
        try {
            String _SValue = _ResultObject.getString(_NameField);
            if (_SValue!=null){ // защита если сервер прислал null
                if (!_SValue.equals("null")){
                    _Long = Long.parseLong(_ResultObject.getString(_NameField));
                }
            }
        }catch (Exception _Exception){
        }
        return _Long;
    }
    /**
     * A value that is not a string comes back as its text, so 5 gives "5", while a JSON null or a
     * missing key gives null.
     */
    public static String getStringValueFromJSON(JSONObject _ResultObject, String _NameField) {
        String _String = null;
        try {
            String _SValue = _ResultObject.getString(_NameField);
            if (_SValue!=null){ // защита если сервер прислал null
                if (!_SValue.equals("null")){
                    _String = _ResultObject.getString(_NameField);
                }
            }
        }catch (Exception _Exception){
        }
        return _String;
    }
    /**
     * The absolute form puts the external storage root and a slash in front; the relative form is
     * what the savers use as a MediaStore RELATIVE_PATH. From API 29 the folder is
     * "Documents/ru.ixbeza.work2022"; below that it is "/ru.ixbeza.work2022", so the absolute path
     * holds "//", which java.io.File collapses.
     */
    public static String getPathImage(Context _Context, boolean _AbsolutePath){
        String _SPath="";
        if (_AbsolutePath){
            _SPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        if (Build.VERSION.SDK_INT>=29) {
            _SPath+=Environment.DIRECTORY_DOCUMENTS + "/"+"ru.ixbeza.work2022";
        }else{
            _SPath+="/" + "ru.ixbeza.work2022";
        }
        return _SPath;
    }
    /**
     * Builds exactly the same string as getPathImage, so the id backup and saved images share one
     * folder.
     */
    public static String getPathIDUser(Context _Context, boolean _AbsolutePath){
        String _SPath="";
        if (_AbsolutePath){
            _SPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        if (Build.VERSION.SDK_INT>=29) {
            _SPath+=Environment.DIRECTORY_DOCUMENTS + "/"+"ru.ixbeza.work2022";
        }else{
            _SPath+="/" + "ru.ixbeza.work2022";
        }
        return _SPath;
    }
    /**
     * Same scheme as getPathImage but with the separate folder "ru.ixbeza.loginqr", so the pay id
     * backup does not collide with the user id backup.
     */
    public static String getPathIDUserPay(Context _Context, boolean _AbsolutePath){

        String _SPath="";
        if (_AbsolutePath){
            _SPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        if (Build.VERSION.SDK_INT>=29) {
            _SPath+=Environment.DIRECTORY_DOCUMENTS + "/"+"ru.ixbeza.loginqr";
        }else{
            _SPath+="/" + "ru.ixbeza.loginqr";
        }
        return _SPath;
    }
    /**
     * Same scheme as getPathImage, with an "errors" subfolder inside the work folder.
     */
    public static String getPathErrors(Context _Context, boolean _AbsolutePath){
        String _SPath="";
        if (_AbsolutePath){
            _SPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        if (Build.VERSION.SDK_INT>=29) {
            _SPath+=Environment.DIRECTORY_DOCUMENTS + "/"+"ru.ixbeza.work2022"+"/"+"errors";
        }else{
            _SPath+="/" + "ru.ixbeza.work2022"+"/"+"errors";
        }
        return _SPath;
    }
    /* получить ID устройства на основе ANDROID_ID */
    public static String getDeviceID(Context mContext) {
        // Prefixes the ANDROID_ID secure setting with "android_id_"; the context must not be null.
        return "android_id_"+Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * Takes the network country ISO code in upper case, such as "RU". When that is empty or blank,
     * or the lookup throws, it falls back to the locale's country, which may itself be "". Only a
     * null context gives null.
     */
    public static String getCountryID(Context _Context){
        if (_Context==null) return null;
        String _SCountryCode = null;
        try {
            _SCountryCode = ((TelephonyManager) _Context.getSystemService(_Context.TELEPHONY_SERVICE)).
                    getNetworkCountryIso().toUpperCase();
        } catch (Exception ex) {
        }
        if (_SCountryCode != null && !_SCountryCode.trim().matches("")) {
            // код страны получен из сети
        } else {
            _SCountryCode = _Context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        }
        return _SCountryCode;
    }
    /**
     * Joins the brand, manufacturer, model and product fields of Build into one labelled line.
     */
    public static String getDeviceInfo(){
        return "BRAND: " + Build.BRAND + " MANUFACTURER: " + Build.MANUFACTURER + " MODEL: " + Build.MODEL+
                " PRODUCT: "+ Build.PRODUCT;
    }
    /**
     * Same as getIDUser but reads the pay id and its control line: 0 when the database cannot be
     * opened, otherwise the stored value.
     */
    public static int getIDUserPay(Context _Context,
                                   Boolean _OnlyFromDeviceFiles,
                                   String _DeviceID,
                                   Boolean _UpdateToken){
        DBSQLite _DBSQLite = new DBSQLite(_Context, "ru.ixbeza.work2022",1,null );
        if (!_DBSQLite.connectDB()){
            return 0;
        }
        int _IDUser = _DBSQLite.getIDUserPay();
        String _SEncryptValue = _DBSQLite.getControlLinePay();
        _DBSQLite.closeDB();
        if (_IDUser<=0){ // первый запуск останавливаемся
            return _IDUser;
        }
        if (_IDUser>0){
            if (_SEncryptValue!="-1"){
                // The same control computation as in getIDUser, the id times 212 through
                // encryptString.
                String _SIDUser = Integer.toString(_IDUser * 212);
                String _SControlValue=encryptString(_SIDUser);
                if (_SEncryptValue.trim().equals(_SControlValue.trim())){
                }
            }
        }
        return _IDUser;
    }

}
