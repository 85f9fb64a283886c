/*
 * Writes a crash report to a new text file in the error directory on a background thread. Save
 * builds a fresh ErrorToFile and starts its inner Save thread, so each report has its own date
 * formatters and version fields. The thread fills those fields from Build and assembles a header
 * with the time, Android version, device details and thread. It then appends the exception class
 * and message, and writes the text only when external storage is mounted.
 */
package ru.ixbeza.lib.Error;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import ru.ixbeza.lib.Lib;

public class ErrorToFile {

    private final DateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm");
    private final DateFormat fileFormatter = new SimpleDateFormat("dd-MM-yy");

    private String versionName = "0";
    private String versionApp = "0";
    private String deviceInfo = "0";
    private int versionCode = 0;

    public void Save(Thread thread, Throwable _Exception, Context _Context) {
        // A fresh ErrorToFile for each report, so two Save threads share no formatters or fields.
        Thread Save = new ErrorToFile().new Save(thread, _Exception, _Context);
        Save.start();
    }

    private class Save extends Thread {
        Thread thread;
        Throwable exception;
        Context mContext;

        public Save(Thread thread, Throwable exception, Context mContext) {
            super();
            this.thread = thread;
            this.exception = exception;
            this.mContext = mContext;
        }

        @Override
        public void run() {
            // versionName is the Android release and versionCode the SDK level; versionApp stays
            // empty.
            versionName = Build.VERSION.RELEASE;
            versionApp = "";
            versionCode = Build.VERSION.SDK_INT;

            deviceInfo = "BRAND: " + Build.BRAND + " MANUFACTURER: " + Build.MANUFACTURER + " MODEL: " + Build.MODEL + " PRODUCT: " + Build.PRODUCT;

            String state = Environment.getExternalStorageState();
            Long timestamp = System.currentTimeMillis();
            Date time = new Date(timestamp);

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                StringBuilder report = new StringBuilder();

                // Three blank lines open each report, which keeps reports apart if text is
                // appended to an existing file.
                report.append("\n\n\n");
                report.append(formatter.format(time));
                report.append("\n");
                report.append(String.format("Version: %s (%d)\n", versionName, versionCode));
                report.append(String.format("VersionApp: %s \n", versionApp));
                report.append(String.format("DeviceInfo: %s \n", deviceInfo));
                report.append(thread.toString());
                report.append("\n");

                processThrowable(exception, report);

                // The name is "error-", the day as dd-MM-yy, an underscore, six random characters
                // from Lib.randomString6 and ".txt", so reports on the same day go to different
                // files.
                String nameFile = String.format("error-%s_" + Lib.randomString6() + ".txt", fileFormatter.format(time));

                File logFile = new File(Lib.getPathErrors(mContext, true) + "/", nameFile);

                FileWriter logWriter = null;

                // Создадим каталог и файл
                File logDir = new File(Lib.getPathErrors(mContext, true));
                if (!logDir.isDirectory()) {
                    try {
                        logDir.mkdirs();
                    }
                    catch (Exception e) {}
                }

                // If the directory still does not exist after mkdirs, the report is dropped. Write
                // errors are swallowed too, and the writer is closed in finally.
                if (logDir.isDirectory()) {
                    try {
                        logWriter = new FileWriter(logFile, true);
                        logWriter.write(report.toString());
                    } catch (IOException e) {
                        // Ошибка создания файла
                    } finally {
                        if (logWriter != null) {
                            try {
                                logWriter.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null exception leaves the report with its header only; a null message is appended as the
     * text "null" by StringBuilder.
     */
    private void processThrowable(Throwable exception, StringBuilder report) {
        if (exception == null) {
            return;
        }

        StackTraceElement[] stack = exception.getStackTrace();

        report.append("Exception: ");
        report.append(exception.getClass().getName());
        report.append("\n");
        report.append("Message: ");
        report.append(exception.getMessage());
    }
}
