// Stand-in for the host platform's com.talbero.services.business.event.NoticeRequest: a stored request to be told when an event of a type is recorded against a container (holding only the members the module calls).
package com.talbero.services.business.event;

/**
 * A container's notice request: the container (a unit, by its id), the event type, a description, the action and
 * the e-mail or SMS address to tell; stored like any entity.
 */
public class NoticeRequest extends com.talbero.framework.persistence.HibernatingEntity {

    private java.lang.Long noticeGkey;
    private com.talbero.argo.business.atoms.LogicalEntityEnum noticeAppliedToClass;
    private java.lang.String noticeAppliedToNaturalId;
    private com.talbero.services.business.rules.EventType noticeEventType;
    private java.lang.String noticeDescription;
    private java.lang.String noticeAction;
    private java.lang.String noticeEmailAddress;
    private java.lang.String noticeSmsAddress;

    /** The fields that make two requests the same request. */
    private static final com.talbero.framework.metafields.MetafieldIdList SAME_REQUEST = new com.talbero.framework.metafields.MetafieldIdList(
            new com.talbero.framework.metafields.MetafieldId[]{com.talbero.services.ServicesField.NOTICE_APPLIED_TO_CLASS,
                    com.talbero.services.ServicesField.NOTICE_APPLIED_TO_NATURAL_ID, field("noticeEventType"),
                    com.talbero.services.ServicesField.NOTICE_ACTION, field("noticeEmailAddress"), field("noticeSmsAddress")});

    /**
     * Stores the request for that container; one the same as a stored one (container, event type, action and
     * addresses) is refused (NOTICE_DUPLICATE, with the event type and container).
     */
    public static void createCntrRequest(java.lang.String a0, com.talbero.services.business.rules.EventType a1, java.lang.String a2, java.lang.String a3, java.lang.String a4, java.lang.String a5) throws com.talbero.framework.util.BizViolation {
        NoticeRequest request = make(a0, a1, a2, a4);
        request.noticeAction = a3;
        request.noticeSmsAddress = a5;
        if (!request.isUniqueInClass(SAME_REQUEST)) {
            throw com.talbero.framework.util.BizViolation.create(com.talbero.services.ServicesPropertyKeys.NOTICE_DUPLICATE, null,
                    a1 == null ? null : a1.getId(), a0);
        }
        com.talbero.framework.persistence.HibernateApi.getInstance().save(request);
    }

    /** Stores the request for that container, to be told by e-mail. */
    public static void createCtrRequest(java.lang.String a0, com.talbero.services.business.rules.EventType a1, java.lang.String a2, java.lang.String a3) {
        com.talbero.framework.persistence.HibernateApi.getInstance().save(make(a0, a1, a2, a3));
    }

    private static NoticeRequest make(java.lang.String inCtrId, com.talbero.services.business.rules.EventType inEventType, java.lang.String inDescription,
                                      java.lang.String inEmailAddress) {
        NoticeRequest request = new NoticeRequest();
        request.noticeAppliedToClass = com.talbero.argo.business.atoms.LogicalEntityEnum.UNIT;
        request.noticeAppliedToNaturalId = inCtrId;
        request.noticeEventType = inEventType;
        request.noticeDescription = inDescription;
        request.noticeEmailAddress = inEmailAddress;
        return request;
    }

    private static com.talbero.framework.metafields.MetafieldId field(java.lang.String inId) {
        return com.talbero.framework.metafields.MetafieldIdFactory.valueOf(inId);
    }

    public java.lang.Object getNoticeGKey() { return noticeGkey; }

    public java.lang.Long getNoticeGkey() { return noticeGkey; }

    protected void setNoticeGkey(java.lang.Long inGkey) { noticeGkey = inGkey; }

    public com.talbero.argo.business.atoms.LogicalEntityEnum getNoticeAppliedToClass() { return noticeAppliedToClass; }

    public java.lang.String getNoticeAppliedToNaturalId() { return noticeAppliedToNaturalId; }

    public com.talbero.services.business.rules.EventType getNoticeEventType() { return noticeEventType; }

    public java.lang.String getNoticeDescription() { return noticeDescription; }

    public java.lang.String getNoticeAction() { return noticeAction; }

    public java.lang.String getNoticeEmailAddress() { return noticeEmailAddress; }

    public java.lang.String getNoticeSmsAddress() { return noticeSmsAddress; }

    public java.io.Serializable getPrimaryKey() { return noticeGkey; }
}
