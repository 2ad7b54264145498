/*
 * Payload of a custom notification pushed by the server: message id, numeric type, title in
 * message, body in content, time text, a link and a sound name. It is parsed through the setters,
 * so field and setter names must keep the snake_case keys of the push. A missing type stays 0 and
 * missing strings stay null.
 */
package com.cydalio.erp.hdsh.erp.entity;

/**
 * 云信自定义通知的内容(JSON)，字段名与服务端推送的一致，由fastjson解析(需setter)。
 */
public class ErpCustomNotificationContent {
    private String message_id;
    private int type;
    private String content;
    private String message;
    private String message_time;
    private String url;
    private String custom_sound;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 消息标题
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage_time() {
        return message_time;
    }

    public void setMessage_time(String message_time) {
        this.message_time = message_time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCustom_sound() {
        return custom_sound;
    }

    public void setCustom_sound(String custom_sound) {
        this.custom_sound = custom_sound;
    }
}
