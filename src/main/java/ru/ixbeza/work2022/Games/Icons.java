/*
 * Loads the four coffee vector drawables (high, middle, low, ban) from the context's resources
 * once, in the constructor, and returns them through getters. With a null context nothing is
 * loaded, and every getter returns null.
 */
package ru.ixbeza.work2022.Games;

import android.content.Context;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ru.ixbeza.work2022.R;

public class Icons
{
    private Context mContext;
    private Context getContext(){ return mContext; }
    private VectorDrawableCompat CoffeeHigh;
    private VectorDrawableCompat CoffeeMiddle;
    private VectorDrawableCompat CoffeeLow;
    private VectorDrawableCompat CoffeeBan;

    public Icons (Context _Context)
    {
        mContext = _Context;
        if(_Context != null)
        {
            // VectorDrawableCompat.create gets a null theme, so the drawables are inflated without
            // theme attributes.
            CoffeeHigh = VectorDrawableCompat.create(_Context.getResources(), R.drawable.icon_08_coffee_high, null);
            CoffeeMiddle = VectorDrawableCompat.create(_Context.getResources(), R.drawable.icon_07_coffee_middle, null);
            CoffeeLow = VectorDrawableCompat.create(_Context.getResources(), R.drawable.icon_06_coffee_low, null);
            CoffeeBan = VectorDrawableCompat.create(_Context.getResources(), R.drawable.icon_09_coffee_ban, null);
        }
    }

    public VectorDrawableCompat getCoffeeHigh()
    {
        return CoffeeHigh;
    }

    public VectorDrawableCompat getCoffeeMiddle()
    {
        return CoffeeMiddle;
    }

    public VectorDrawableCompat getCoffeeLow()
    {
        return CoffeeLow;
    }

    public VectorDrawableCompat getCoffeeBan()
    {
        return CoffeeBan;
    }
}
