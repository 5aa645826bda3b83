// Stand-in for the host platform's com.talbero.framework.presentation.ui.IVariformBackedButtonWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

public interface IVariformBackedButtonWidget {
}
