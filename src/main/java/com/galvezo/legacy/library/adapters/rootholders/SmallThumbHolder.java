/*
 * Declares an empty class with no fields, no methods and no superclass besides Object.
 */
package com.galvezo.legacy.library.adapters.rootholders;

public class SmallThumbHolder {

}
