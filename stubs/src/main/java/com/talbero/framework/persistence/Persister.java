// Stand-in for the host platform's com.talbero.framework.persistence.Persister: a plain shell holding only the members the module calls.
package com.talbero.framework.persistence;

public class Persister {

    public void deleteEntity(com.talbero.inventory.business.imdg.Hazards a0) throws com.talbero.framework.util.BizViolation {}
}
