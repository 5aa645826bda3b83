// Stand-in for the host platform's com.talbero.framework.presentation.lovs.key.LovKeyFactory: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.lovs.key;

/** Makes LOV keys: a named key, or a key whose list is the result of a domain query. */
public class LovKeyFactory {

    public static com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey valueOf(com.talbero.framework.portal.query.DomainQuery a0) {
        return new DomainQueryLovKey(a0);
    }

    public static com.talbero.framework.presentation.lovs.key.LovKey valueOf(java.lang.String a0) {
        return a0 == null ? null : new NamedLovKey(a0);
    }

    /** @return a key of that name for the list depending on that parameter */
    public static com.talbero.framework.presentation.lovs.key.LovKey valueOf(java.lang.String a0, java.io.Serializable a1) {
        return new com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey(a0, a1);
    }

    private static final class NamedLovKey extends AbstractLovKey {
        private NamedLovKey(java.lang.String inKey) {
            _key = inKey;
        }

        public java.lang.String getKey() { return _key; }

        private final java.lang.String _key;
    }

    private static final class DomainQueryLovKey extends AbstractLovKey implements IDomainQueryLovKey {
        private DomainQueryLovKey(com.talbero.framework.portal.query.DomainQuery inQuery) {
            _query = inQuery;
        }

        public java.lang.String getKey() { return "domainQuery:" + _query; }

        public com.talbero.framework.portal.query.DomainQuery getDomainQuery() { return _query; }

        public com.talbero.framework.presentation.lovs.Style getStyle() { return _style; }

        public void setStyle(com.talbero.framework.presentation.lovs.Style inStyle) { _style = inStyle; }

        private final com.talbero.framework.portal.query.DomainQuery _query;
        private com.talbero.framework.presentation.lovs.Style _style = com.talbero.framework.presentation.lovs.Style.STYLE_DEFAULT;
    }
}
