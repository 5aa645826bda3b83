// Stand-in for the host platform's com.talbero.framework.ulc.server.application.navigation.ICommandFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.navigation;

public class ICommandFactory {
}
