// Stand-in for the host platform's com.talbero.framework.presentation.table.ITableDefinition: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.table;

public interface ITableDefinition {

    default com.talbero.framework.metafields.MetafieldIdList getMandatoryQueryFields(java.lang.Object a0) { return null; }

    default com.talbero.framework.metafields.MetafieldIdList getViewableFields(java.lang.Object a0) { return null; }

    default com.talbero.framework.metafields.MetafieldIdList getVisibleFields(java.lang.Object a0) { return null; }

    default boolean isAllowed(java.lang.Object a0) { return false; }

    default boolean isDisplayed(java.lang.Object a0) { return false; }
}
