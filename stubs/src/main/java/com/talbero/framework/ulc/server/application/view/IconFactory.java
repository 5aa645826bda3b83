// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.IconFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view;

/** Icons by image location, one per location. */
public class IconFactory {

    private static final java.util.Map<String, com.ulcjava.base.application.util.ULCIcon> ICONS =
            new java.util.HashMap<String, com.ulcjava.base.application.util.ULCIcon>();

    public static synchronized com.ulcjava.base.application.util.ULCIcon getIcon(String inLocation) {
        com.ulcjava.base.application.util.ULCIcon icon = ICONS.get(inLocation);
        if (icon == null) {
            icon = new com.ulcjava.base.application.util.ULCIcon(inLocation);
            ICONS.put(inLocation, icon);
        }
        return icon;
    }
}
