// Stand-in for the host platform's auditable entity interface: an entity whose changes are audited, and which may vet each audit event.
package com.talbero.framework.persistence;

public interface Auditable {

    /**
     * @return the event to record, possibly changed, or null to record none
     */
    AuditEvent vetAuditEvent(AuditEvent inAuditEvent);
}
