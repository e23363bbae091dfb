/*
 * Holds a user's id, name, email and photo URL. All four are set once by the constructor and only
 * read afterwards.
 */
package com.evbera.model;

public class User {
    /**
     * None of the four values is checked, so any of them may be null.
     */
    private String userId, userName, userEmail, photoUrl;

    public User(String userId, String userName, String userEmail, String photoUrl) {
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
        this.photoUrl = photoUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
