// Stand-in for the host platform's com.talbero.argo.business.model.PropertySource: a plain shell holding only the members the module calls.
package com.talbero.argo.business.model;

public class PropertySource {

    public static com.talbero.argo.business.atoms.DataSourceEnum findDataSourceForProperty(com.talbero.inventory.business.units.Unit a0, com.talbero.argo.business.atoms.PropertyGroupEnum a1) { return null; }

    public static com.talbero.argo.business.model.PropertySource findPropertySource(java.lang.String a0, java.lang.Object a1, com.talbero.argo.business.atoms.PropertyGroupEnum a2) { return null; }

    public static void updateDataSource(com.talbero.inventory.business.units.Unit a0, com.talbero.argo.business.atoms.PropertyGroupEnum a1, com.talbero.argo.business.atoms.DataSourceEnum a2, java.lang.String a3) {}
}
