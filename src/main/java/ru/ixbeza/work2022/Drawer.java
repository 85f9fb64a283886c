/*
 * Static helpers for the navigation drawer; each looks up drawer_layout and nav_view in the given
 * activity, so its layout must contain both plus a header view. initDrawer connects the toolbar
 * toggle and the caller's item listener and fills the header with version, user id and nickname.
 * setNavigationItemSelected opens the screen for a chosen item with a request code the caller's
 * result handler can match, then closes the drawer. setUser refreshes the header after a user
 * change and shows again the change-user button that initDrawer's click handler hides.
 */
package ru.ixbeza.work2022;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.LoginActivity;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.module_logqr.Access.PayPageActivity;
import ru.ixbeza.work2022.Access.AccessActivity;
import ru.ixbeza.work2022.Games.ArenaActivity;
import ru.ixbeza.work2022.Games.GamesActivity;
import ru.ixbeza.work2022.Settings.SettingsActivity;

public class Drawer {
    /**
     * Returns true for every item, including unknown ids, which only close the drawer. The list,
     * play and payment items do nothing when _User is null, yet the drawer still closes.
     */
    public static boolean setNavigationItemSelected(Activity _Activity, MenuItem _Item, UserApp _User) {

        int id = _Item.getItemId();
        if (id == R.id.nav_List) {
            if (_User != null) {
                Intent intent = new Intent(_Activity, GamesActivity.class);
                // The user extra key comes from the library's Const, not this app's Const, so the
                // opened screen has to read it under that key.
                intent.putExtra(ru.ixbeza.lib.Const.PARAMETER_ACTIVITY_USER,  _User);
                _Activity.startActivityForResult(intent, Const.RETURN_FROM_GAMES_ACTIVITY);
            }
        } else if (id == R.id.nav_Play) {
            if (_User != null) {
                Intent intent = new Intent(_Activity, ArenaActivity.class);
                intent.putExtra(ru.ixbeza.lib.Const.PARAMETER_ACTIVITY_USER, _User);
                _Activity.startActivityForResult(intent, Const.RETURN_FROM_ARENA_ACTIVITY);
            }

        } else if (id == R.id.nav_Payment) {
            if (_User != null) {
                Intent intent = new Intent(_Activity, PayPageActivity.class);
                intent.putExtra(ru.ixbeza.lib.Const.PARAMETER_ACTIVITY_USER, _User);
                // Request codes 2 here and 7 for settings are literals, not Const values, so a
                // result handler has to match these numbers.
                _Activity.startActivityForResult(intent, 2);
            }

        } else if (id == R.id.nav_Settings) {

            _Activity.startActivityForResult(new Intent(_Activity, SettingsActivity.class), 7);

        } else if (id == R.id.nav_Rules) {

            _Activity.startActivityForResult(new Intent(_Activity, RulesActivity.class), Const.RETURN_FROM_RULES_ACTIVITY);

        } else if (id == R.id.nav_Access) {
            // Unlike the items above there is no null check, so the extra is put even when _User
            // is null.
            Intent intent = new Intent(_Activity, AccessActivity.class);
            intent.putExtra(ru.ixbeza.lib.Const.PARAMETER_ACTIVITY_USER, _User);
            _Activity.startActivityForResult(intent, Const.RETURN_FROM_ACCESS_ACTIVITY);
        }
        else if (id == R.id.nav_InfoApp) {

            Intent intent = new Intent(_Activity, InfoAppActivity.class);
            // Passes MODE_INFO_APP_ACTIVITY_MENU (2) so InfoAppActivity knows it was opened from
            // the menu rather than at start.
            intent.putExtra(Const.PARAMETER_ACTIVITY_MODE_INFO_APP, Const.MODE_INFO_APP_ACTIVITY_MENU);
            _Activity.startActivityForResult(intent, Const.RETURN_FROM_INFO_APP_ACTIVITY);
        }

        // Runs after every branch, so the drawer closes whether or not a screen was launched.
        DrawerLayout mDrawer = (DrawerLayout) _Activity.findViewById(R.id.drawer_layout);
        mDrawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Call once after setContentView; _Listener receives item clicks and can forward them to
     * setNavigationItemSelected. Header id and nickname are set only for a positive id and a
     * non-null nickname, otherwise the layout's own text stays.
     */
    public static void initDrawer(Activity _Activity, UserApp _User, Toolbar _ToolBar,
                                  NavigationView.OnNavigationItemSelectedListener _Listener) {
        DrawerLayout mDrawer = (DrawerLayout) _Activity.findViewById(R.id.drawer_layout);
        NavigationView mNavigationView = (NavigationView) _Activity.findViewById(R.id.nav_view);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(_Activity, mDrawer, _ToolBar, R.string.Navigation_Drawer_Open, R.string.Navigation_Drawer_Close);
        mDrawer.addDrawerListener(toggle);
        // Syncing after registering the toggle makes the toolbar icon match the drawer's current
        // open or closed state.
        toggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(_Listener);

        // Toggles the start-side drawer from the toolbar button: closes it when open, opens it
        // otherwise.
        _ToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                    mDrawer.closeDrawer(GravityCompat.START);
                } else {
                    mDrawer.openDrawer(GravityCompat.START);
                }
            }
        });

        ((TextView) mNavigationView.getHeaderView(0).findViewById(R.id.Version))
                .setText(_Activity.getResources().getString(R.string.Version) + " " + Lib.getVersionName(_Activity));
        if (_User != null) {
            if (_User.getID() > 0) {

                ((TextView) mNavigationView.getHeaderView(0).findViewById(R.id.textviewIDUser)).setText(_Activity.getResources().getString(R.string.YourID) + " " + Integer.toString(_User.getID()));
            }
            if (_User.getNick() != null) {
                ((TextView) mNavigationView.getHeaderView(0).findViewById(R.id.textviewNickName)).setText(_User.getNick());
            }
            // The button hides itself before launching login with literal request code 10010, so
            // it cannot be pressed again meanwhile; setUser makes it visible again.
            ImageView mButtonChangeNick = (ImageView) mNavigationView.getHeaderView(0).findViewById(R.id.buttonChangeUser);
            mButtonChangeNick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_User != null) {
                        mButtonChangeNick.setVisibility(View.GONE);
                        Intent intentLoginActivity = new Intent(v.getContext(), LoginActivity.class);
                        intentLoginActivity.putExtra(ru.ixbeza.lib.Const.PARAMETER_ACTIVITY_USER, _User);
                        _Activity.startActivityForResult(intentLoginActivity, 10010);
                    }
                }
            });
        }
    }

    /**
     * Call after a login result to refresh the header. The change-user button is shown again even
     * for a null user, and an id of 0 or less or a null nickname leaves the earlier text in place.
     */
    public static void setUser(Activity _Activity, UserApp _User) {
        NavigationView mNavigationView = (NavigationView) _Activity.findViewById(R.id.nav_view);
        ImageView mButtonChangeNick = (ImageView) mNavigationView.getHeaderView(0).findViewById(R.id.buttonChangeUser);
        mButtonChangeNick.setVisibility(View.VISIBLE);
        if (_User != null) {
            if (_User.getID() > 0) {
                ((TextView) mNavigationView.getHeaderView(0).findViewById(R.id.textviewIDUser)).setText(_Activity.getResources().getString(R.string.YourID) + " " + Integer.toString(_User.getID()));
            }
            if (_User.getNick() != null) {
                ((TextView) mNavigationView.getHeaderView(0).findViewById(R.id.textviewNickName)).setText(_User.getNick());
            }
        }
    }
}
