/*
 * Declares a public class with no fields or methods.
 */
package com.calvemex.shidianban;

public class NativeMethed {

}
