package ru.ixbeza.work2022.API.Insert;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.work2022.Ad.LookAd;

/**
 * Создание новой записи о просмотре рекламы
 * Парсинг
 */
public class NewLookAd implements POST.Callback {

    /**
     * событие
     */
    public interface Callback {
        /**
         * старта парсинга события
         *
         * @param _IDLookAd ID
         * @param _isNew запрос выполнен успешно
         */
        void onFinish_NewLookAd(String _IDLookAd, boolean _isNew);
    }

    private LookAd mLookAd;
    private Context mContext;
    private Callback mCallback;

    /**
     * Конструктор
     *
     * @param _Context       контекст
     * @param _Callback      обратный метод
     */
    public NewLookAd(Context _Context, Callback _Callback) {
        super();
        mContext = _Context;
        mCallback = _Callback;
    }

    private Context getContext() {
        return mContext;
    }
    private Callback getCallback() { return mCallback; }

    /**
     * Событие
     *
     * @param _isOK       статус: успешное исполнение
     * @param _Result     данные, полученные после исполнения запроса
     */
    @Override
    public void onFinish(boolean _isOK, Map<String, JSONObject> _Result) {
        if (_isOK) {
            if (getCallback() != null && mLookAd != null) {
                getCallback().onFinish_NewLookAd(mLookAd.getID(), true);
            }
        } else {
            if (getCallback() != null) {
                getCallback().onFinish_NewLookAd(null, false);
            }
        }
    }

    /**
     * Отправка информации о просмотре рекламы на сервер
     *
     * @param _User информация о пользователе
     * @param _LookAd данные о просмотре
     */
    public void start(UserApp _User, LookAd _LookAd) {
        if (_User == null || _LookAd == null) { return; }
        mLookAd = _LookAd;
        // идентификатор
        String _URL = "idlookad=" + _LookAd.getID();
        // источник
        if (_LookAd.getIDSource() != null) { _URL += "&idsource=" + _LookAd.getIDSource(); }
        // цель
        if (_LookAd.getIDTarget() != null) { _URL += "&idtarget=" + _LookAd.getIDTarget(); }
        // пользователь
        if (_User != null) {
            if (_User.getID() > 0) { _URL += "&iduser=" + Integer.toString(_User.getID()); }
            if (_User.getIDPay() > 0) { _URL += "&iduser_pay=" + Integer.toString(_User.getIDPay()); }
        }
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
        String _Sign = Lib.encStringSHA1(Key + "_" + Long.toString(_Time - 10) + "_" +
                _LookAd.getIDSource() + "_" +
                _LookAd.getIDTarget() + "_" +
                Integer.toString(_User.getID()) + "_" +
                Integer.toString(_User.getIDPay()));
        try {
            _URL = _URL + "&sign=" + java.net.URLEncoder.encode(_Sign, "UTF-8");
        } catch (Exception _Ignore) { return; }
        // запуск
        POST _Task = new POST("https://api.vendor.example/work/ads/new_look_ad.php", _URL, this);
        _Task.setToken(_User.getToken());
        _Task.execute();
    }

}
