/*
 * Lists the corners a tip can be placed at; only the right-top corner exists.
 */
package com.meldemex.view;

public enum TipPosition {
    RIGHT_TOP
}
