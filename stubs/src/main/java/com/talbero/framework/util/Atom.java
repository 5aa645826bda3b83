// Stand-in for the host platform's atom: a keyed value with a description and a code to show.
package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;

public interface Atom {

    String getKey();

    String getDescriptionResKey();

    String getCodeResKey();

    PropertyKey getDescriptionPropertyKey();

    PropertyKey getCodePropertyKey();

    String getColor();

    IconKey getIconKey();
}
