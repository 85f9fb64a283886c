package ru.ixbeza.work2022.API.Insert;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.work2022.Games.Game;

/**
 * New Game
 */
public class NewGame implements POST.Callback {

    /**
     * событие
     */
    public interface Callback {
        /**
         * старт парсинга события
         *
         * @param _IDGame ID игры
         * @param _isNew запрос выполнен успешно
         */
        void onFinish_NewGame(String _IDGame, boolean _isNew);
    }

    private Context mContext;
    private Callback mCallback;

    /**
     * Конструктор
     *
     * @param _Context       контекст
     * @param _Callback      обратный метод
     */
    public NewGame(Context _Context, Callback _Callback) {
        super();
        mContext = _Context;
        mCallback = _Callback;
    }

    private Context getContext() {
        return mContext;
    }
    private Callback getCallback() { return mCallback; }

    /**
     * Событие от базового класса
     *
     * @param _isOK       статус: успешное исполнение
     * @param _Result     данные, полученные после исполнения запроса
     */
    @Override
    public void onFinish(boolean _isOK, Map<String, JSONObject> _Result) {
        if (_isOK) {
            if (getCallback() != null) {
                // получаем ID игры
                String _IDGame = getIDGame(_Result);
                getCallback().onFinish_NewGame(_IDGame, true);
            }
        } else {
            if (getCallback() != null) {
                getCallback().onFinish_NewGame(null, false);
            }
        }
    }

    /**
     * Парсинг
     *
     * @param _Source данные, полученные после исполнения запроса
     * @return строка с ID игры
     */
    private String getIDGame(Map<String, JSONObject> _Source) {
        if (_Source == null) { return null; }
        if (getContext() == null) { return null; }
        JSONObject _JSONObject = null;
        _JSONObject = _Source.get("idgame");
        if (_JSONObject == null) { return null; }
        String _Result = null;
        try {
            _Result = Lib.getStringValueFromJSON(_JSONObject, "idgame");
        } catch (Exception _Ignored) { }
        return _Result;
    }

    /**
     * Обновление информации об игре - отправка информации на сервер
     *
     * @param _User информация о пользователе
     * @param _Game игра
     */
    public void start(UserApp _User, Game _Game) {
        if (_User == null || _Game == null) { return; }
        // идентификатор
        String _URL = "idgame=" + _Game.getID() + "&status=" + Integer.toString(_Game.getStatus());
        // пользователь
        if (_User != null && _User.getID() != 0) { _URL += "&iduser=" + Integer.toString(_User.getID()); }
        // дополнительные данные
        String _Key = Lib.decryptString("WcZ;Rb586HcCVSUE");
        String Key;
        try {
            Key = java.net.URLEncoder.encode(_Key, "UTF-8");
        } catch (Exception _Ignore) { return; }
        // ключ
        _URL = _URL + "&key=" + Key;
        // метка времени
        long _Time = Lib.currentTime(0);
        _URL = _URL + "&time=" + Long.toString(_Time);
        // подпись
        String _Sign = Lib.encStringSHA1(Key + "_" + Long.toString(_Time - 10) + "_" + Integer.toString(_User.getID()));
        try {
            _URL = _URL + "&sign=" + java.net.URLEncoder.encode(_Sign, "UTF-8");
        } catch (Exception _Ignore) { return; }
        // запуск
        POST _Task = new POST("https://api.vendor.example/work/games/new_game.php", _URL, this);
        _Task.setToken(_User.getToken());
        _Task.execute();
    }

}
