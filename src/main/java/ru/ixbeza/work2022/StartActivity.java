package ru.ixbeza.work2022;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import ru.ixbeza.lib.API.Insert.NewUser;
import ru.ixbeza.lib.API.Update.Login;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.Permissions.Permissions;
import ru.ixbeza.lib.Permissions.PermissionsGrantActivity;
import ru.ixbeza.lib.Settings.Settings;
import ru.ixbeza.lib.User.LoginActivity;
import ru.ixbeza.lib.User.UserApp;

/**
 * Стартовая запускаемая форма
 */
public class StartActivity extends Activity implements NewUser.Callback, Login.Callback {

    private boolean mFlagLogin = false; // авторизация
    private boolean mFlagStartingNextActivity = false; // запускается следующая форма
    private UserApp mUserApp;

    public StartActivity() {
        super();
    }

    // region getter, setter

    private UserApp getUserApp() {
        return mUserApp;
    }
    private boolean isLogin() {
        return mFlagLogin;
    }
    private void setFlagLogin(boolean _Value) {
        mFlagLogin = _Value;
    }
    private boolean isFlagStartingNextActivity() {
        return mFlagStartingNextActivity;
    }
    private void setFlagStartingNextActivity(boolean _Value) {
        mFlagStartingNextActivity = _Value;
    }
    private int getIDUser() {
        if (mUserApp == null) { return 0; }
        return mUserApp.getID();
    }
    private void setIDUser(int _IDUser) {
        if (mUserApp != null) {
            mUserApp.setID(_IDUser);
        }
    }
    private void setIDUserPay(int _IDUser) {
        if (mUserApp != null) {
            mUserApp.setIDPay(_IDUser);
        }
    }

    // endregion getter, setter

    // region onCreate

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // создание класса USER
        createUserApp();
        // проверка настроек
        boolean _FirstTimeWhenInfoAppIsEmpty = Settings.isEmpty(this, "Settings-OPEN_INFO_APP_WHEN_START_APP");
        boolean _FirstTimeWhenRulesAppIsEmpty = Settings.isEmpty(this, "Settings-OPEN_RULES_APP_WHEN_START_APP");
        initSettings();
        if (Settings.getBoolean(this, "Settings-OPEN_INFO_APP_WHEN_START_APP")) { // при запуске приложения открывать форму с информацией о приложении
            // если это первый раз, когда в настройках была пусты поля, то после первого выкл. настройку на случай, если пользователь не сделает свой выбор
            if (_FirstTimeWhenInfoAppIsEmpty) { Settings.setBoolean(this, "Settings-OPEN_INFO_APP_WHEN_START_APP", false); }
            Intent _Intent = new Intent(this, InfoAppActivity.class);
            _Intent.putExtra(Const.PARAMETER_ACTIVITY_MODE_INFO_APP, Const.MODE_INFO_APP_ACTIVITY_START);
            startActivityForResult(_Intent, 1);
        } else if (Settings.getBoolean(this, "Settings-OPEN_RULES_APP_WHEN_START_APP")) { // при запуске приложения открываться правила игры
            // если это первый раз, когда в настройках была пусты поля, то после первого выкл. настройку на случай, если пользователь не сделает свой выбор
            if (_FirstTimeWhenRulesAppIsEmpty) { Settings.setBoolean(this, "Settings-OPEN_RULES_APP_WHEN_START_APP", false); }
            Intent _Intent = new Intent(this, RulesActivity.class);
            startActivityForResult(_Intent, Const.RETURN_FROM_RULES_ACTIVITY);
        } else {
            // проверка разрешений на устройстве, запуск главной формы
            checkPermission_and_StartMain();
        }
    }

    /**
     * Результат от запущенных форм
     *
     * @param _RequestCode код запроса
     * @param _ResultCode код результат
     * @param _Intent данные
     */
    @Override
    protected void onActivityResult(int _RequestCode, int _ResultCode, Intent _Intent) {
        super.onActivityResult(_RequestCode, _ResultCode, _Intent);
        if (_ResultCode ==  10009 | _ResultCode == Const.RETURN_FROM_INFO_APP_ACTIVITY | _ResultCode == Const.RETURN_FROM_RULES_ACTIVITY) {
            setFlagStartingNextActivity(false);
            checkPermission_and_StartMain();
        } else if (_ResultCode == 10010) { // ник подтвержден
            Settings.setBoolean(this, "Settings-IS_CONFIRM_NICK", true);
            setFlagStartingNextActivity(false);
            if (_Intent != null) {
                UserApp _User = null;
                _User = (UserApp)_Intent.getSerializableExtra(ru.ixbeza.lib.Const.PARAMETER_ACTIVITY_USER);
                if (_User != null && getUserApp() != null) {
                    getUserApp().setIDCountry(_User.getIDCountry());
                    getUserApp().setNick(_User.getNick());
                }
            }
            checkPermission_and_StartMain();
        } else if (_ResultCode == 10011) {
            setFlagStartingNextActivity(false);
            checkPermission_and_StartMain();
        }
    }

    // endregion onCreate

    /**
     * Создание класса USER
     */
    private void createUserApp() {
        mUserApp = new UserApp(0);
        mUserApp.setIDDevice(Lib.getDeviceID(this));
        mUserApp.setIDCountry(Lib.getCountryID(this));
        mUserApp.setDeviceInfo(Lib.getDeviceInfo());
        mUserApp.setIDBuild(Build.ID);
    }

    /**
     * Инициализация настроек (всех)
     */
    private void initSettings() {
        Settings.setDefaultIfEmpty(this);
        ru.ixbeza.work2022.Settings.Settings.setDefaultIfEmpty(this);
    }

    /**
     * Проверка разрешений на устройстве, запуск главной формы
     */
    private void checkPermission_and_StartMain() {
        if (!Permissions.isCheckAll(this)) { // не все получено
            Intent _Intent = new Intent(this, PermissionsGrantActivity.class);
            startActivityForResult(_Intent, 10009);
        } else if (!isFlagStartingNextActivity()) {
            startNextActivity(true);
        }
    }

    /**
     * Авторизация
     *
     * @return true - авторизация успешна
     */
    private boolean tryAuth() {
        boolean _Result = false;
        // ПОПЫТКА АВТОРИЗАЦИИ
        Integer _IDUser = Lib.getIDUser(this, true, Lib.getDeviceID(this), false);
        Integer _IDUserPay = Lib.getIDUserPay(this, true, Lib.getDeviceID(this), false);
        // обработка полученных данных
        if (_IDUserPay > 0) {
            setFlagLogin(true);
            Lib.checkFileIDUserPay(this, _IDUserPay);
            setIDUserPay(_IDUserPay);
            if (_IDUser > 0) {
                setFlagLogin(true);
                Lib.checkFileIDUser(this, _IDUser);
                setIDUser(_IDUser);
                _Result = true;
            } else {
                setIDUser(0);
                setIDUserPay(0);
                setFlagLogin(false);
            }
        } else {
            setIDUser(0);
            setIDUserPay(0);
            setFlagLogin(false);
        }
        return _Result;
    }

    /**
     * Запуск следующей формы
     *
     * @param _CheckToken проверять срок действия токена
     */
    private void startNextActivity(boolean _CheckToken) {
        if (isFlagStartingNextActivity()) { return; }
        if (!isLogin()) {
            // авторизация пользователя
            if (!tryAuth()) {
                // регистрация пользователя на сервере и получение ID
                registerUser();
            } else {
                // проверка ника
                if (!Lib.isConfirmNick(this)) {
                    if (getUserApp() != null) {
                        getUserApp().setFlagisReceivingToken(false);
                        getUserApp().updateToken(this, this);
                    }
                }
            }
        }
        boolean _isOKToken = false;
        if (_CheckToken) { // нужна проверка токена
            if (getUserApp() != null) {
                if (getUserApp().isActiveToken()) { // активный токен
                    _isOKToken = true;
                } else { // не активный токен, не начат процесс получения токена
                    getUserApp().setFlagisReceivingToken(false);
                    getUserApp().updateToken(this, this);
                }
            }
        } else { _isOKToken = true; } // не нужна проверка токена
        if (_isOKToken) {
            // запускаем следующую форму
            if (Lib.isConfirmNick(this)) { // ник подтвержден
                // запускаем следующую форму
                if (!isFlagStartingNextActivity()) {
                    setFlagStartingNextActivity(true);
                    if (Lib.startMainActivity(this, MainActivity.class, getUserApp()) && isLogin()) {
                        setFlagStartingNextActivity(false);
                        finish();
                    }
                }
            } else { // нужно ввести ник
                if (!isFlagStartingNextActivity ()) {
                    Intent _Intent = new Intent(this, LoginActivity.class);
                    _Intent.putExtra(ru.ixbeza.lib.Const.PARAMETER_ACTIVITY_USER, getUserApp());
                    if (getUserApp() != null && getUserApp().getID() > 0 && getUserApp().getIDCountry() != null && getUserApp().getNick() != null) {
                        setFlagStartingNextActivity(true);
                        startActivityForResult(_Intent, 10011);
                    }
                }
            }
        }
    }

    /**
     * Регистрация пользователя на сервере и получение ID
     */
    private void registerUser() {
        if (getUserApp() != null) {
            Integer _IDUser = Lib.getIDUserFromFile(this, Lib.getPathIDUser(this, true));
            Integer _IDUserPay = Lib.getIDUserFromFile(this, Lib.getPathIDUserPay(this, true));
            NewUser _NewUser = new NewUser(this, this);
            _NewUser.start(_IDUser, _IDUserPay, getUserApp().getIDBuild(), getUserApp().getIDDevice(), getUserApp().getIDCountry(), getUserApp().getDeviceInfo());
        }
    }

    /**
     * Сохранение ID пользователя
     *
     * @param _IDUser ID USER
     * @param _IDUserPay ID USER в монетизации
     */
    private void saveIDUser(int _IDUser, int _IDUserPay) {
        if (_IDUser <= 0 || !Permissions.Storage.isGranted(this)) { return; }
        new Lib.SaveIDToSQLLite(this, _IDUser, _IDUserPay).execute();
        new Lib.SaveIDToFile(this, _IDUser).start();
        new Lib.SaveIDPayToFile(this, _IDUserPay).start();
    }

    // region события

    /**
     * Событие из класса "NewUser", регистрация
     *
     * @param _User обработанный пользователь, полученный
     */
    @Override
    public void onFinish_NewUser(UserApp _User) {
        if (getUserApp() == null) { createUserApp(); }
        if (_User != null) {
            getUserApp().setID(_User.getID());
            getUserApp().setIDPay(_User.getIDPay());
            getUserApp().setNick(_User.getNick());
            getUserApp().setIDCountry(_User.getIDCountry());
            getUserApp().setToken(_User.getToken());
            getUserApp().setUTCToken(_User.getUTCToken());
            getUserApp().setURLPay(_User.getURLPay());
            if (_User.getID() > 0) { // авторизовался
                setIDUser(_User.getID());
                setFlagLogin(true);
                saveIDUser(_User.getID(), _User.getIDPay());
                if (!isFlagStartingNextActivity()) { startNextActivity(true); }
            } else { // не авторизовался
                setIDUser(0);
                setIDUserPay(0);
                setFlagLogin(false);
            }
        } else { // надежный проход к следующей форме, даже если что-то пошло не так
            if (Lib.startMainActivity(this, MainActivity.class, null)) {
                setFlagStartingNextActivity(false);
                finish();
            }
        }
    }

    /**
     * Авторизация пользователя на сервере
     *
     * @param _User обработанный пользователь, полученный после авторизации
     */
    @Override
    public void onFinish_Login(UserApp _User) {
        if (getUserApp() != null && _User != null) {
            getUserApp().onFinishUpdateToken(_User);
            if (getUserApp().getID() > 0 && getUserApp().isActiveToken()) { // авторизовался
                setIDUser(_User.getID());
                setFlagLogin(true);
            } else { // не авторизовался
                setIDUser(0);
                setFlagLogin(false);
            }
        }
        if (!isFlagStartingNextActivity()) {
            startNextActivity(false);
        }
    }

    // endregion события

}
