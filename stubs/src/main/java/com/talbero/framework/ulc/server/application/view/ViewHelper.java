// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.ViewHelper: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view;

public class ViewHelper {

    public static com.ulcjava.base.application.ULCButton createButton(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object a1) { return null; }

    public com.ulcjava.base.application.ULCButton createButton(java.lang.Object a0, java.lang.Object a1) { return null; }

    public static com.talbero.framework.presentation.ui.CarinaButton createCancelButton() { return null; }

    public static com.ulcjava.base.application.ULCDialog createDialog(com.ulcjava.base.application.ULCBorderLayoutPane a0, com.talbero.framework.util.internationalization.PropertyKey a1, boolean a2) { return null; }

    public static com.ulcjava.base.application.ULCDialog createDialog(com.ulcjava.base.application.ULCBoxPane a0, java.lang.String a1, boolean a2) { return null; }

    public static java.lang.Object createDialog(com.ulcjava.base.application.ULCWindow a0, java.lang.Object a1, java.lang.String a2, boolean a3) { return null; }

    public static java.lang.Object createDialog(java.lang.Object a0, java.lang.String a1, boolean a2) { return null; }

    public static java.lang.String createFormViewTitle(com.talbero.framework.presentation.variforms.Form a0, com.talbero.framework.presentation.variforms.FormAction a1) { return null; }

    public static com.ulcjava.base.application.ULCButton createHelpButton() { return null; }

    public static com.ulcjava.base.application.ULCButton createOkButton() { return null; }

    public static com.ulcjava.base.application.ULCContainer createTitledBorderPane(com.ulcjava.base.application.ULCBorderLayoutPane a0, com.talbero.framework.util.internationalization.PropertyKey a1) { return null; }

    public static com.ulcjava.base.application.ULCContainer createTitledBorderPane(com.ulcjava.base.application.ULCBorderLayoutPane a0, java.lang.Object a1) { return null; }

    public static com.ulcjava.base.application.ULCContainer createTitledBorderPane(com.ulcjava.base.application.ULCBoxPane a0, com.talbero.framework.util.internationalization.PropertyKey a1) { return null; }

    public static com.ulcjava.base.application.ULCContainer createTitledBorderPane(com.ulcjava.base.application.ULCBoxPane a0, java.lang.String a1) { return null; }

    public static boolean displayMessagesIfNeeded(com.talbero.framework.portal.BizResponse a0, com.talbero.framework.util.message.MessageLevel a1, com.talbero.framework.util.internationalization.PropertyKey a2, com.talbero.framework.util.internationalization.PropertyKey a3) { return false; }

    public static boolean displayMessagesIfNeeded(com.talbero.framework.portal.BizResponse a0, com.talbero.framework.util.message.MessageLevel a1, java.lang.Object a2, com.talbero.framework.util.internationalization.PropertyKey a3) { return false; }

    public static boolean displayMessagesIfNeeded(com.talbero.framework.portal.BizResponse a0, com.talbero.framework.util.message.MessageLevel a1, java.lang.Object a2, java.lang.Object a3) { return false; }

    public static boolean displayMessagesIfNeeded(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.message.MessageLevel a1, com.talbero.framework.util.internationalization.PropertyKey a2, com.talbero.framework.util.internationalization.PropertyKey a3) { return false; }

    public static boolean displayMessagesIfNeeded(com.talbero.framework.util.message.MessageCollector a0, com.talbero.framework.util.message.MessageLevel a1, java.lang.Object a2, com.talbero.framework.util.internationalization.PropertyKey a3) { return false; }

    public static boolean displayMessagesIfNeeded(java.util.Iterator<com.talbero.framework.util.MetafieldUserMessage> a0, com.talbero.framework.util.message.MessageLevel a1, java.lang.Object a2, com.talbero.framework.util.internationalization.PropertyKey a3) { return false; }

    public static com.talbero.framework.presentation.variforms.Form findForm(java.lang.String a0) { return null; }

    public static java.lang.Object getEntityFieldValue(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public static java.lang.Object getEntityFieldValue(java.lang.String a0, java.lang.Long a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public static com.talbero.framework.util.ValueHolder getEntityFieldValues(java.lang.String a0, java.io.Serializable a1, com.talbero.framework.metafields.MetafieldIdList a2, boolean a3) { return null; }

    public static com.talbero.framework.util.ValueObject getEntityFieldValues(java.lang.String a0, java.lang.Long a1, com.talbero.framework.metafields.MetafieldIdList a2, boolean a3) { return null; }

    public static java.io.Serializable getEntityPrimaryKey(java.lang.String a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2) { return null; }

    public static java.lang.String getTranslation(com.talbero.framework.util.internationalization.PropertyKey a0) { return null; }

    public static java.lang.String getTranslation(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object a1) { return null; }

    public static java.lang.String getTranslation(com.talbero.framework.util.internationalization.PropertyKey a0, java.lang.Object[] a1) { return null; }

    public static java.lang.String getTranslation(java.lang.Object a0) { return null; }

    public static void selectFirstEmptyFieldInForm(com.talbero.framework.ulc.server.application.view.form.IMetafieldForm a0) {}
}
