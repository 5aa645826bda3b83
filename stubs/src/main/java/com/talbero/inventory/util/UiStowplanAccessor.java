// Stand-in for the host platform's com.talbero.inventory.util.UiStowplanAccessor: a plain shell holding only the members the module calls.
package com.talbero.inventory.util;

public class UiStowplanAccessor {

    public UiStowplanAccessor(com.talbero.framework.portal.FieldChanges a0) {
        }
}
