// Stand-in for the host platform's com.talbero.framework.presentation.variforms.api.TableVariform: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.variforms.api;

public class TableVariform {
}
