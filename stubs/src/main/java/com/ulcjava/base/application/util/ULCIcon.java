// Stand-in for the ULC toolkit's com.ulcjava.base.application.util.ULCIcon: plain, holds its state and fires its listeners; draws nothing.
package com.ulcjava.base.application.util;

public class ULCIcon {

    private final String _location;

    public ULCIcon(String inLocation) {
        _location = inLocation;
    }

    public ULCIcon(java.net.URL inUrl) {
        _location = inUrl == null ? null : inUrl.toString();
    }

    /** Where the image comes from. */
    public String getLocation() { return _location; }
}
