/*
 * Creates a HandlerError with the application context as soon as the application starts, before
 * any activity runs.
 */
package ru.ixbeza.work2022;

import android.app.Application;

import ru.ixbeza.lib.Error.HandlerError;

/**
 * Приложение
 */
public class Work extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // обработка неизвестных ошибок
        new HandlerError(getApplicationContext());
    }
}
