/*
 * Installs itself as the default handler for uncaught exceptions, writes a report through
 * ErrorToFile, then passes the exception on to the handler that was in place before.
 */
package ru.ixbeza.lib.Error;

import android.content.Context;

public class HandlerError implements Thread.UncaughtExceptionHandler {
    /**
     * Field initializers run before the constructor body, so this holds the earlier handler rather
     * than this one.
     */
    Thread.UncaughtExceptionHandler mOldHandlerError = Thread.getDefaultUncaughtExceptionHandler();

    Context mParentContext;

    public HandlerError(Context mContext) {
        super();

        Thread.setDefaultUncaughtExceptionHandler(this);
        this.mParentContext = mContext;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable _Exception) {
        ErrorToFile mError;

        try {
            mError = new ErrorToFile();
            mError.Save(thread, _Exception, mParentContext);
        }
        catch (Exception e) {
            // If queuing the report fails, the previous handler is still called.
        }

        if (mOldHandlerError != null) {
            mOldHandlerError.uncaughtException(thread, _Exception);
        }
    }
}
