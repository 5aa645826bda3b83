// Stand-in for the host platform's com.talbero.framework.presentation.util.UserAction: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.util;

public class UserAction {
}
