/*
 * Holds a user's name, email, csr and session strings; the first three have getters and setters,
 * while session can only be read, and nothing in this class assigns it.
 */
package com.meldemex.API.user;

public class UserAuthModel {
    private String username;
    private String email;
    private String csr;
    private String session;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCsr() {
        return csr;
    }

    public void setCsr(String csr) {
        this.csr = csr;
    }

    public String getSession() {
        return session;
    }
}
