// Stand-in for the host platform's business warning: a violation of severity WARNING.
package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;

public class BizWarning extends BizViolation {

    public BizWarning(PropertyKey inMessageKey, Throwable inCause, BizViolation inNext, MetafieldId inMetafieldId,
                      Object[] inParms) {
        super(inMessageKey, inCause, inNext, inMetafieldId, inParms);
        setSeverity(MessageLevel.WARNING);
    }

    public static BizWarning create(PropertyKey inMessageKey, BizViolation inChain, Object... inParms) {
        return new BizWarning(inMessageKey, null, inChain, null, inParms);
    }
}
