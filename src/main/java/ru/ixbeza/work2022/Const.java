/*
 * Holds the app-wide constants: the API base address and module code, distribution codes, settings
 * keys, intent extra names with their mode values, request codes for returning screens, game
 * timing and scoring values, target states and types, sound ids, and key names for API responses.
 * Drawer sends RETURN_FROM_* values as request codes, and InfoAppActivity reads
 * PARAMETER_ACTIVITY_MODE_INFO_APP to tell its start mode from its menu mode.
 */
package ru.ixbeza.work2022;

public class Const {
    /**
     * Ends with a slash, so a resource path appended to it needs no leading slash.
     */
    public static final String URL_SERVER_API = "https://api.app.example/work/";
    /* -- Module*/
    public static final String MODULE_CODE = "WORK";
    /* -- VERSION*/
    public static final int CURRENT_VERSION = 3;
    /**
     * Distribution codes; CURRENT_VERSION above holds 3, which equals the third code in this list.
     */
    public static final int VERSION_ALL = 1;
    public static final int VERSION_GOOGLE_PLAY = 2;
    public static final int VERSION_SAMSUNG = 3;
    public static final int VERSION_HUAWEI = 4;
    /* -- SETTINGS*/
    public static final String SETTINGS = "Settings";
    /**
     * Built by concatenation, so the stored key is "Settings-OPEN_RULES_APP_WHEN_START_APP"; a key
     * written out by hand elsewhere must match it exactly.
     */
    public static final String SETTINGS_OPEN_RULES_APP_WHEN_START_APP = SETTINGS + "-OPEN_RULES_APP_WHEN_START_APP";

    /* -- PARAMETERS*/
    public static String PARAMETER_ACTIVITY_USER = "UserApp";
    public static String PARAMETER_ACTIVITY_GAME = "Game";
    /**
     * Request codes passed to startActivityForResult so a caller's result handler can tell which
     * screen came back; InfoAppActivity also sets 8 as its result code when closed with its
     * button.
     */
    public static final int RETURN_FROM_INFO_APP_ACTIVITY = 8;
    public static final int RETURN_FROM_RULES_ACTIVITY = 9;
    public static final int RETURN_FROM_GAME_ACTIVITY = 10;
    public static final int RETURN_FROM_GAMES_ACTIVITY = 11;
    public static final int RETURN_FROM_ARENA_ACTIVITY = 12;
    public static final int RETURN_FROM_SETTINGS_ACTIVITY = 13;
    public static final int RETURN_FROM_ACCESS_ACTIVITY = 14;
    public static String PARAMETER_ACTIVITY_MODE = "Mode";
    public static int MODE_GAME_ACTIVITY_SHOW = 1;
    public static int MODE_GAME_ACTIVITY_AFTER_GAME = 2;
    /**
     * InfoAppActivity reads this extra with default 0, so an intent without it matches neither
     * START (1) nor MENU (2).
     */
    public static String PARAMETER_ACTIVITY_MODE_INFO_APP = "MODE_INFO_APP_ACTIVITY";
    public static int MODE_INFO_APP_ACTIVITY_START = 1;
    public static int MODE_INFO_APP_ACTIVITY_MENU = 2;
    /* -- GAME */
    public static final long INTERVAL_CHANGE_GAME_SPEED = 5000; //каждые 5 сек увеличиваем скорость игры
    /**
     * Speed is milliseconds per unit, so a smaller value is faster: play starts at 10 and the
     * limit is 1.
     */
    public static final int DEFAULT_GAME_SPEED_ONE_IN_MS = 10; //начальная скорость игры, миллисекунд на перетаскивание одной единицы
    public static final int MAX_GAME_SPEED_ONE_IN_MS = 1; //максимальная скорость игры
    public static final int ITEM_MAIN_CAMERA = 1;
    /**
     * 1000 * 60 * 1 is computed in int as 60000 ms, one minute, then widened to long; the product
     * is far below int overflow.
     */
    public static final long TIME_AUTOSTOP_GAME = 1000 * 60 * 1; //время авто окончания игры в случае отсутствия нажатий в milliseconds
    public static final int STATUS_GAME_NEW = 0;
    public static final int STATUS_GAME_PLAY = 1;
    public static final int STATUS_GAME_COMPLETE = 2;
    public static final int INTERVAL_NEW_TARGET = 100; //милисекунды, каждые 0,1 сек создаем новые цели
    public static final int SIZE_TARGET = 100;
    /**
     * Positive values reward and negative ones penalize; SCORE_BAN and SCORE_FOR_NOT_TOUCH_HIGH
     * both equal -3.
     */
    public static final int SCORE_FOR_TOUCH = 1; //один миллиметр - 1 очко
    public static final int SCORE_ADD_MIDDLE = 1;
    public static final int SCORE_ADD_HIGH = 2;
    public static final int SCORE_BAN = -3;
    public static final int SCORE_FOR_NOT_TOUCH = -1; //за недобор
    public static final int SCORE_FOR_NOT_TOUCH_MIDDLE = -2; //за недобор не по верхней границе
    public static final int SCORE_FOR_NOT_TOUCH_HIGH = -3; //за недобор по верхней границе вверху
    public static final float ANIMATION_HIGHT_SCORE = 30; //на сколько анимируем вверх score
    public static final long ANIMATION_TIME_SCORE = 500; //время анимации в миллисекундах
    public static final long DELAY_SET_COLOR_AFTER_CHANGE_SCORE = 100; //милисекунды, каждые 0,1 сек восстанавливаем цвет выделения рекорда

    public static final int STATUS_TARGET_NEW = 0;
    public static final int STATUS_TARGET_OFF = 1;
    /**
     * The not-off state uses -1 so it stays distinct from new (0) and off (1).
     */
    public static final int STATUS_TARGET_NOTOFF = -1;

    public static final int TARGET_TYPE_LOW = 1;
    public static final int TARGET_TYPE_MIDDLE = 2;
    public static final int TARGET_TYPE_HIGHT = 3;
    public static final int TARGET_TYPE_BAN = 4;
    /**
     * Boxed Long, unlike the primitive intervals here; it unboxes to 5 wherever a long is
     * expected.
     */
    public static final Long INTERVAL_DRAW = 5L; //милисекунды, интервал отрисовки целей

    /**
     * 1000 * 7 gives 7000 ms, seven seconds.
     */
    public static final long TIME_VISIBLE_ANSWER_SHOW_REWARDED_VIDEO = 1000 * 7; //время отображения бокового вопроса по рекламе

    /* -- SOUND*/
    public static final int SOUND_OK = 1; //попадание
    public static final int SOUND_BAD = 2; //промах
    public static final int SOUND_COFFEE_GRINDER = 3; //кофейная мельница

    public static final String API_RES_GAMES = "games";

    /**
     * Games and targets share the key strings "status", "score", "id" and "create_utc_seconds", so
     * these constants hold equal values under different names.
     */
    public static final String API_RES_GAME_STATUS = "status";
    public static final String API_RES_GAME_TIME = "time";
    public static final String API_RES_GAME_SCORE = "score";
    public static final String API_RES_GAME_ID = "id";
    public static final String API_RES_GAME_CREATE_UTC = "create_utc_seconds";

    public static final String API_RES_TARGETS = "targets";

    public static final String API_RES_TARGET_STATUS = "status";
    public static final String API_RES_TARGET_SCORE = "score";
    public static final String API_RES_TARGET_ID = "id";
    public static final String API_RES_TARGET_CREATE_UTC = "create_utc_seconds";
    public static final String API_RES_TARGET_IDGAME = "idgame";
    public static final String API_RES_TARGET_IDTYPE = "idtype";

    public static final String API_RES_RECORDS = "records";
    /**
     * Same value as API_RES_TARGET_IDGAME.
     */
    public static final String API_RES_IDGAME = "idgame";

}
