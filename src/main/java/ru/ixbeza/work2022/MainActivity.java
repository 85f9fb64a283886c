package ru.ixbeza.work2022;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.HashSet;

import ru.ixbeza.lib.API.Insert.NewVisit;
import ru.ixbeza.lib.API.Select.GetUser;
import ru.ixbeza.lib.API.Update.Login;
import ru.ixbeza.lib.Error.ErrorToDB;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.work2022.API.Insert.NewGame;
import ru.ixbeza.work2022.API.Insert.NewLookAd;
import ru.ixbeza.work2022.API.Insert.NewTargets;
import ru.ixbeza.work2022.API.Select.GetRecords;
import ru.ixbeza.work2022.Ad.LookAd;
import ru.ixbeza.work2022.Ad.LookAds;
import ru.ixbeza.work2022.Games.ArenaActivity;
import ru.ixbeza.work2022.Games.Game;
import ru.ixbeza.work2022.Games.Games;
import ru.ixbeza.work2022.Games.Score;
import ru.ixbeza.work2022.Res.ListRes;

/**
 * Main screen. It shows the user's score and the records list. It also sends game results and ad
 * views that are stored on the phone to the server, and deletes them locally once they are fully
 * sent.
 */
public class MainActivity extends Activity implements
        Login.Callback,
        GetUser.Callback,
        Games.Callback,
        LookAds.Callback,
        NewGame.Callback,
        NewLookAd.Callback,
        NewTargets.Callback,
        Game.Callback,
        LookAd.Callback,
        GetRecords.Callback
{
    private Context mContext;
    private Activity mActivity;
    private Toolbar mToolBar;
    private NavigationView.OnNavigationItemSelectedListener mNavigationItemSelectedListener;
    private UserApp mUserApp;
    private Score mScore;
    private ListRes mListRes;
    private LinearLayout mContainerListRes;
    private Button mButtonExecute;
    // ID игр, целей и просмотров рекламы, уже отправленных на сервер в текущем проходе
    private HashSet<String> mSent = new HashSet<>();

    private Context getContext() {
        return mContext;
    }
    private Activity getActivity() {
        return mActivity;
    }
    private Toolbar getToolBar() {
        return mToolBar;
    }
    private Score getScore() {
        return mScore;
    }
    private LinearLayout getContainerList() {
        return mContainerListRes;
    }
    private ListRes getListRes() {
        return mListRes;
    }
    private Button getButtonExecute() {
        return mButtonExecute;
    }
    /**
     * Returns 0 when there is no user. Code that uploads data treats an ID of 0 or less as "no
     * user".
     */
    private int getIDUser() {
        if (mUserApp == null) {
            return 0;
        }
        return mUserApp.getID();
    }
    private UserApp getUserApp() {
        return mUserApp;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //получаем данные пользователя
        Intent tIntent = getIntent();
        // Null when the starting intent has no user extra. Every later use of mUserApp checks for
        // null first.
        mUserApp = (UserApp)tIntent.getSerializableExtra(ru.ixbeza.lib.Const.PARAMETER_ACTIVITY_USER);

        // init() must run first, because it creates the Score view that setValueViews() fills in.
        init();
        setValueViews();

        new SaveToDB().execute();

        //получаем все данные по текущему пользователю
        new GetUser(this, this).start(getUserApp());

        //запишем все результаты, которые имеются на телнфоне в базу данных
        new Games().new SelectDBInt(getContext(), this).execute();
        //запишем все посещения рекламы на телефоне
        new LookAds().new SelectDBInt(getContext(), this).execute();
    }

    private void init() {
        mContext = this;
        mActivity = this;

        mContainerListRes = findViewById(R.id.containerListRes);


        mToolBar = findViewById(R.id.ToolBar);
        mNavigationItemSelectedListener = new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem _Item) {
                return Drawer.setNavigationItemSelected(mActivity, _Item, getUserApp());
            }
        };
        // The drawer gets the user as it is at creation. Later nick or country changes reach it
        // only through Drawer.setUser in onActivityResult.
        Drawer.initDrawer(mActivity, getUserApp(), mToolBar, mNavigationItemSelectedListener);
        initButtons();

        mScore = new Score(this);
        mScore.init();

        mListRes = new ListRes(this);
        mListRes.init(null, mContainerListRes);
    }
    private void setValueViews() {
        if (getScore() != null) {
            if (getUserApp() != null) {
                getScore().setValue(getUserApp().getScore(), 0, false);
            }
        }
    }
    private void initButtons() {
        mButtonExecute =  findViewById(R.id.buttonExecute);
        mButtonExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _View) {
                Intent tIntentArena = new Intent(_View.getContext(), ArenaActivity.class);
                tIntentArena.putExtra(ru.ixbeza.lib.Const.PARAMETER_ACTIVITY_USER, mUserApp);
                // The request code 12 is not checked on return. onActivityResult branches only on
                // the result code.
                startActivityForResult(tIntentArena, Const.RETURN_FROM_ARENA_ACTIVITY);
            }
        });
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A token is requested only while the user has none. The receiving flag is reset before
        // each request.
        if (mUserApp != null) {
            if (mUserApp.getToken() == null) {
                mUserApp.setFlagisReceivingToken(false);
                mUserApp.updateToken(this, this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mUserApp != null) {
            if (mUserApp.getToken() == null) {
                mUserApp.setFlagisReceivingToken(false);
                mUserApp.updateToken(this, this);
            }
        }
    }


    @Override
    public void onActivityResult(int _RequestCode, int _ResultCode, Intent _Intent) {
        super.onActivityResult(_RequestCode, _ResultCode, _Intent);
        // Result code 10010 carries an edited user, and only its country and nick are copied. Any
        // other result, including a return from the arena, starts a new upload pass for stored
        // games and ad views.
        if (_ResultCode == 10010) {
            if (_Intent != null) {
                UserApp tUserApp = (UserApp)_Intent.getSerializableExtra(ru.ixbeza.lib.Const.PARAMETER_ACTIVITY_USER);
                if (tUserApp != null) {
                    if (getUserApp() != null) {
                        getUserApp().setIDCountry(tUserApp.getIDCountry());
                        getUserApp().setNick(tUserApp.getNick());
                        Drawer.setUser(this, getUserApp());
                    }
                }
            }
        }
        else {
            //после возврата с игры, зарисываем все результаты в БД
            mSent.clear();
            new Games().new SelectDBInt(getContext(), this).execute();
            new LookAds().new SelectDBInt(getContext(), this).execute();
        }
    }


    /**
     * Reads the device user ID off the main thread. Then, back on the main thread, it records the
     * visit and sends stored error files. Nothing is sent if the ID is null or not positive, or if
     * the OS release or app version name is null.
     */
    private class SaveToDB extends AsyncTask<Void, Void, Void> {
        Integer mIDUser;
        public SaveToDB() {
            super();
        }
        public Integer getIDUser() {
            return mIDUser;
        }
        @Override
        protected void onPreExecute (){

        }
        @Override
        protected Void doInBackground(Void... voids) {
            if (getContext() == null) {
                return null;
            }
            //получим уникальное ID текущего телефона
            mIDUser = Lib.getIDUser(getContext(), true, null, false);
            return null;
        }
        @Override
        protected void onPostExecute(Void params) {
            if (getIDUser() == null) {
                return;
            }
            if (getIDUser() <= 0) {
                return;
            }
            if (Build.VERSION.RELEASE == null) {
                return;
            }
            if (Lib.getVersionName(getContext()) == null) {
                return;
            }
            //устнавливаем параметры телефона
            new NewVisit(getContext(), null).start(getUserApp(), Build.VERSION.RELEASE, Lib.getVersionName(getContext()), -1);

            //сохраним ошибки в базу данных
            ErrorToDB tErrorToDB = new ErrorToDB(getIDUser(), getContext());
            tErrorToDB.saveAllFilesErrorToDB();
        }
    }

    /**
     * callback из Login - возвращает юзера после обновления токена
     * @param _UserApp
     */
    @Override
    public void onFinish_Login(UserApp _UserApp) {
        if (_UserApp == null) {
            return;
        }

        if (mUserApp == null) {
            return;
        }
        mUserApp.onFinishUpdateToken(_UserApp);
    }

    /**
     * callback из GetUser - возвращает юзера из базы данных
     * @param _User
     */
    @Override
    public void onFinish_GetUser(UserApp _User) {
        if (_User == null) {
            return;
        }
        if (getUserApp() == null) {
            return;
        }

        // Only these five fields are copied from the server copy. The local ID and all other
        // fields stay as they were.
        getUserApp().setNick(_User.getNick());
        getUserApp().setIDCountry(_User.getIDCountry());
        getUserApp().setScore(_User.getScore());
        getUserApp().setToken(_User.getToken());
        getUserApp().setUTCToken(_User.getUTCToken());

        setValueViews();
        // Records are requested only after a successful user refresh, so the list fills only when
        // the server returned the user.
        new GetRecords(this, this).start(getUserApp());
    }
    /**
     * callback из Games - ищем не записанные результаты игр которые имеются на телефоне и записываем их в БД
     * @param _Games
     */
    @Override
    public void onSelectDBInt(ArrayList<Game> _Games) {
        if (_Games == null) {
            return;
        }
        if (getUserApp() == null) {
            return;
        }
        // Without a positive user ID nothing is uploaded. The rows stay on the phone for the next
        // pass.
        if (getUserApp().getID() <= 0) {
            return;
        }
        // Each game goes through three stages in order. First the result is sent, then the
        // targets, then the local copy is deleted. The callbacks chain: onFinish_NewGame marks the
        // row, onUpdateDBExportedInt selects again, and that sends the targets.
        for (int i = 0; i < _Games.size(); i++) {
            Game tGame = _Games.get(i);
            if (tGame == null) {
                continue;
            }
            if (!tGame.isExported()){
                //если результат игры не сохранен в БД (и еще не отправлен в этом проходе)
                if (mSent.add(tGame.getID())) {
                    new NewGame(this, this).start(getUserApp(), tGame);
                }
                continue;
            }
            if (!tGame.isExportedTargets()){
                //если результаты целей не сохранены в БД (и еще не отправлены в этом проходе)
                if (mSent.add("targets_" + tGame.getID())) {
                    new NewTargets(this, this).start(getUserApp(), tGame);
                }
                continue;
            }
            //если результат игры сохранен в БД удаляем его
            new Games().new DeleteDBInt(getContext(), this).execute();
        }
    }
    /**
     * callback из NewGame - возвращает резултат записи в БД
     * @param _IDGame - ID игры
     * @param _ResultInsert - TrueFalse
     */
    @Override
    public void onFinish_NewGame(String _IDGame, boolean _ResultInsert) {
        if (_IDGame == null) {
            return;
        }
        if (!_ResultInsert) {
            //результат не записан в БД
            return;
        }
        //результат записан в БД

        Game tGame = new Game();
        tGame.setID(_IDGame);
        //устанавливаем метку что результат сохранен в БД
        tGame.new UpdateDBExportedInt(this, this).execute();
    }
    /**
     * callback из NewTargets - возвращает резултат записи в БД
     * @param _IDGame - ID игры
     * @param _ResultInsert - TrueFalse
     */
    @Override
    public void onFinish_NewTargets(String _IDGame, boolean _ResultInsert) {
        if (_IDGame == null) {
            return;
        }
        if (!_ResultInsert) {
            //результат не записан в БД
            return;
        }
        //результат записан в БД

        Game tGame = new Game();
        // Marking the targets as exported leads to onUpdateDBExportedTargetsInt, which fetches the
        // user again so the score reflects the new result.
        tGame.setID(_IDGame);
        //устанавливаем метку что результат сохранен в БД
        tGame.new UpdateDBExportedTargetsInt(this, this).execute();
    }

    /**
     * callback из LookAd - метка что результат сохранен в БД
     */
    @Override
    public void onUpdateLookAdDBExportedInt() {
        //ищем все просмотры рекламы которые не записаны в базу данных
        new LookAds().new SelectDBInt(getContext(), this).execute();
    }
    /**
     * callback из Game - метка что результат сохранен в БД
     */
    @Override
    public void onUpdateDBExportedInt() {
        //ищем все результаты которые не записаны в базу данных
        new Games().new SelectDBInt(getContext(), this).execute();
    }
    /**
     * callback из Game - метка что результаты целей сохранены в БД
     */
    @Override
    public void onUpdateDBExportedTargetsInt() {
        //получаем рейтинг пользователя с сервера
        new GetUser(this, this).start(getUserApp());
    }
    /**
     * Получение записей из БД. Возвращаются все записи.
     * @param _Users
     */
    @Override
    public void onFinish_GetRecords(ArrayList<UserApp> _Users)  {
        updateListRes(_Users);
    }

    private void updateListRes(ArrayList<UserApp> _Results) {
        if (getListRes() == null) {
            return;
        }
        getListRes().update(_Results);
    }

    /**
     * These callbacks are required by Game.Callback. This screen does not act on them.
     */
    @Override
    public void onInsertDBInt(Game _Game) {

    }
    @Override
    public void onSelectDBInt(Game _Game) {
    }
    @Override
    public void onUpdateDBInt() {
    }
    @Override
    public void onDeleteDBInt() {
    }

    /**
     * Works like onSelectDBInt for games, but with one stage: an unsent view is sent, and a sent
     * one triggers a delete.
     */
    @Override
    public void onSelectLookAdsDBInt(ArrayList<LookAd> _LookAds) {
        if (_LookAds == null) {
            return;
        }
        if (getUserApp() == null) {
            return;
        }
        if (getUserApp().getID() <= 0) {
            return;
        }
        for (int i = 0; i < _LookAds.size(); i++) {
            LookAd tLookAd = _LookAds.get(i);
            if (tLookAd == null) {
                continue;
            }
            if (!tLookAd.isExported()){
                //если просмотр рекламы не сохранен в БД (и еще не отправлен в этом проходе)
                if (mSent.add(tLookAd.getID())) {
                    new NewLookAd(this, this).start(getUserApp(), tLookAd);
                }
                continue;
            }
            //если просмотр рекламы сохранен в БД удаляем его
            new LookAds().new DeleteDBInt(getContext(), this).execute();
        }
    }

    @Override
    public void onFinish_NewLookAd(String _IDLookAd, boolean _ResultInsert) {
        if (_IDLookAd == null) {
            return;
        }
        if (!_ResultInsert) {
            //результат не записан в БД
            return;
        }
        //результат записан в БД

        LookAd tLookAd = new LookAd();
        // Only the ID is set. That is all the exported-flag update needs.
        tLookAd.setID(_IDLookAd);
        //устанавливаем метку что результат сохранен в БД
        tLookAd.new UpdateDBExportedInt(this, this).execute();
    }

    /**
     * These callbacks are required by LookAd.Callback and LookAds.Callback. This screen does not
     * act on them.
     */
    @Override
    public void onInsertLookAdDBInt(LookAd _LookAd) {
    }

    @Override
    public void onSelectLookAdDBInt(LookAd _LookAd) {
    }

    @Override
    public void onUpdateLookAdDBInt() {
    }

    @Override
    public void onDeleteLookAdsDBInt() {
    }

    @Override
    public void onDeleteLookAdDBInt() {
    }

}
