package com.renreto.bacameter.common;

/**
 * One chat row: the text, who wrote it and when ("yyyy-MM-dd HH:mm:ss").
 */
public class Message {
    private String message;
    private String user;
    private String createdAt;

    public Message(String message, String user, String createdAt) {
        this.message = message;
        this.user = user;
        this.createdAt = createdAt;
    }

    public String getMessage() {
        return message;
    }

    public String getUser() {
        return user;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
