// Stand-in for the host platform's com.talbero.inventory.business.api.IConfigSettingUtils: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.api;

public interface IConfigSettingUtils {

    default java.lang.Object clearConfigSettings(com.talbero.framework.persistence.hibernate.PersistenceTemplate a0, com.talbero.framework.configuration.Config[] a1) { return null; }
}
