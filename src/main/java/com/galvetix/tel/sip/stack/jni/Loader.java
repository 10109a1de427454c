/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.galvetix.tel.sip.stack.jni;

public class Loader {
}
