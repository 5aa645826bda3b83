// Stand-in for the host platform's com.talbero.community.message.MemoryStream: a plain shell holding only the members the module calls.
package com.talbero.community.message;

public class MemoryStream {

    public void prepareToRead() {}
}
