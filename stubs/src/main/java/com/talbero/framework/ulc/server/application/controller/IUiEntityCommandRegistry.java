// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.IUiEntityCommandRegistry: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.controller;

public interface IUiEntityCommandRegistry {

    default com.talbero.framework.ulc.server.application.controller.IUiEntityCommand get(com.talbero.framework.presentation.util.UserAction a0) { return null; }

    default com.talbero.framework.ulc.server.application.controller.IUiEntityCommand get(java.lang.Object a0) { return null; }
}
