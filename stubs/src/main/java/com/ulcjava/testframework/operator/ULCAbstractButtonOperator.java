// Stand-in for the ULC toolkit's com.ulcjava.testframework.operator.ULCAbstractButtonOperator: a plain shell holding only the members the module calls.
package com.ulcjava.testframework.operator;

public class ULCAbstractButtonOperator {
}
