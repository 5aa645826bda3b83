// Stand-in for the host platform's com.talbero.community.message.MemoryStream: a message's data, written as text and read back after prepareToRead.
package com.talbero.community.message;

public class MemoryStream {

    private final StringBuilder _text = new StringBuilder();
    private int _readAt;

    /**
     * Starts reading from the beginning.
     */
    public void prepareToRead() {
        _readAt = 0;
    }

    public void writeText(String inText) {
        _text.append(inText);
    }

    /**
     * @return what is written and not read yet
     */
    public String readText() {
        String text = _text.substring(_readAt);
        _readAt = _text.length();
        return text;
    }

    @Override
    public String toString() {
        return _text.toString();
    }
}
