/*
 * Declares an empty class with no fields or methods.
 */
package com.mikepenz.materialdrawer.util;

public class DrawerPlaceholder {
}
