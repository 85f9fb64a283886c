/*
 * Sends saved error reports to the server and deletes the files that were handed over.
 * saveAllFilesErrorToDB checks the context and storage permission, then starts a worker thread
 * that walks the error directory. For each regular file, the thread reads the text into one string
 * through openTXTFile and passes it to NewError with the user id and device id. The user id is
 * fixed in the constructor, while the device id is fetched on the worker thread before the first
 * file is sent.
 */
package ru.ixbeza.lib.Error;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import ru.ixbeza.lib.API.Insert.NewError;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.Permissions.Permissions;

public class ErrorToDB {
    private Integer mID;
    private String mDeviceID;

    private Context mParentContext;

    public ErrorToDB(Integer mIDCurrentUser, Context mContext) {
        super();
        // With no id given, the id is looked up from the context through Lib.getIDUser.
        if (mIDCurrentUser == null) {
            this.mID = Lib.getIDUser(mContext, true, null, false);
        } else {
            this.mID = mIDCurrentUser;
        }
        this.mParentContext = mContext;
    }

    public void saveAllFilesErrorToDB() {
        if (this.mParentContext == null) {
            return;
        }

        if (Permissions.Storage.isCheck(mParentContext) != true) {
            return;
        }

        Thread Save = new SaveAllFilesErrorToDBThread();
        Save.start();
    }

    private class SaveAllFilesErrorToDBThread extends Thread {
        @Override
        public void run() {
            if (mParentContext == null) {
                return;
            }

            Boolean isOut = false;

            File dir = new File(Lib.getPathErrors(mParentContext, true));

            if (dir.isDirectory() != true) {
                return;
            }

            // Set before the loop because saveErrorToMySQL reads this field for every file.
            mDeviceID = Lib.getDeviceID(mParentContext);

            File[] files = dir.listFiles();

            for (File file : files) {
                if (file.isFile() == true) {

                    isOut = saveErrorToMySQL(mParentContext, file.getName());

                    // A true result only means the text was passed to NewError, whose outcome is
                    // not reported back because its callback is null.
                    if (isOut == true) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Joins the file's lines into one string and hands it to NewError with the stored user and
     * device ids. Returns false only when the context or the storage permission is missing, or the
     * file cannot be opened.
     */
    private boolean saveErrorToMySQL(Context _Context, String mNameFile) {
        if (_Context == null) {
            return false;
        }

        if (Permissions.Storage.isCheck(mParentContext) != true) {
            return false;
        }

        BufferedReader mBuffReader = openTXTFile(_Context, mNameFile);
        if (mBuffReader == null) {
            return false;
        }

        String error = "";
        // Each line gets a trailing newline, so lines "a" and "b" become "a\nb\n". A read error
        // ends the loop, and the text read so far is still sent.
        while(true)  {
            String line = null;

            try {
                line = mBuffReader.readLine();
            }
            catch (FileNotFoundException e) {
            }
            catch (IOException e) {
                break;
            }

            if (line == null) {
                break;
            }

            error += line + "\n";
        }

        try {
            mBuffReader.close();
        }
        catch (Exception e) {
        }

        // Посылаем к серверу API

        NewError mNewError = new NewError(_Context, null);
        mNewError.start(this.mID, this.mDeviceID, error);

        return true;
    }

    /**
     * Returns a reader for the named file in the error directory, or null when the context is
     * missing, the directory cannot be created or the file cannot be opened.
     */
    private BufferedReader openTXTFile(Context _Context, String mNameFile) {
        BufferedReader mBuffReader = null;

        if (_Context == null) {
            return mBuffReader;
        }

        File logFile = new File(Lib.getPathErrors(_Context, true) + "/", mNameFile);

        // Создадим каталог
        File logDir = logFile.getParentFile();
        boolean mkDir = true;
        if (!logDir.isDirectory()) {
            mkDir = logDir.mkdirs();
        }

        if (mkDir == true) {
            try {
                mBuffReader = new BufferedReader(new FileReader(logFile));
            }
            catch (IOException e) {}
        }

        return mBuffReader;
    }
}
