package ru.ixbeza.work2022.API.Select;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.work2022.Games.Target;

public class GetGame implements POST.Callback {

    // Переменные
    private Context mContext;
    private Callback mCallback;
    private ConcurrentHashMap<String, Target> mTargets = new ConcurrentHashMap<>();

    // Конструктор
    public GetGame(Context context, Callback callback) {
        // Сохраним переменные
        this.mContext = context;
        this.mCallback = callback;
    }

    // Функция для получения контекста
    private Context getContext() {
        return this.mContext;
    }

    // Функция для получения колбэка
    private Callback getCallback() {
        return this.mCallback;
    }

    // Интерфейс для возврата результата
    public interface Callback {
        // Функция возврата результата
        void onFinish_GetGame(ConcurrentHashMap<String, Target> Targets);
    }

    // Когда завершится выполнение запроса
    @Override
    public void onFinish(boolean isOK, Map<String, JSONObject> Result) {

        // Если все ок
        if (isOK) {
            getTargets(Result);
        } else {
            // Вернем нулл
            if (getCallback() != null) {
                getCallback().onFinish_GetGame(null);
            }
        }
    }

    // Начать выполнение запроса
    public void start(int IDUser, String IDGame) {

        // Проверим
        if (IDUser < 1 || IDGame == null) {
            return;
        }

        // Сформируем строку для запроса
        String strPars = "iduser=" + Integer.toString(IDUser);
        strPars = strPars + "&idgame=" + IDGame;

        // Получим ключ для подписи
        String Key = Lib.decryptString("WcZ;Rb586HcCVSUE");
        try {
            Key = URLEncoder.encode(Key, "UTF-8");
        } catch (Exception e) {
            // Если ошибка, запрос не делаем
            return;
        }

        // Добавим ключ
        strPars = strPars + "&key=" + Key;

        // Добавим время
        long Time = Lib.currentTime(0);
        strPars = strPars + "&time=" + Long.toString(Time);

        // Сформируем подпись
        String Sign = Key + "_" + IDGame + "_" + Long.toString(Time - 10L);
        Sign = Lib.encStringSHA1(Sign);
        try {
            Sign = "&sign=" + URLEncoder.encode(Sign, "UTF-8");
        } catch (Exception e) {
            // Если ошибка, запрос не делаем
            return;
        }

        // Добавим подпись к параметрам
        strPars = strPars + Sign;

        // Создадим задание
        POST httpTask = new POST("https://api.vendor.example/work/games/get_game.php", strPars, this);

        // Сделаем запрос
        httpTask.execute();
    }

    // Обрабатываем ответ
    private void getTargets(Map<String, JSONObject> Source) {

        // Если нет ответа
        if (Source == null || getContext() == null) {

            // Вернем нулл
            retNull();
            return;
        }

        // Пытаемся получить массив целей
        JSONObject jsonTargets = Source.get("targets");
        if (jsonTargets == null) {
            // ничего чем не можем помочь
            retNull();
            return;
        }

        // Пробуем распарсить массив
        JSONArray jsonArrTargets = null;
        try {
            jsonArrTargets = jsonTargets.getJSONArray("targets");
        } catch (Exception e) {
            // если нет массива, то ничего и не получится
            retNull();
            return;
        }
        if (jsonArrTargets == null) {
            retNull();
            return;
        }

        // Пойдем по массиву целей
        JSONObject jsonTarget;
        mTargets = new ConcurrentHashMap<>();
        int length = jsonArrTargets.length();
        for (int i = 0; i < length; i++) {

            // Пробуем взять следующий элемент
            try {
                jsonTarget = (JSONObject) jsonArrTargets.get(i);
            } catch (Exception e) {
                // Если совсем не вышло то пусть старшие поймут что то тут не так
                retNull();
                return;
            }

            // Если нашли
            if (jsonTarget != null) {

                // Попытаемся получить данные
                String ID;
                Integer IDType;
                String IDGame;
                Integer Score;
                Integer Status;
                Long Create_UTC_Seconds;
                try {
                    ID = Lib.getStringValueFromJSON(jsonTarget, "id");
                    IDType = Lib.getIntegerValueFromJSON(jsonTarget, "idtype");
                    IDGame = Lib.getStringValueFromJSON(jsonTarget, "idgame");
                    Score = Lib.getIntegerValueFromJSON(jsonTarget, "score");
                    Status = Lib.getIntegerValueFromJSON(jsonTarget, "status");
                    Create_UTC_Seconds = Lib.getLongValueFromJSON(jsonTarget, "create_utc_seconds");
                } catch (Exception e) {
                    // Если ошибка, вернем нулл
                    retNull();
                    return;
                }

                // Если все ок, то добавим цель
                if (ID != null && IDType != null && IDGame != null && Score != null
                        && Status != null && Create_UTC_Seconds != null) {

                    // Создадим игровую сущность
                    Target SpaceTarget = new Target(IDType);
                    SpaceTarget.setID(ID);
                    SpaceTarget.setIDGame(IDGame);
                    SpaceTarget.setScore(Score);
                    SpaceTarget.setStatus(Status);
                    SpaceTarget.setCreate_UTC_Seconds(Create_UTC_Seconds * 1000L);

                    // Добавим в массив
                    mTargets.put(SpaceTarget.getID(), SpaceTarget);
                }
            }
        }

        //Вернем массив целей
        if (getCallback() != null) {
            getCallback().onFinish_GetGame(mTargets);
        }
    }

    // Вернем NUll
    private void retNull() {

        // Вернем нулл
        if (getCallback() != null) {
            getCallback().onFinish_GetGame(null);
        }
    }
}
