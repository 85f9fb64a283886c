/*
 * Lists the current user's games. The user arrives as an intent extra, GetGames fetches that
 * user's games, and onFinish_GetGames passes them to ListGames, which fills the list container. If
 * the user is missing, only the bare layout is shown, with no list and no close listener.
 */
package ru.ixbeza.work2022.Games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.ixbeza.lib.Const;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.work2022.API.Select.GetGames;
import ru.ixbeza.work2022.R;

public class GamesActivity extends Activity implements
                GetGames.Callback
{
    private ListGames mListGames;

    private Activity mActivity;
    private Context mContext;
    private Activity getActivity(){ return mActivity; }
    private Context getContext(){ return mContext; }
    private LinearLayout mContainerList;
    private ListGames getListGames(){return mListGames;}
    private LinearLayout getContainerList(){ return mContainerList; }


    private UserApp User;

    private UserApp getUserApp()
    {
        return User;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);

        Intent IntentActivity = getIntent();
        // The extra key comes from ru.ixbeza.lib.Const, the Const imported here. The result code
        // in initButtons comes from the app's own Const, which is why it is written with its full
        // name.
        User = (UserApp) IntentActivity.getSerializableExtra(Const.PARAMETER_ACTIVITY_USER);

        //Проверим данные
        if(User == null)
        {
            return;
        }

        init();
        setViewsValue();

        // The fetch starts only after init, because its callback writes into mListGames.
        new GetGames(this, this).start(getUserApp());
    }

    private void init()
    {
        mActivity = this;
        mContext = this;


        mContainerList = findViewById(R.id.containerList);

        initButtons();

        mListGames = new ListGames(this);
        // ListGames gets the list container as its parent view.
        mListGames.init(null,mContainerList);
    }

    private void initButtons()
    {
        Button closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setResult(ru.ixbeza.work2022.Const.RETURN_FROM_GAMES_ACTIVITY);
                GamesActivity.this.finish();
            }
        });
    }

    private void updateList(ArrayList<Game> _Games)
    {
        if(getListGames() != null)
        {
            getListGames().update(_Games);
        }
    }

    //#region GetGames.Callback
    @Override
    public void onFinish_GetGames(ArrayList<Game> _Games)
    {
        // The fetched list is passed straight on; ListGames decides how to show it.
        updateList(_Games);
    }
    //#endregion GetGames.Callback

    private void setViewsValue()
    {
    }
}
