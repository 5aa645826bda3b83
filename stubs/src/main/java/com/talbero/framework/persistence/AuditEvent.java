// Stand-in for the host platform's audit event: one audited change of an entity.
package com.talbero.framework.persistence;

import java.io.Serializable;

public class AuditEvent implements Serializable {
}
