// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.GenericLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

public class GenericLayoutStrategy {

    public static com.ulcjava.base.application.ULCBorderLayoutPane ULCBorderLayoutPane;

    public static com.ulcjava.base.application.ULCBoxPane ULCBoxPane;
}
