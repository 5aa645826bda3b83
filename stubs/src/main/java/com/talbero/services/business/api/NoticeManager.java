// Stand-in for the host platform's com.talbero.services.business.api.NoticeManager: a plain shell holding only the members the module calls.
package com.talbero.services.business.api;

public class NoticeManager {

    public com.talbero.services.business.event.NoticeRequest createContainerNoticeRequest(com.talbero.services.business.rules.EventType a0, java.lang.String a1, java.lang.String a2) { return null; }

    public java.util.List<com.talbero.services.business.event.NoticeRequest> findContainerNoticeRequestsForUser() { return null; }
}
