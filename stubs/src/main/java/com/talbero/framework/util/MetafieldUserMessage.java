// Stand-in for the host platform's metafield user message: a user message that may concern one entity field.
package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.UserMessage;

public interface MetafieldUserMessage extends UserMessage {
}
