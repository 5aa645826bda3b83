// Stand-in for the host platform's callback of a variform-backed button widget: sets up the widget's open button for its current value.
package com.talbero.framework.presentation.ui;

public interface IVariformBackedButtonCallback {

    void configureLaunchButton(java.lang.Object inCurrentWidgetValue, com.talbero.framework.presentation.ui.CarinaButton inOpenButton,
                               com.talbero.framework.presentation.ui.IVariformBackedButtonWidget inWidget);
}
