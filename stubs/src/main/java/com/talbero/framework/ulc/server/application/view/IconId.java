// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.IconId: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view;

/** Names an image; its icon is made on demand. */
public class IconId {

    private final String _location;

    public IconId(String inLocation) {
        _location = inLocation;
    }

    public String getLocation() { return _location; }

    public com.ulcjava.base.application.util.ULCIcon getIcon() { return IconFactory.getIcon(_location); }
}
