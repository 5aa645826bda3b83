// Stand-in for the host platform's com.talbero.services.business.event.NoticeRequest: a plain shell holding only the members the module calls.
package com.talbero.services.business.event;

public class NoticeRequest extends com.talbero.framework.persistence.HibernatingEntity {

    public static void createCntrRequest(java.lang.String a0, com.talbero.services.business.rules.EventType a1, java.lang.String a2, java.lang.String a3, java.lang.String a4, java.lang.String a5) throws com.talbero.framework.util.BizViolation {}

    public static void createCtrRequest(java.lang.String a0, com.talbero.services.business.rules.EventType a1, java.lang.String a2, java.lang.String a3) {}

    public java.lang.Object getNoticeGKey() { return null; }

    public java.io.Serializable getPrimaryKey() { return null; }
}
