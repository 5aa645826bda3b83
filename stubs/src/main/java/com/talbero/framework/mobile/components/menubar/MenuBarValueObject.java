// Stand-in for the host platform's com.talbero.framework.mobile.components.menubar.MenuBarValueObject: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.components.menubar;

public class MenuBarValueObject {
}
