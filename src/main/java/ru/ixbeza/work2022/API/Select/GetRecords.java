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

public class GetRecords implements POST.Callback {

    // Переменные
    private Context mContext;
    private Callback mCallback;
    private ArrayList<UserApp> mUsers = new ArrayList<>();

    // Конструктор
    public GetRecords(Context context, Callback callback) {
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
        void onFinish_GetRecords(ArrayList<UserApp> Users);
    }

    // Когда завершится выполнение запроса
    @Override
    public void onFinish(boolean isOK, Map<String, JSONObject> Result) {

        // Если все ок
        if (isOK) {
            getUsers(Result);
        } else {
            // Вернем нулл
            if (getCallback() != null) {
                getCallback().onFinish_GetRecords(null);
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
        POST httpTask = new POST("https://api.vendor.example/work/games/get_records.php", strPars, this);
        httpTask.setToken(User.getToken());

        // Сделаем запрос
        httpTask.execute();
    }

    // Обрабатываем ответ
    private void getUsers(Map<String, JSONObject> Source) {

        // Если нет ответа
        if (Source == null || getContext() == null) {

            // Вернем нулл
            retNull();
            return;
        }

        // Пытаемся получить массив рекордов
        JSONObject jsonRecords = Source.get("records");
        if (jsonRecords == null) {
            // ничего чем не можем помочь
            retNull();
            return;
        }

        // Пробуем распарсить массив
        JSONArray jsonArrRecords = null;
        try {
            jsonArrRecords = jsonRecords.getJSONArray("records");
        } catch (Exception e) {
            // если нет массива, то ничего и не получится
            retNull();
            return;
        }
        if (jsonArrRecords == null) {
            retNull();
            return;
        }

        // Пойдем по массиву рекордов
        JSONObject jsonRecord;
        mUsers = new ArrayList<>();
        int length = jsonArrRecords.length();
        for (int i = 0; i < length; i++) {

            // Пробуем взять следующий элемент
            try {
                jsonRecord = (JSONObject) jsonArrRecords.get(i);
            } catch (Exception e) {
                // Если совсем не вышло то пусть старшие поймут что то тут не так
                retNull();
                return;
            }

            // Если нашли
            if (jsonRecord != null) {

                // Попытаемся получить данные
                Integer IDUser;
                String Nick;
                String IDCountry;
                Integer Place;
                Integer Max_Score;
                try {
                    IDUser = Lib.getIntegerValueFromJSON(jsonRecord, "iduser");
                    Nick = Lib.getStringValueFromJSON(jsonRecord, "nick");
                    IDCountry = Lib.getStringValueFromJSON(jsonRecord, "idcountry");
                    Place = Lib.getIntegerValueFromJSON(jsonRecord, "place");
                    Max_Score = Lib.getIntegerValueFromJSON(jsonRecord, "max_score");
                } catch (Exception e) {
                    // Если ошибка, вернем нулл
                    retNull();
                    return;
                }

                // Если все ок, то добавим юзера
                if (IDUser != null && Nick != null && IDCountry != null
                        && Place != null && Max_Score != null) {

                    // Создадим форму параметрам пользователя
                    UserApp userTop = new UserApp(IDUser);
                    userTop.setNick(Nick);
                    userTop.setIDCountry(IDCountry);
                    userTop.setPlace(Place);
                    userTop.setScore(Max_Score);

                    // Добавим в массив
                    mUsers.add(userTop);
                }
            }
        }

        //Вернем массив пользователей
        if (getCallback() != null) {
            getCallback().onFinish_GetRecords(mUsers);
        }
    }

    // Вернем NUll
    private void retNull() {

        // Вернем нулл
        if (getCallback() != null) {
            getCallback().onFinish_GetRecords(null);
        }
    }
}
