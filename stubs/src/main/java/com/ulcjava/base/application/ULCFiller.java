// Stand-in for the host platform's com.ulcjava.base.application.ULCFiller: a plain shell holding only the members the module calls.
package com.ulcjava.base.application;

public class ULCFiller {

    public ULCFiller() {
        }

    public ULCFiller(int a0, int a1) {
        }
}
