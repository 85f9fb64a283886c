/*
 * Holds one user's account, device and token state in a serializable object, and drives the
 * renewal of its login token. updateToken sets the receiving flag before it starts a Login
 * request, so a second call made while that request runs returns without sending.
 * onFinishUpdateToken clears the flag and either copies the refreshed fields from the returned
 * user or, on null, drops the token. The country helpers build a flag image address from IDCountry
 * and load it into a view with Picasso.
 */
package ru.ixbeza.lib.User;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;

import ru.ixbeza.lib.API.Update.Login;
import ru.ixbeza.lib.R;

public class UserApp implements Serializable {

    ///////////////////////////
    /// User

    private int     ID          = 0;
    /**
     * IDPay is kept apart from ID, and both default to 0. The pay requests refuse to send unless
     * IDPay is greater than 0.
     */
    private int     IDPay       = 0;
    private String  Nick;
    private int     Place       = 0;
    private int     Score       = 0;
    private String  IDCountry;

    // Info device for user
    private String  IDDevice;
    private String  DeviceInfo;
    private String  IDBuild;

    // Token
    private String  Token;
    private String  PayToken;
    /**
     * UTCToken is boxed and becomes null after a failed refresh, so it is only read through
     * getUTCToken, which maps null to 0.
     */
    private Long    UTCToken;

    /**
     * FlagActiveToken is raised only by a refresh that returns a non-null token.
     * FlagisReceivingToken stays true from updateToken until onFinishUpdateToken.
     */
    private boolean FlagActiveToken       = false;
    private boolean FlagisReceivingToken  = false;

    public UserApp(int _ID) {
        super();
        ID = _ID;
    }

    /**
     * A null value is stored as 0, so getID never throws on unboxing and "<= 0" checks treat it as
     * no user.
     */
    public void setID(Integer _Value) { if (_Value == null) ID = 0; else ID = _Value; }
    public int getID() { return ID; }
    public void setIDPay(Integer _Value) { if (_Value == null) IDPay = 0; else IDPay = _Value; }
    public int getIDPay() { return IDPay; }
    public void setNick(String _Value) { Nick = _Value; }
    public String getNick() { return Nick; }
    public void setPlace(int _Value) { Place = _Value; }
    public int getPlace() { return Place; }
    public void setScore(int _Value) { Score = _Value; }
    public int getScore() { return Score; }
    public void setIDCountry(String _Value) { IDCountry = _Value; }
    public String getIDCountry() { return IDCountry; }

    public void setIDDevice(String _Value) { IDDevice = _Value; }
    public String getIDDevice() { return IDDevice; }
    public void setDeviceInfo(String _Value) { DeviceInfo = _Value; }
    public String getDeviceInfo() { return DeviceInfo; }
    public void setIDBuild(String _Value) { IDBuild = _Value; }
    public String getIDBuild() { return IDBuild; }

    public void setToken(String _Value) { Token = _Value; }
    public String getToken() { return Token; }
    public void setPayToken(String _Value) { PayToken = _Value; }
    public String getPayToken() { return PayToken; }
    public void setUTCToken(Long _Value) { if (_Value == null) UTCToken = 0L; else UTCToken = _Value; }
    public long getUTCToken() {
        if (UTCToken == null) return 0L;
        return UTCToken;
    }

    public boolean isActiveToken() { return FlagActiveToken; }
    public void setActiveToken(boolean _Value) { FlagActiveToken = _Value; }
    public void setFlagisReceivingToken(boolean _Value) { FlagisReceivingToken = _Value; }
    public boolean isReceivingToken() { return FlagisReceivingToken; }

    // Update Token
    public void updateToken(Context _Context, Login.Callback _Callback) {
        // Returns silently while a request is in flight, on a null context or callback, or when ID
        // is 0 or below. No callback fires in these cases.
        if (isReceivingToken()) return;
        if (_Context == null) return;
        if (_Callback == null) return;
        if (getID() <= 0) return;
        // The flag is cleared only in onFinishUpdateToken, so if that is never called, every later
        // updateToken returns at the first check.
        FlagisReceivingToken = true;
        new Login(_Context, _Callback).start(getID(), getIDDevice());
    }
    public void onFinishUpdateToken(UserApp _User) {

        FlagisReceivingToken = false;
        if (_User != null) {
            // Token, Nick, IDCountry, UTCToken and URLPay are overwritten even with null. PayToken
            // is replaced only by a non-null value, so a response without one keeps the old pay
            // token, and a null Token here leaves FlagActiveToken as it was.
            Token = _User.getToken();
            Nick  = _User.getNick();
            IDCountry = _User.getIDCountry();
            UTCToken = _User.getUTCToken();
            if (Token != null) FlagActiveToken = true;
            if (_User.getPayToken() != null) PayToken = _User.getPayToken();
            URLPay = _User.getURLPay();
        } else {
            // A null result clears only the token, its time and the active flag. Nick, PayToken
            // and URLPay keep their values.
            Token = null;
            UTCToken = null;
            FlagActiveToken = false;
        }
    }

    private String URLPay;
    public void setURLPay(String _Value) { URLPay = _Value; }
    public String getURLPay() { return URLPay; }

    public String getCountryIcon() {
        String dir_country = "https://api.vendor.example/img/flags";
        if (IDCountry == null) {
            return dir_country + "/flag_unknown.png";
        } else {
            // An empty id falls back to the unknown flag, just as null does. Otherwise the trimmed
            // id goes into the file name, so " ru " gives flag_ru.png.
            if (IDCountry.matches("")) return dir_country + "/flag_unknown.png";
            return dir_country + "/flag_" + IDCountry.trim() + ".png";
        }
    }
    /**
     * Does nothing when the context or the view is null. A loading drawable shows while the image
     * is fetched, and the unknown-flag drawable shows if the fetch fails.
     */
    public void LoadCountryIcon(Context _Context, ImageView _ViewIcon) {
        if (_Context == null || _ViewIcon == null) return;
        Picasso.with(_Context).load(getCountryIcon())
                .placeholder(R.drawable.icon_lib_014_load)
                .error(R.drawable.flag_unknown)
                .into(_ViewIcon);
    }
}
