/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.galronor.beacon.sdk;

public class PushShowCallBack {
}
