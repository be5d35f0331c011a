/*
 * Declares an empty class with no fields or methods.
 */
package com.lanvavik.demoAdmin.Util;

public class Conventions {

}
