/*
 * Fetches the component list for one module from the remote service and returns it as Component
 * objects named in the app's language. start sends the POST with this object as its callback. POST
 * then calls onFinish, which either parses the answer in getComponents or reports null. When a
 * callback is set, every outcome reaches it once: a list on success, or null on a transport or
 * parse failure.
 */
package ru.ixbeza.lib.API.Select;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.ixbeza.lib.API.POST;
import ru.ixbeza.lib.Component.Component;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.R;

public class GetComponents implements POST.Callback
{
    private Context mContext;
    private Callback mCallback;
    private ArrayList<Component> mComponents = new ArrayList<Component>();

    public GetComponents(Context _Context, Callback _Callback)
    {
        mContext = _Context;
        mCallback = _Callback;
    }

    private Context getContext()
    {
        return mContext;
    }

    private Callback getCallback()
    {
        return mCallback;
    }

    public interface Callback
    {
        void onFinish(ArrayList<Component> _Components);
    }

    /**
     * Entry point from POST. A failed request skips parsing and reports null.
     */
    @Override
    public void onFinish(boolean _isOK, Map<String, JSONObject> _Result)
    {
        if (_isOK)
            getComponents(_Result);
        else
            if (getCallback() != null)
                getCallback().onFinish(null);
    }

    public void start(String _CodeModule)
    {
        // The module code is appended to the form body as given, without URL encoding.
        POST POST = new POST("https://api.appservice.example/mapps/components/get_components.php", "idmodule=" + _CodeModule, this);
        POST.execute();
    }

    private void getComponents(Map<String, JSONObject> _Source)
    {
        if ((_Source == null) || (getContext() == null))
        {
            retNull();

            return;
        }

        String Language = getContext().getResources().getString(R.string.CodeLanguage);

        if (Language == null)
        {
            retNull();

            return;
        }

        // The response map holds a JSONObject under "components", and that object carries the
        // array under the same key. If either level is missing, the result is null.
        JSONObject ObjectComponents = _Source.get("components");

        if (ObjectComponents == null)
        {
            retNull();

            return;
        }

        JSONArray ArrayComponents;

        try
        {
            ArrayComponents = ObjectComponents.getJSONArray("components");
        }
        catch (Exception _Exception)
        {
            retNull();

            return;
        }

        if (ArrayComponents == null)
        {
            retNull();

            return;
        }

        mComponents = new ArrayList<Component>();

        for (int Count = 0; Count < ArrayComponents.length(); Count++)
        {
            JSONObject ObjectComponent;

            try
            {
                // An element that is not a JSON object makes the cast throw. That abandons the
                // whole list rather than skipping the one element.
                ObjectComponent = (JSONObject) ArrayComponents.get(Count);
            }
            catch (Exception _Exception)
            {
                retNull();

                return;
            }

            if (ObjectComponent == null)
                continue;

            String Code;
            String Name = null;

            try
            {
                Code = Lib.getStringValueFromJSON(ObjectComponent, "code");

                // String.matches tests the whole string, so only exactly "ru" or "en" selects a
                // name field. For any other language, Name stays null, every entry is skipped, and
                // the result is an empty list.
                if (Language.matches("ru"))
                    Name = Lib.getStringValueFromJSON(ObjectComponent, "name_ru");
                else
                    if (Language.matches("en"))
                        Name = Lib.getStringValueFromJSON(ObjectComponent, "name_en");
            }
            catch (Exception _Exception)
            {
                retNull();

                return;
            }

            // Entries lacking a code or a name are dropped silently, whereas read errors end the
            // whole parse.
            if ((Code == null) || (Name == null))
                continue;

            Component Component = new Component(Code);

            Component.setName(Name);

            mComponents.add(Component);
        }

        // An empty array still reaches the callback as an empty list, not null.
        if (getCallback() != null)
            getCallback().onFinish(mComponents);
    }

    /**
     * Shared failure path. It does nothing when no callback was supplied.
     */
    private void retNull()
    {
        if (getCallback() != null)
            getCallback().onFinish(null);
    }
}
