// Stand-in for the host platform's com.talbero.framework.util.ITreeObject: a plain shell holding only the members the module calls.
package com.talbero.framework.util;

public interface ITreeObject {
}
