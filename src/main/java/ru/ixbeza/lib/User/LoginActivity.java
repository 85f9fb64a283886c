/*
 * Lets a user set a nickname and country before going on. onCreate needs a UserApp extra with an
 * ID of at least 1, fills the views, records the nick and country as they were, and starts a
 * GetCountries request whose result fills a ListCountries that stays hidden until the country row
 * is tapped. Picking a country changes the UserApp in place, and setValueNick copies the typed
 * nick into it when OkNick or Next is pressed; those buttons then start UpdateUser, and a result
 * of 1 stores a confirmation setting, returns the user to the caller and closes the screen.
 */
package ru.ixbeza.lib.User;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Locale;

import ru.ixbeza.lib.API.Insert.UpdateUser;
import ru.ixbeza.lib.API.Select.GetCountries;
import ru.ixbeza.lib.Const;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.R;
import ru.ixbeza.lib.Settings.Settings;

public class LoginActivity extends Activity implements GetCountries.Callback, ListCountries.Callback, UpdateUser.Callback
{
    private UserApp mUser;

    private ArrayList<Country> mFlags  = new ArrayList<>();

    private LinearLayout mContainerCountries;

    private EditText mViewNickName;

    private TextView mViewIDUser;

    private ImageView mViewCountry;

    private ImageView mButtonOkNick;

    private LinearLayout mContainerChangeCountry;
    private ImageView mButtonChangeCountry;

    private Button mButtonNext;

    private LinearLayout mProgressBar;

    private Context mContext;

    private ListCountries mListCountries;

    private Activity mActivity;

    private UserApp getUserApp()
    {
        return mUser;
    }

    private Context getContext()
    {
        return mContext;
    }

    private Activity getActivity()
    {
        return mActivity;
    }

    private ListCountries getListCountries()
    {
        return mListCountries;
    }

    private ArrayList<Country> getFlags()
    {
        return mFlags;
    }
    private void setFlags(ArrayList<Country> _Value)
    {
        mFlags = _Value;
    }

    private LinearLayout getContainerCountries()
    {
        return mContainerCountries;
    }

    private EditText getViewNick()
    {
        return mViewNickName;
    }

    private TextView getViewIDUser()
    {
        return mViewIDUser;
    }

    private ImageView getViewCountry()
    {
        return mViewCountry;
    }

    private ImageView getButtonOkNick()
    {
        return mButtonOkNick;
    }

    private LinearLayout getContainerChangeCountry()
    {
        return mContainerChangeCountry;
    }

    private ImageView getButtonChangeCountry()
    {
        return mButtonChangeCountry;
    }

    private Button getButtonNext()
    {
        return mButtonNext;
    }

    private LinearLayout getProgressBar()
    {
        return mProgressBar;
    }

    /**
     * Snapshot taken in onCreate; the confirmed-nick paths save only when the current nick or
     * country differs from it.
     */
    private String mNickBeforeChange;
    private String mIDCountryBeforeChange;

    /**
     * Set in onCreate when the nick or country is missing or empty, and by picking a country;
     * nothing in this class sets it back to false.
     */
    private boolean mFlagNeedSave = false;
    private boolean isNeedSave()
    {
        return mFlagNeedSave;
    }
    private void setFlagNeedSave(boolean _Value)
    {
        mFlagNeedSave = _Value;
    }

    /**
     * True from updateUser until onFinish_UpdateUser; the unconfirmed-nick paths and the end of
     * Next's handler check it.
     */
    private boolean mFlagProcessUpdate = false;
    private boolean isUpdating()
    {
        return mFlagProcessUpdate;
    }
    private void setFlagUpdating(boolean _Value)
    {
        mFlagProcessUpdate = _Value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // Without a user, or with an ID below 1, the screen closes before any view is set up.
        mUser = (UserApp)getIntent().getSerializableExtra(Const.PARAMETER_ACTIVITY_USER);

        if(mUser == null)
        {
            finish();
            return;
        }

        if(mUser.getID() < 1)
        {
            finish();
            return;
        }

        // init must run first: hideCountries, setValueViews and the country list all need the
        // views it finds.
        init();

        hideCountries();

        setValueViews();

        mNickBeforeChange = mUser.getNick();
        mIDCountryBeforeChange = mUser.getIDCountry();

        GetCountries getCountries = new GetCountries(this, this);
        getCountries.start();

        // A missing or empty nick or country marks the user as needing a save, so the
        // confirmed-nick path on Next can still store it; the country list itself arrives later in
        // onFinish_GetCountries.
        if(mUser.getNick() != null && mUser.getIDCountry() != null)
        {
            if(mUser.getNick().matches("") || mUser.getIDCountry().matches(""))
                setFlagNeedSave(true);
        }
        else
            setFlagNeedSave(true);
    }

    private void init()
    {
        // getContext() everywhere in this class therefore returns this activity, not the
        // application context.
        mContext = this;
        mActivity = this;

        mProgressBar = findViewById(R.id.ProgressBar);

        mContainerCountries = findViewById(R.id.ContainerCountries);
        mViewNickName = findViewById(R.id.NickName);
        mViewIDUser = findViewById(R.id.UserID);
        mViewCountry = findViewById(R.id.FlagCountry);
        initButtons();

        // ListCountries gets this activity as both host and Callback, and its init attaches the
        // adapter to ContainerCountries; a null return there only leaves the list not ready.
        mListCountries = new ListCountries(this, this);
        mListCountries.init(null, mContainerCountries);
    }

    private void initButtons()
    {
        mButtonOkNick = findViewById(R.id.OkNick);
        // Normalizes the typed nick into the user before deciding whether to save; the result of
        // setValueNick is not checked here.
        mButtonOkNick.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Lib.hideKeyboard(v);

                setValueNick();

                if(Lib.isConfirmNick(v.getContext()))
                {
                    if(getUserApp() != null && mNickBeforeChange != null  && mIDCountryBeforeChange != null)
                    {
                        // matches treats the snapshot as a regex pattern, which acts as plain
                        // equality for values made of letters, digits, '-' and '_'.
                        if(!getUserApp().getNick().matches(mNickBeforeChange) || !getUserApp().getIDCountry().matches(mIDCountryBeforeChange))
                        {
                            updateUser();
                        }
                    }
                }
                else
                {
                    // Without a confirmed nick a save starts whenever none is running and both
                    // nick and country are non-empty, changed or not.
                    if(!isUpdating())
                    {
                        if(getUserApp() != null)
                        {
                            if(getUserApp().getNick() != null && getUserApp().getIDCountry() != null)
                            {
                                if(!getUserApp().getNick().matches("") && !getUserApp().getIDCountry().matches(""))
                                {
                                    updateUser();
                                }
                            }
                        }
                    }
                }
            }
        });

        mButtonChangeCountry = findViewById(R.id.ChangeCountry);
        // Stays hidden until onFinish_GetCountries has at least one country.
        mButtonChangeCountry.setVisibility(View.GONE);
        mContainerChangeCountry = findViewById(R.id.ContainerChangeCountry);
        mContainerChangeCountry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mFlags starts as an empty list, so the picker may open before countries arrive;
                // while it is open the change-country controls stay hidden until onClickCountry
                // brings them back.
                if(getFlags() != null)
                {
                    showCountries();

                    if(getButtonChangeCountry() != null)
                        getButtonChangeCountry().setVisibility(View.GONE);

                    if(getContainerChangeCountry() != null)
                        getContainerChangeCountry().setVisibility(View.GONE);
                }
            }
        });

        mButtonNext = findViewById(R.id.LoginDeviceIDNext);
        mButtonNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hidden to block repeated taps. It is shown again when no save is started here,
                // and onFinish_UpdateUser shows it after a save that does not finish the activity.
                if(getButtonNext() != null)
                    getButtonNext().setVisibility(View.GONE);

                // An empty nick after normalizing, or a missing user or nick view, stops here with
                // a not-complete message.
                if(!setValueNick())
                {
                    Snackbar.make(v, R.string.Login_RegNotComplete, Snackbar.LENGTH_SHORT).setAction("NotRegistered", null).show();
                    if(getButtonNext() != null)
                        getButtonNext().setVisibility(View.VISIBLE);

                    return;
                }

                // The confirmed path needs a pending save and, like OkNick, saves only if nick or
                // country differ from the snapshot; a confirmed nick with nothing pending falls to
                // the branch below.
                if(Lib.isConfirmNick(v.getContext()) && isNeedSave())
                {
                    if(getUserApp() != null && mNickBeforeChange != null  && mIDCountryBeforeChange != null)
                    {
                        if(!getUserApp().getNick().matches(mNickBeforeChange) || !getUserApp().getIDCountry().matches(mIDCountryBeforeChange))
                        {
                            updateUser();
                        }
                    }
                }
                else
                {
                    // This path starts a save only when none is running; a null nick or country
                    // does nothing and lets Next reappear below.
                    if(!isUpdating())
                    {
                        if(getUserApp() != null)
                        {
                            if(getUserApp().getNick() != null && getUserApp().getIDCountry() != null)
                            {
                                if(getUserApp().getNick().matches("") || getUserApp().getIDCountry().matches(""))
                                {
                                    Snackbar.make(v, R.string.Login_RegNotComplete, Snackbar.LENGTH_SHORT).setAction("NotRegistered", null).show();
                                    if(getButtonNext() != null)
                                        getButtonNext().setVisibility(View.VISIBLE);
                                    return;
                                }
                                else
                                {
                                    updateUser();
                                }
                            }
                        }
                    }
                }

                if(!isUpdating() && getButtonNext() != null)
                    getButtonNext().setVisibility(View.VISIBLE);
            }
        });
    }

    private void setValueViews()
    {
        if(getUserApp() == null)
            return;

        // Without the flag view nothing is filled, not even the nick or ID.
        if(getViewCountry() == null)
            return;

        if(getUserApp().getNick() != null)
        {
            if(getViewNick() != null)
                getViewNick().setText(getUserApp().getNick());
        }

        if(getUserApp().getID() > 0)
        {
            if(getViewIDUser() != null)
                getViewIDUser().setText(Integer.toString(getUserApp().getID()));
        }

        if(getUserApp().getIDCountry() != null)
            getUserApp().LoadCountryIcon(getContext(), getViewCountry());
    }

    @Override
    public void onBackPressed()
    {
        // The back key is swallowed, so this screen does not close from it.
        return;
    }

    //
    // Получабем все страны
    //

    @Override
    public void onFinish_GetCountries(ArrayList<Country> _Countries)
    {
        // A null result changes nothing; an empty one is stored but neither updates the list nor
        // shows the change-country button.
        if(_Countries != null)
        {
            mFlags = _Countries;

            if(mFlags.size() > 0)
            {
                Country mCountry;
                for(int i = 0; i < mFlags.size(); i++)
                {
                    mCountry = mFlags.get(i);

                    if(mCountry != null)
                    {
                        if(mCountry.getID() != null)
                        {
                            // Each country with an ID gets an off-screen ImageView that Picasso
                            // fills; ItemCountry copies that view's drawable when a row is bound,
                            // so rows bound before a load finishes may show the placeholder.
                            mCountry.setViewFlag(new ImageView(getContext()));
                            mCountry.LoadIcon(getContext(), mCountry.getViewFlag());

                            mFlags.set(i, mCountry);
                        }
                    }
                }

                // ListCountries.update ignores this when its own init failed.
                updateList(mFlags);

                if(mFlags.size() > 0)
                {
                    if(getButtonChangeCountry() != null)
                        getButtonChangeCountry().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //
    // Нажали на страну
    //

    @Override
    public void onClickCountry(Country _Country)
    {
        if(_Country != null)
        {
            if(getUserApp() != null)
            {
                // Any tapped country, even the current one, marks a save as pending; the flag view
                // is reloaded from the new ID.
                getUserApp().setIDCountry(_Country.getID());
                getUserApp().LoadCountryIcon(getContext(), getViewCountry());

                setFlagNeedSave(true);
            }
        }

        // The picker closes and the change-country controls return even for a null country.
        if(getButtonChangeCountry() != null)
            getButtonChangeCountry().setVisibility(View.VISIBLE);

        if(getContainerChangeCountry() != null)
            getContainerChangeCountry().setVisibility(View.VISIBLE);

        if(getContainerCountries() != null)
            getContainerCountries().setVisibility(View.GONE);
    }

    //
    // Проверяе ник
    //

    private boolean setValueNick()
    {
        if(getUserApp() == null)
            return false;

        if(getViewNick() != null)
        {
            // Lower-casing comes before filtering so capital letters survive, e.g. "My Nick_1!"
            // becomes "mynick_1". toLowerCase uses Locale.ROOT, so I becomes i in any locale.
            getUserApp().setNick(getViewNick().getText().toString());
            getUserApp().setNick(getUserApp().getNick().toLowerCase(Locale.ROOT));
            // Everything outside digits, a to z, '-' and '_' is removed, and the result is written
            // back so the field shows exactly what will be saved.
            getUserApp().setNick(getUserApp().getNick().replaceAll("[^0123456789a-z-_]", ""));
            getViewNick().setText(getUserApp().getNick());

            // Returns true only for a non-empty normalized nick; a missing user or nick view
            // returns false.
            return !getUserApp().getNick().matches("");
        }

        return false;
    }

    //
    // Управляем карточкой загрузки
    //
    private void showLoad()
    {
        // Swaps the editable controls for the progress bar; hideLoad reverses each change,
        // including making the change-country button visible.
        if(getProgressBar() != null)
            getProgressBar().setVisibility(View.VISIBLE);

        if(getButtonNext() != null)
            getButtonNext().setVisibility(View.GONE);

        if(getViewNick() != null)
            getViewNick().setVisibility(View.GONE);

        if(getButtonOkNick() != null)
            getButtonOkNick().setVisibility(View.GONE);

        if(getButtonChangeCountry() != null)
            getButtonChangeCountry().setVisibility(View.GONE);

        if(getContainerChangeCountry() != null)
            getContainerChangeCountry().setVisibility(View.GONE);
    }

    private void hideLoad()
    {
        if(getProgressBar() != null)
            getProgressBar().setVisibility(View.GONE);

        if(getButtonNext() != null)
            getButtonNext().setVisibility(View.VISIBLE);

        if(getViewNick() != null)
            getViewNick().setVisibility(View.VISIBLE);

        if(getButtonOkNick() != null)
            getButtonOkNick().setVisibility(View.VISIBLE);

        if(getButtonChangeCountry() != null)
            getButtonChangeCountry().setVisibility(View.VISIBLE);

        if(getContainerChangeCountry() != null)
            getContainerChangeCountry().setVisibility(View.VISIBLE);
    }

    //
    // Показываем все странны
    //

    private void showCountries()
    {
        if(getContainerCountries() != null)
            getContainerCountries().setVisibility(View.VISIBLE);
    }

    //
    // Скрываем все страны
    //

    private void hideCountries()
    {
        if(getContainerCountries() != null)
            getContainerCountries().setVisibility(View.GONE);
    }

    //
    // Обновляем список стран
    //

    private void updateList(ArrayList<Country> _Countries)
    {
        if(getListCountries() != null)
            getListCountries().update(_Countries);
    }

    //
    // Обновлем данные пользователя
    //

    private void updateUser()
    {
        if(getUserApp() != null)
        {
            // The flag is raised before the request starts so taps during it see a save in
            // progress; this activity is passed as the UpdateUser.Callback.
            setFlagUpdating(true);

            UpdateUser update = new UpdateUser(getContext(), getThis());
            update.start(getUserApp());
        }
    }

    private LoginActivity getThis()
    {
        return this;
    }

    //
    // Завершаем загрузку данных по обновления данных пользователя
    //

    @Override
    public void onFinish_UpdateUser(Integer _Result)
    {
        // Result codes: 1 means saved, -1 is ignored, -2 and null mean a server error, and -3
        // means the nick is taken. Any other value is ignored. Next, hidden when tapped, is shown
        // again.
        setFlagUpdating(false);
        if(getButtonNext() != null)
            getButtonNext().setVisibility(View.VISIBLE);

        if(_Result == null)
        {
            Lib.showMessage(getContext(), getContext().getString(R.string.ServerErr), "");
            return;
        }

        int Result = _Result.intValue();

        if(Result == 1)
        {
            // Stores the confirmation under Settings-IS_CONFIRM_NICK, then returns the updated
            // user to the caller with result code 10010 and closes.
            Settings.setBoolean(this, "Settings-IS_CONFIRM_NICK", true);

            Intent intent = new Intent();
            intent.putExtra(Const.PARAMETER_ACTIVITY_USER, getUserApp());
            setResult(10010, intent);
            finish();

            return;
        }

        if(Result == -1)
        {
            return;
        }

        if(Result == -2)
        {
            Lib.showMessage(getContext(), getContext().getString(R.string.ServerErr), "");
            return;
        }

        if(Result == -3)
        {
            Lib.showMessage(getContext(), getContext().getString(R.string.Login_NicknameExists), "");
            return;
        }
    }
}
