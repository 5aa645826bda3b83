/*
 * Gives implementing controllers a default step that replaces a date widget's value with its text
 * form, translated for the current user's locale context.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.internationalization.TranslationUtils;

public interface IAppointmentDateTranslator {

    default void translateParameter(ICarinaWidget inDateWidget) {
        // A null widget or an empty value leaves everything unchanged.
        Object dateObj = inDateWidget == null ? null : inDateWidget.getValue();
        if (dateObj != null) {
            String date = MessageTranslatorUtils.translateParameter(TranslationUtils.getTranslationContext(FrameworkPresentationUtils.getUserContext()), dateObj);
            // The widget ends up holding the translated String, not the original date object, so
            // later reads of it get text.
            inDateWidget.setValue(date);
        }
    }
}
