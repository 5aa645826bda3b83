// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy: a plain shell holding only the members the module calls.
package com.talbero.framework.ulc.server.application.view.form;

public interface NullSafeLayoutStrategy extends com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy {

    com.ulcjava.base.application.ULCBorderLayoutPane ULCBorderLayoutPane = null;

    com.ulcjava.base.application.ULCBoxPane ULCBoxPane = null;

    default com.talbero.framework.presentation.metafields.FieldUsage getFieldUsage() { return null; }

    default com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget getFormWidget(com.talbero.framework.metafields.MetafieldId a0) { return null; }

    default com.talbero.framework.ulc.server.context.UlcRequestContext getUlcRequestContext() { return null; }

    default com.ulcjava.base.application.ULCComponent safeLayout(java.util.Map a0) { return null; }
}
