/*
 * Overrides UserAuthModel's csr accessors so csr is kept in this class's own private field.
 */
package com.meldemex.API.user;

public class UserActiveAccountSendData extends UserAuthModel{
    private String csr;

    @Override
    public String getCsr() {
        return csr;
    }

    @Override
    public void setCsr(String csr) {
        this.csr = csr;
    }
}
