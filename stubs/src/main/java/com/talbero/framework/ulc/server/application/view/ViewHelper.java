// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.ViewHelper: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Helpers for the screens: translations, buttons, dialogs, and entity values read from the store. */
public class ViewHelper {

    private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(ViewHelper.class);

    /** The text of a key; no translations are loaded here, so it is the key's name. */
    public static String getTranslation(PropertyKey inKey) {
        return inKey == null ? "" : inKey.getKey();
    }

    public static String getTranslation(PropertyKey inKey, Object inParam) {
        return getTranslation(inKey, new Object[]{inParam});
    }

    /** The key's name followed by its parameters. */
    public static String getTranslation(PropertyKey inKey, Object[] inParams) {
        StringBuilder text = new StringBuilder(getTranslation(inKey));
        if (inParams != null && inParams.length > 0) {
            text.append(' ').append(Arrays.asList(inParams));
        }
        return text.toString();
    }

    public static ULCButton createButton(PropertyKey inLabel, IconId inIcon) {
        ULCButton button = new ULCButton(inLabel == null ? null : getTranslation(inLabel));
        if (inIcon != null) {
            button.setIcon(inIcon.getIcon());
        }
        return button;
    }

    public static ULCButton createOkButton() {
        return createButton(com.talbero.framework.FrameworkLabelPropertyKeys.LABEL_ACTION_OK, FrameworkIcons.OK_16x16_NORMAL);
    }

    public static ULCButton createCancelButton() {
        return createButton(com.talbero.framework.FrameworkPropertyKeys.LABEL_ACTION_CANCEL, FrameworkIcons.CANCEL_16x16_NORMAL);
    }

    public static ULCButton createHelpButton() {
        return createButton(null, FrameworkIcons.LIFEBELT_16x16_NORMAL);
    }

    /** A dialog showing the content. */
    public static ULCDialog createDialog(ULCWindow inParent, ULCComponent inContent, String inTitle, boolean inModal) {
        ULCDialog dialog = new ULCDialog(inParent, inTitle, inModal);
        dialog.setContentPane(inContent);
        return dialog;
    }

    public static ULCDialog createDialog(ULCComponent inContent, String inTitle, boolean inModal) {
        return createDialog(null, inContent, inTitle, inModal);
    }

    public static ULCDialog createDialog(ULCComponent inContent, PropertyKey inTitle, boolean inModal) {
        return createDialog(null, inContent, getTranslation(inTitle), inModal);
    }

    /** The content in a pane with a titled border. */
    public static ULCContainer createTitledBorderPane(ULCComponent inContent, String inTitle) {
        ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
        pane.setName(inTitle);
        pane.add(inContent, ULCBorderLayoutPane.CENTER);
        return pane;
    }

    public static ULCContainer createTitledBorderPane(ULCComponent inContent, PropertyKey inTitle) {
        return createTitledBorderPane(inContent, getTranslation(inTitle));
    }

    public static void attachTitledBorder(ULCComponent inComponent, PropertyKey inTitle) {
        if (inTitle != null) {
            inComponent.setName(getTranslation(inTitle));
        }
    }

    public static String createFormViewTitle(Form inForm, FormAction inFormAction) {
        return inForm == null ? "" : inForm.getTitle();
    }

    /**
     * Shows the messages at the level or above, if any.
     *
     * @return whether there were any
     */
    public static boolean displayMessagesIfNeeded(MessageCollector inMessages, MessageLevel inLevel, PropertyKey inTitle, PropertyKey inFrameTitle) {
        return inMessages != null && displayMessagesIfNeeded(inMessages.getMessages().iterator(), inLevel, inTitle, inFrameTitle);
    }

    public static boolean displayMessagesIfNeeded(Iterator<? extends UserMessage> inMessages, MessageLevel inLevel, PropertyKey inTitle, PropertyKey inFrameTitle) {
        List<UserMessage> shown = new ArrayList<UserMessage>();
        while (inMessages != null && inMessages.hasNext()) {
            UserMessage message = inMessages.next();
            if (message.getSeverity() != null && message.getSeverity().getValue() >= inLevel.getValue()) {
                shown.add(message);
            }
        }
        if (!shown.isEmpty()) {
            LOGGER.info(getTranslation(inFrameTitle) + " " + getTranslation(inTitle) + ": " + shown);
            // the messages are shown in an error dialog
            StringBuilder text = new StringBuilder();
            for (UserMessage message : shown) {
                text.append(text.length() == 0 ? "" : "; ").append(message.getMessageKey())
                        .append(message.getParms() == null ? "" : " " + Arrays.asList(message.getParms()));
            }
            com.talbero.framework.presentation.ui.message.OptionDialog.showMessage(text.toString(), getTranslation(inTitle),
                    com.talbero.framework.presentation.ui.message.ButtonTypes.OK, "errorMessage", null);
        }
        return !shown.isEmpty();
    }

    public static Form findForm(String inFormId) {
        return com.talbero.framework.presentation.FrameworkPresentationUtils.findForm(inFormId);
    }

    /** Focuses the first widget of the form that has no value. */
    public static void selectFirstEmptyFieldInForm(IMetafieldForm inForm) {
        if (inForm == null) {
            return;
        }
        for (IFormWidget widget : inForm.getFormWidgets()) {
            if (widget.getValue() == null) {
                widget.requestFocus();
                return;
            }
        }
    }

    public static void setParentWindow(Object inCommand, ULCWindow inParentWindow) {
        if (inCommand instanceof com.talbero.framework.ulc.server.application.controller.IParentWindowAware) {
            ((com.talbero.framework.ulc.server.application.controller.IParentWindowAware) inCommand).setParentWindow(inParentWindow);
        }
    }

    /** A text widget for the field. */
    public static IFormWidget createDefaultWidget(MetafieldId inFieldId) {
        return new com.talbero.framework.ulc.server.application.view.form.widget.TextFormWidget(inFieldId);
    }

    /** The stored entity of that name and primary key, or null. */
    private static HibernatingEntity findEntity(String inEntityName, Serializable inPrimaryKey) {
        if (inPrimaryKey == null) {
            return null;
        }
        for (Object entity : HibernateApi.getInstance().findEntitiesByName(inEntityName)) {
            if (entity instanceof HibernatingEntity && inPrimaryKey.equals(((HibernatingEntity) entity).getPrimaryKey())) {
                return (HibernatingEntity) entity;
            }
        }
        return null;
    }

    public static Object getEntityFieldValue(String inEntityName, Serializable inPrimaryKey, MetafieldId inFieldId) {
        HibernatingEntity entity = findEntity(inEntityName, inPrimaryKey);
        return entity == null ? null : entity.getFieldValue(inFieldId);
    }

    public static ValueObject getEntityFieldValues(String inEntityName, Serializable inPrimaryKey, MetafieldIdList inFields, boolean inIncludeNulls) {
        HibernatingEntity entity = findEntity(inEntityName, inPrimaryKey);
        return entity == null ? null : entity.getValueObject(inFields);
    }

    /** The primary key of the first stored entity of that name whose field has the value, or null. */
    public static Serializable getEntityPrimaryKey(String inEntityName, Object inValue, MetafieldId inFieldId) {
        for (Object entity : HibernateApi.getInstance().findEntitiesByName(inEntityName)) {
            if (entity instanceof HibernatingEntity && inValue != null && inValue.equals(((HibernatingEntity) entity).getFieldValue(inFieldId))) {
                return ((HibernatingEntity) entity).getPrimaryKey();
            }
        }
        return null;
    }
}
