/*
 * Pairs one BarCode.TypeQRCode value with a selection flag and maps that value to its drawable
 * icon. The value is fixed at construction, while the flag can be read and changed by callers.
 * Because the class is Serializable, instances can be put into a Bundle or Intent.
 */
package ru.ixbeza.module_scanqr.BarCode;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import ru.ixbeza.module_scanqr.R;

public class TypeQRCode implements Serializable
{
    /**
     * Set only by the constructor; no setter exists, so the type of an instance never changes.
     */
    private BarCode.TypeQRCode ID = null;
    private boolean Selected = false;

    public TypeQRCode(BarCode.TypeQRCode _ID)
    {
        ID = _ID;
    }

    public BarCode.TypeQRCode getID() {
        return ID;
    }

    public void setSelected(boolean _Value)
    {
        Selected = _Value;
    }

    public boolean getSelected()
    {
        return Selected;
    }

    public Drawable getIcon(Context _Context)
    {
        // A Java switch on an enum throws NullPointerException when the value is null, so getIcon
        // needs a non-null ID.
        switch (ID)
        {
            case CONTACT_INFO:
                return _Context.getResources().getDrawable(R.drawable.icon_m_001_017_contact);
            case URL:
                return _Context.getResources().getDrawable(R.drawable.icon_m_001_022_url);
            case PHONE:
                return _Context.getResources().getDrawable(R.drawable.icon_m_001_020_phone);
            case WIFI:
                return _Context.getResources().getDrawable(R.drawable.icon_m_001_023_wifi);
            case SMS:
                return _Context.getResources().getDrawable(R.drawable.icon_m_001_021_sms);
            case GEOPOINT:
                return _Context.getResources().getDrawable(R.drawable.icon_m_001_019_geopoint);
            case EMAIL:
                return _Context.getResources().getDrawable(R.drawable.icon_m_001_018_email);
            case CALENDAR_EVENT:
                return _Context.getResources().getDrawable(R.drawable.icon_lib_012_calendar);
            case STRING:
                return _Context.getResources().getDrawable(R.drawable.icon_m_001_016_text);
        }

        // Reached for any enum value without a case above, so callers must handle a null icon.
        return null;
    }
}                    // END
