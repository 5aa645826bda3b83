// Stand-in for the host platform's com.talbero.extension.model.DynamicExtensionConsts: a plain shell holding only the members the module calls.
package com.talbero.extension.model;

public class DynamicExtensionConsts {

    public static final com.talbero.framework.metafields.MetafieldId CUSTOM_FLEX_FIELDS = com.talbero.framework.metafields.MetafieldIdFactory.valueOf("customFlexFields");
}
