// Stand-in for the host platform's com.talbero.framework.presentation.ui.ICarinaLovWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/** A form widget whose value is chosen from a list of values named by its LOV key. */
public interface ICarinaLovWidget extends com.talbero.framework.presentation.ui.ICarinaWidget {

    default void dispose() {}

    /** @return the list of values of the widget's key, made by the request context's LOV factory */
    default com.talbero.framework.presentation.lovs.Lov getLov() {
        com.talbero.framework.presentation.lovs.key.LovKey key = getLovKey();
        if (key instanceof com.talbero.framework.presentation.lovs.key.DynamicLovKey) {
            return ((com.talbero.framework.presentation.lovs.key.DynamicLovKey) key).createLov();
        }
        com.talbero.framework.presentation.context.RequestContext rc = com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext();
        return key == null || rc.getLovFactory() == null ? null : rc.getLovFactory().fetchLov(key, rc);
    }

    default com.talbero.framework.presentation.lovs.key.LovKey getLovKey() { return null; }

    /** Chooses the list's value when it holds exactly one. */
    default void selectSingleChoiceElement() {
        com.talbero.framework.presentation.lovs.Lov lov = getLov();
        java.util.Collection values = lov == null ? null
                : lov.getCollection(com.talbero.framework.presentation.context.PresentationContextUtils.getRequestContext(), null);
        if (values != null && values.size() == 1) {
            setValue(((com.talbero.framework.presentation.lovs.LovValue) values.iterator().next()).getValue());
        }
    }

    default void setLovExtraEntry(com.talbero.framework.metafields.LovExtraEntry a0) {}

    default void setLovKey(com.talbero.framework.presentation.lovs.key.LovKey a0) {}
}
