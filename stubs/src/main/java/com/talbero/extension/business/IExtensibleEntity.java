// Stand-in for the host platform's com.talbero.extension.business.IExtensibleEntity: a plain shell holding only the members the module calls.
package com.talbero.extension.business;

public interface IExtensibleEntity {

    default java.util.Set getBzuGrpSet() { return null; }
}
