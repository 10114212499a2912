package br.com.raldazo.taxifonedriver.entity;

/**
 * The driver's login, kept by Preferences as the authenticated and the last authenticated user.
 */
public class User {

    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
