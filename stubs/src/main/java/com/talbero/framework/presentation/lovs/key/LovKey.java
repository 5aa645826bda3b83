// Stand-in for the host platform's com.talbero.framework.presentation.lovs.key.LovKey: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.key;

/** Names a list of values; the LOV factories build the list from its key. */
public interface LovKey extends java.io.Serializable {

    java.lang.String getKey();

    /** @return the filter the list's entries pass (e.g. active only), or null */
    java.lang.Object getFilter();
}
