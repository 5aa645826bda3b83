// Stand-in for the host platform's com.talbero.framework.portal.Tuple: a plain shell holding only the members the module calls.
package com.talbero.framework.portal;

public class Tuple<A, B> {

    private final A _first;
    private final B _second;

    public Tuple(A inFirst, B inSecond) {
        _first = inFirst;
        _second = inSecond;
    }

    public static <A, B> com.talbero.framework.portal.Tuple<A, B> create(A a0, B a1) { return new Tuple<A, B>(a0, a1); }

    public A getFirst() { return _first; }

    public B getSecond() { return _second; }
}
