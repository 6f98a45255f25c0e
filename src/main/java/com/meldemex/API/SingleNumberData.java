/*
 * Holds one int that callers set and read back, zero until set.
 */
package com.meldemex.API;

public class SingleNumberData {
    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
