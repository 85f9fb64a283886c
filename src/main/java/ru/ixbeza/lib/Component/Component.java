/*
 * Holds a component's ID and name; an unset name reads back as an empty string, so callers can
 * show it without a null check.
 */
package ru.ixbeza.lib.Component;

public class Component {
    private String ID;
    private String Name;

    public Component(String _ID) {
        super();
        this.ID = _ID;
    }

    public void setID(String _Value) {
        this.ID = _Value;
    }

    public String getID() {
        return this.ID;
    }

    public void setName(String _Value) {
        this.Name = _Value;
    }

    public String getName() {
        if (this.Name == null) {
            return "";
        }
        return this.Name;
    }
}
