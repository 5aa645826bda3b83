// Stand-in for the host platform's com.talbero.argo.TvdtlsAnnouncementDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TvdtlsAnnouncementDocument extends com.talbero.argo.XmlBeanElement {

    public static class TvdtlsAnnouncement extends com.talbero.argo.XmlBeanElement {

        public void setSubject(java.lang.Object a0) { setAttr("subject", a0); }

        public void setText(java.lang.Object a0) { setAttr("text", a0); }
    }
}
