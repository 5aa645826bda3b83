/*
 * Declares a button widget backed by a variform that holds default values, takes model values and
 * can restore its original values. A static helper resolves such a widget from an object that is
 * either the widget itself or a CarinaWidget wrapping it.
 */
package com.talbero.road.presentation.ui;

import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.IVariformBackedButtonWidget;
import com.talbero.framework.util.ValueHolder;

import org.jetbrains.annotations.Nullable;

public interface IGateBizTaskVariformButtonWidget extends IVariformBackedButtonWidget {
    void setDefaultValues(ValueHolder[] inArrayToSet);

    ValueHolder[] getDefaultValues();

    void setValues(Object inModelValuesObject);

    void restoreToOriginals();

    @Nullable
    static IGateBizTaskVariformButtonWidget castGateBizTaskVariformButtonWidget (Object inObject) {
        IGateBizTaskVariformButtonWidget widget = null;

        // The wrapper is checked first, so a CarinaWidget whose component implements the interface
        // yields that component. Otherwise the object is returned only if it implements the
        // interface itself, and null is returned for anything else, including null.
        if (inObject instanceof CarinaWidget
                && ((CarinaWidget) inObject).getComponent() instanceof IGateBizTaskVariformButtonWidget) {
            widget = (IGateBizTaskVariformButtonWidget) ((CarinaWidget) inObject).getComponent();
        } else if (inObject instanceof IGateBizTaskVariformButtonWidget) {
            widget = (IGateBizTaskVariformButtonWidget) inObject;
        }

        return widget;
    }
}
