package ru.ixbeza.lib;

/**
 * Shared constants of the lib and its modules: the extras passed between activities and the modes
 * of LogResActivity.
 */
public class Const {
    /* -- PARAMETERS*/
    public static final String PARAMETER_ACTIVITY_USER = "UserApp";
    public static final String PARAMETER_ACTIVITY_MODE = "Mode";
    public static final String PARAMETER_ACTIVITY_LOG_ERR = "LogErr";
    /**
     * LogResActivity keeps only positive modes, so both stay above 0.
     */
    public static final int MODE_OK = 1;
    public static final int MODE_ERR = 2;
}
