/*
 * Sends a game's status, time and targets to the server as a signed form body, then reports the
 * game ID from the reply through Callback. start builds the body in this order: game fields, a
 * comma-joined list of bracketed target tuples, the user ID, then key, time and SHA-1 sign. It
 * hands the body to POST with this object as POST's callback. POST then calls onFinish, which
 * reads the game ID from the "idgame" entry of the result map via getIDGame and forwards it, or
 * forwards null with false on failure.
 */
package ru.ixbeza.work2022.API.Insert;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.work2022.Games.Game;
import ru.ixbeza.work2022.Games.Target;

/**
 * New Targets
 */
public class NewTargets implements POST.Callback {

    /**
     * событие
     */
    public interface Callback {
        /**
         * старт парсинга события
         *
         * @param _IDGame ID игры, по какой игре записывали цели
         * @param _isOK  запрос выполнен успешно
         */
        void onFinish_NewTargets(String _IDGame, boolean _isOK);
    }

    /**
     * Only checked for null by the parsers; a null context makes them return null even after a
     * successful request.
     */
    private Context mContext;
    private Callback mCallback;

    /**
     * Конструктор
     *
     * @param _Context       контекст
     * @param _Callback      обратный метод
     */
    public NewTargets(Context _Context, Callback _Callback) {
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
     * @param _isOK   статус: успешное исполнение
     * @param _Result данные, полученные после исполнения запроса
     */
    @Override
    public void onFinish(boolean _isOK, Map<String, JSONObject> _Result) {
        if (_isOK) {
            if (getCallback() != null) {
                // получаем ID игры
                String _IDGame = getIDGame(_Result);
                // Success is reported with true even when no ID could be parsed, so the receiver
                // may get null together with true.
                getCallback().onFinish_NewTargets(_IDGame, true);
            }
        } else {
            if (getCallback() != null) {
                getCallback().onFinish_NewTargets(null, false);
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
        // Returns null when the map, the context or the "idgame" entry is missing, or when reading
        // the value throws.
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
     * Обновление информации о целях в игре - отправка информации на сервер
     *
     * @param _User информация о пользователе
     * @param _Game игра
     */
    public void start(UserApp _User, Game _Game) {
        // Without both objects nothing is sent and the callback is never called.
        if (_User == null || _Game == null) { return; }
        // идентификатор игры
        String _URL = "idgame=" + _Game.getID() + "&status=" + Integer.toString(_Game.getStatus()) + "&time_game=" + Long.toString(_Game.getTime());
        // цели в игре (список)
        String _Targets = null;
        if (_Game.getTargets() != null) {
            if (_Game.getTargets().size() > 0) {
                // _Count goes up for every key, including keys whose target is null and skipped.
                int _Count = 0;
                _Targets = "";
                for (String _Key : _Game.getTargets().keySet()) {
                    _Count++;
                    Target _Target = _Game.getTargets().get(_Key);
                    if (_Target == null) { continue; }
                    // The comma goes before each entry after the first key, so two targets give
                    // "(...),(...)".
                    if (_Count > 1) { _Targets = _Targets + ","; }
                    // Each tuple holds, in order: the quoted ID with single quotes doubled, type,
                    // the quoted game ID, status, creation date, creation time and raw seconds.
                    _Targets = _Targets + "(";
                    // id
                    _Targets = _Targets + "'" + String.valueOf(_Target.getID()).replace("'", "''") + "'";
                    // type
                    _Targets = _Targets + "," + Integer.toString(_Target.getType());
                    // idgame
                    _Targets = _Targets + ",'" + String.valueOf(_Target.getIDGame()).replace("'", "''") + "'";
                    // status
                    _Targets = _Targets + "," + Integer.toString(_Target.getStatus());
                    // время создания (дата, время, время в UTC)
                    _Targets = _Targets + ",from_unixtime(" + Long.toString(_Target.getCreate_UTC_Seconds() / 1000) + ",'%Y-%m-%d')";
                    // The creation value is divided by 1000 in all three fields, e.g. 1500 becomes
                    // 1.
                    _Targets = _Targets + ",from_unixtime(" + Long.toString(_Target.getCreate_UTC_Seconds() / 1000) + ",'%H:%i:%s')";
                    _Targets = _Targets + "," + Long.toString(_Target.getCreate_UTC_Seconds() / 1000);
                    _Targets = _Targets + ")";
                }
            }
            if (_Targets != null) {
                // matches("") is true only for an empty string, so an empty list is not sent.
                if (!_Targets.matches("")) {
                    try {
                        // A failed encoding here ends the send silently, with no callback; the
                        // later encodings behave the same.
                        _URL += "&str_targets=" + java.net.URLEncoder.encode(_Targets, "UTF-8");
                    } catch (Exception _Ignore) { return; }
                }
            }
        }
        // пользователь
        if (_User != null) {
            // A user ID of 0 or below is left out of the body but still goes into the signature.
            if (_User.getID() > 0) {
                _URL += "&iduser=" + Integer.toString(_User.getID());
            }
        }
        // дополнительные данные
        String _Key = Lib.decryptString("WcZ;Rb586HcCVSUE");
        String Key;
        try {
            // The encoded key, not the raw one, is what both the body and the signature use.
            Key = java.net.URLEncoder.encode(_Key, "UTF-8");
        } catch (Exception _Ignore) { return; }
        // ключ
        _URL = _URL + "&key=" + Key;
        // метка времени
        long _Time = Lib.currentTime(0);
        _URL = _URL + "&time=" + Long.toString(_Time);
        // подпись
        String _Sign = Lib.encStringSHA1(Key + "_" + Long.toString(_Time - 10) + "_" + _Game.getID() + "_" + Integer.toString(_User.getID()));
        // The signature computed just above uses the time minus 10: a time of 1000 is sent as 1000
        // but signed as 990, in the form key_990_gameID_userID.
        try {
            _URL = _URL + "&sign=" + java.net.URLEncoder.encode(_Sign, "UTF-8");
        } catch (Exception _Ignore) { return; }
        // запуск
        POST _Task = new POST("https://api.vendor.example/work/games/new_targets.php", _URL, this);
        // The user's token is passed to the request alongside the signed body.
        _Task.setToken(_User.getToken());
        // Results come back to onFinish, since this object was given to POST as its callback.
        _Task.execute();
    }

    /**
     * Парсинг
     *
     * @param _Source данные, полученные после исполнения запроса
     * @return результат запроса
     */
    private String getResult(Map<String, JSONObject> _Source) {
        // Reads the "result" entry the same way getIDGame reads "idgame", returning null on any
        // missing piece or exception.
        if (_Source == null) { return null; }
        if (getContext() == null) { return null; }
        JSONObject _JSONObject = null;
        _JSONObject = _Source.get("result");
        if (_JSONObject == null) { return null; }
        String _Result = null;
        try {
            _Result = Lib.getStringValueFromJSON(_JSONObject, "result");
        } catch (Exception _Ignored) { }
        return _Result;
    }

}
