/*
 * Runs one form-encoded HTTP POST on a background thread and hands the parsed reply back on the UI
 * thread. The constructor stores URL, body and callback. execute then runs doInBackground, which
 * opens the connection, may add a bearer header, writes the body, reads the reply through
 * readAnswer and files each JSON object under its first key. onPostExecute calls the callback with
 * whether the "result" entry is 1, plus the map. The threads share state only through the flag and
 * result fields, and setToken has to be called before execute.
 */
package ru.ixbeza.lib.API;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.lib.Lib;

public class POST extends AsyncTask<Void, Void, Void>{

    private Callback mCallback; // callback

    private HttpURLConnection mConnect; // connect

    private String mURLString; // строка url
    private String mParametersString; // строка параметров

    private JSONArray mResultArray; // массив результата
    /**
     * Holds each reply element under its first key; a later element with the same key replaces the
     * earlier one.
     */
    private Map<String, JSONObject> mResult;

    private String mAnswerString = null; // строка ответа
    private String mErrorString; // строка ошибки
    private String mToken; // токен авторизации

    /**
     * mFlagError is set on any failure, and mFlagAnswer only once a non-empty array has parsed.
     */
    private boolean mFlagError; // флаг ошибки
    private boolean mFlagConnect; // флаг подключения
    private boolean mFlagAnswer; // флаг ответа

    // конструктор
    public POST(String _URL, String _Par, Callback _Callback) {

        super();

        // The map is never reassigned, so callbacks receive this same non-null map even when
        // nothing was read.
        this.mResult = new HashMap<>();

        this.mErrorString = "";
        this.mFlagError = false;
        this.mFlagConnect = false;
        this.mFlagAnswer = false;

        this.mCallback = _Callback;

        this.mURLString = _URL;
        this.mParametersString = _Par;

    }

    // callback
    private Callback getCallback() {
        return this.mCallback;
    }

    // флаг ошибки
    private boolean isError() {
        return this.mFlagError;
    }

    //флаг подключения
    private boolean isConnect() {
        return this.mFlagConnect;
    }

    //флаг ответа
    private boolean isAnswer() {
        return this.mFlagAnswer;
    }

    //ответ
    private JSONArray getAnswer() {
        return this.mResultArray;
    }

    //результат
    private Map<String, JSONObject> getResult() {
        return this.mResult;
    }

    //проверка результата
    private boolean isOKResult() {
         if (this.mResult == null)
             return false;

         // Expects a reply element such as {"result":1}. That gives true, while another number, a
         // missing entry or an unreadable value gives false.
         JSONObject rArray = this.mResult.get("result");
         if (rArray == null)
             return false;

         boolean flagRet = false;

         try {
             Integer result = Lib.getIntegerValueFromJSON(rArray, "result");
             if (result != null) {
                 if (result == 1)
                     flagRet = true;
             }
         } catch(Exception ignored) { }

         return flagRet;
     }

    // токен авторизации
    public void setToken(String _Value) {
         this.mToken = _Value;
    }
    private String getToken() {
        return this.mToken;
    }

    // установка авторизации
    private void setAuthorization(HttpURLConnection _Connect) {

        // если нет коннекта
        if (_Connect == null)
            return;

        // если нет токена
        if (this.getToken() == null )
            return;

        try {

            StringBuilder builder =  new StringBuilder();
            // The header carries the URL-encoded SHA-1 form of the token from Lib.encStringSHA1,
            // not the raw token. Any exception leaves the request without this header.
            builder.append("Bearer ").append(URLEncoder.encode(Lib.encStringSHA1(this.getToken()), "UTF-8"));

            _Connect.setRequestProperty("Authorization", builder.toString());

        } catch(Exception ignored) {
        }

    }
    // выполнение в фоне
    @Override
    protected Void doInBackground(Void... params) {

        // если нет строки url
        if (this.mURLString == null) {
            // With no URL no connection is made; onPostExecute still calls the callback with false
            // and an empty map.
            this.mFlagError = true;
            return null;
        }

        try {

            // получаем объект коннекта
            this.mConnect = (HttpURLConnection) new URL(this.mURLString).openConnection();

            // если нет коннекта
            if (this.mConnect == null) {
                this.mFlagConnect = false;
                this.mFlagError = true;
                return null;
            }

            this.mFlagConnect = true;

            // установка метода
            this.mConnect.setRequestMethod("POST");
            // ждем от него ответ
            this.mConnect.setDoInput(true);

            // если есть параметры
            if (this.mParametersString != null ) {

                // Output, content headers and the bearer header are set only when there is a body.
                // A token set on a request with no body is therefore never sent.
                this.mConnect.setDoOutput(true);

                this.mConnect.setRequestProperty("Content-Type","application/x-www-form-urlencoded" );
                this.mConnect.setRequestProperty("Content-Length", Integer.toString( this.mParametersString.getBytes().length ));

                // если есть токен
                if (this.getToken() != null ) {

                    // установка авторизации
                    this.setAuthorization(this.mConnect);
                }

                // отправляем параметры
                try (OutputStream out = this.mConnect.getOutputStream()) {
                    out.write(this.mParametersString.getBytes("UTF-8"));
                }
            }

            // подключаемся
            this.mConnect.connect();

            // получаем ответ
            this.mResultArray = this.readAnswer();
            // Null covers a read error, a parse error and an empty body; readAnswer has already
            // set the matching flags.
            if (this.mResultArray == null) {
                this.mFlagAnswer = false;
                return null;
            }

            this.mFlagAnswer = true;

            int countElement = this.mResultArray.length();

            JSONObject element;
            String key;

            for (int i = 0; i < countElement; i++) {

                element = null;
                try {
                    // Each element has to be a JSON object; a failed cast or lookup leaves element
                    // null and stops parsing with an error.
                    element = (JSONObject) this.mResultArray.get(i);
                } catch (Exception e) {
                    this.mFlagError = true;
                }
                if (element == null) {
                    this.mFlagError = true;
                    return null;
                }

                try {

                    // An empty object makes next() throw, which stops parsing with an error. With
                    // several keys, the object's key order decides which one is used.
                    key = element.keys().next();
                    this.mResult.put(key, element);

                } catch (Exception e) {
                    this.mFlagError = true;
                    return null;
                }
            }

        } catch (Exception e) {
            // Any exception while opening, writing or connecting ends here, keeping its text in
            // mErrorString.
            this.mFlagError = true;
            this.mErrorString = e.toString();
            // разрываем соединение
            if (this.mConnect != null)
                this.mConnect.disconnect();
        }

        return null;
    }

    // действия после выполнения
    @Override
    protected void onPostExecute(Void result) {

        // если нет ошибок
        if (!this.isError() && this.isAnswer()) {

            // если есть callback
            if (this.getCallback() != null) {
                // Runs on the UI thread after doInBackground, so callbacks may touch views. The
                // success flag is worked out again from the result map at this point.
                this.getCallback().onFinish(this.isOKResult(), this.getResult());
            }

        } else {

            // если есть callback
            if (this.getCallback() != null) {
                this.getCallback().onFinish(this.isOKResult(), this.getResult());
            }

        }


    }

    // чтение ответа
    private JSONArray readAnswer() {

        // если нет конекта
        if ((!this.isConnect()) || (this.mConnect == null))
            this.mFlagError = true;

        // Builds the whole body by joining lines without separators, which JSON parsing tolerates.
        InputStream in = null; // поток
        BufferedReader reader = null; // буфер
        String rowString = null; // строка чтения

        try {

            // получаем ответ
            in = this.mConnect.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            StringBuilder builder = new StringBuilder();

            String nextString;

            while((nextString = reader.readLine()) != null) {
                builder.append(nextString);
            }

            rowString = builder.toString();

            // Keeps only the text from the first '[' to the last ']', so "ok[{...}]" becomes
            // "[{...}]". A body with no '[' makes indexOf return -1, substring throws, and the
            // read counts as an error.
            rowString = rowString.substring(rowString.indexOf("["), rowString.lastIndexOf("]") + 1);

            // закрываем поток и буфер
            in.close();
            reader.close();

        } catch (Exception e) {
            this.mFlagError = true;
            this.mErrorString = "readanswer_" + e.toString();

        } finally {
            // разрываем соединение
            this.mConnect.disconnect();
        }

        // если ошибка
        if (this.isError())
            return null;

        // если нет строки ответа
        if (rowString == null) {
            // Any error flagged above, including one from an earlier step, makes this return null
            // before the string is parsed.
            this.mFlagAnswer = false;
            return null;
        }

        // если строка ответа пустая
        if (rowString.trim().equals("")) {
            // A body of whitespace only counts as no answer rather than an error.
            this.mFlagAnswer = false;
            return null;
        }

        try {

            // A string that is not valid JSON sets both the error flag and no-answer, and the
            // method returns null.
            return new JSONArray(rowString);

        } catch (Exception e) {

            this.mFlagError = true;
            this.mFlagAnswer = false;
            this.mErrorString = e.toString();

        }

        return null;
    }

    // callback
    public interface Callback {
        /**
         * _isOK is true only when the result entry reads as 1, and _Result is the non-null map of
         * reply objects.
         */
        void onFinish(boolean _isOK, Map<String, JSONObject> _Result);
    }
}
