package ru.ixbeza.work2022.API.Select;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.work2022.Games.Game;

public class GetGames implements POST.Callback {

    // Переменные
    private Context mContext;
    private Callback mCallback;
    private ArrayList<Game> mGames = new ArrayList<>();

    // Конструктор
    public GetGames(Context context, Callback callback) {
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
        void onFinish_GetGames(ArrayList<Game> Games);
    }

    // Когда завершится выполнение запроса
    @Override
    public void onFinish(boolean isOK, Map<String, JSONObject> Result) {

        // Если все ок
        if (isOK) {
            getGames(Result);
        } else {
            // Вернем нулл
            if (getCallback() != null) {
                getCallback().onFinish_GetGames(null);
            }
        }
    }

    // Начать выполнение запроса
    public void start(UserApp User) {

        // Проверим
        if (User == null) {
            return;
        }
        if (User.getID() < 1) {
            return;
        }

        // Сформируем строку для запроса
        String strPars = "iduser=" + Integer.toString(User.getID());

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
        String Sign = Key + "_" + Long.toString(Time - 10L) +
                "_" + Integer.toString(User.getID());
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
        POST httpTask = new POST("https://api.vendor.example/work/games/get_games.php", strPars, this);
        httpTask.setToken(User.getToken());

        // Сделаем запрос
        httpTask.execute();
    }

    // Обрабатываем ответ
    private void getGames(Map<String, JSONObject> Source) {

        // Если нет ответа
        if (Source == null || getContext() == null) {

            // Вернем нулл
            retNull();
            return;
        }

        // Пытаемся получить массив игр
        JSONObject jsonGames = Source.get("games");
        if (jsonGames == null) {
            // ничего чем не можем помочь
            retNull();
            return;
        }

        // Пробуем распарсить массив
        JSONArray jsonArrGames = null;
        try {
            jsonArrGames = jsonGames.getJSONArray("games");
        } catch (Exception e) {
            // если нет массива, то ничего и не получится
            retNull();
            return;
        }
        if (jsonArrGames == null) {
            retNull();
            return;
        }

        // Пойдем по массиву игр
        JSONObject jsonGame;
        mGames = new ArrayList<>();
        int length = jsonArrGames.length();
        for (int i = 0; i < length; i++) {

            // Пробуем взять следующий элемент
            try {
                jsonGame = (JSONObject) jsonArrGames.get(i);
            } catch (Exception e) {
                // Если совсем не вышло то пусть старшие поймут что то тут не так
                retNull();
                return;
            }

            // Если нашли
            if (jsonGame != null) {

                // Попытаемся получить данные
                String ID;
                Integer Score;
                Integer Time;
                Integer Status;
                Long Create_UTC_Seconds;
                try {
                    ID = Lib.getStringValueFromJSON(jsonGame, "id");
                    Score = Lib.getIntegerValueFromJSON(jsonGame, "score");
                    Time = Lib.getIntegerValueFromJSON(jsonGame, "time");
                    Status = Lib.getIntegerValueFromJSON(jsonGame, "status");
                    Create_UTC_Seconds = Lib.getLongValueFromJSON(jsonGame, "create_utc_seconds");
                } catch (Exception e) {
                    // Если ошибка, вернем нулл
                    retNull();
                    return;
                }

                // Если все ок, то добавим игру
                if (ID != null && Score != null && Time != null
                        && Status != null && Score != null
                        && Create_UTC_Seconds != null) {

                    // Создадим игровую сущность
                    Game Selected = new Game();
                    Selected.setID(ID);
                    Selected.setTime(Time);
                    Selected.setStatus(Status);
                    Selected.setScore(Score);
                    Selected.setCreate_UTC_Seconds(Create_UTC_Seconds * 1000L);

                    // Добавим в массив
                    mGames.add(Selected);
                }
            }
        }

        //Вернем массив игр
        if (getCallback() != null) {
            getCallback().onFinish_GetGames(mGames);
        }
    }

    // Вернем NUll
    private void retNull() {

        // Вернем нулл
        if (getCallback() != null) {
            getCallback().onFinish_GetGames(null);
        }
    }
}
