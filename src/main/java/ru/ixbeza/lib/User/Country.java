/*
 * Holds a country's ID, display name and an ImageView reserved for its flag, turns the ID into a
 * flag image URL, and uses Picasso to load that URL into a given view, with a loading placeholder
 * while it runs and an unknown-flag drawable if the load fails.
 */
package ru.ixbeza.lib.User;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;

import ru.ixbeza.lib.R;

public class Country implements Serializable
{
    private String ID;
    private String Name;

    private ImageView ViewFlag;

    public Country(String _ID)
    {
        ID = _ID;
    }

    public String getID()
    {
        return ID;
    }

    public void setName(String _Value)
    {
        Name = _Value;
    }
    public String getName()
    {
        return Name;
    }

    public void setViewFlag(ImageView _Value)
    {
        ViewFlag = _Value;
    }
    public ImageView getViewFlag()
    {
        return ViewFlag;
    }

    /**
     * A null or empty ID falls back to the unknown-flag image; any other ID is trimmed into the
     * file name, so an ID of " de " gives flag_de.png.
     */
    public String GetNameIcon()
    {
        if(ID == null)
            return ("https://api.vendor.example/img/flags/flag_unknown.png");

        if(ID.matches(""))
            return ("https://api.vendor.example/img/flags/flag_unknown.png");

        return ("https://api.vendor.example/img/flags/flag_" + ID.trim() + ".png");
    }

    public void LoadIcon(Context _Context, ImageView _ViewIcon)
    {
        if(_Context == null || _ViewIcon == null)
            return;

        Picasso.with(_Context).load(GetNameIcon()).placeholder(R.drawable.icon_lib_014_load).error(R.drawable.flag_unknown).into(_ViewIcon);
    }
}
