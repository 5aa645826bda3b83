// Stand-in for the host platform's com.talbero.framework.presentation.lovs.factory.FrameworkLovFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.factory;

public class FrameworkLovFactory {

    public static final com.talbero.framework.presentation.lovs.key.LovKey EMPTY = com.talbero.framework.presentation.lovs.key.LovKeyFactory.valueOf("frameworkLov.empty");
}
