/*
 * Holds one page of messages from the server: rows lists the entries, and each RowsBean carries an
 * id, title, body text, the numeric type and reminder group, the creation time as text, a link, a
 * custom sound name and the read flag. Field names keep the snake_case keys of the JSON they are
 * read from.
 */
package com.cydalio.cucc.httprequestlib.entity;

import java.util.List;

/**
 * 消息分页结果
 */
public class CustomNotificationResultDataContext {
    /**
     * Stays null if the response has no rows entry, so a caller iterating it has to check for null
     * as well as empty.
     */
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        private String id;
        private String title;
        private String content;
        private int type;//1提醒 2抄送 3待办 99提醒消息
        /**
         * Has a getter but no setter, so its value comes only from the parsed response.
         */
        private int group;//提醒消息分组:201风控 301预警 401控制
        private String createtime;//yyyy-MM-dd HH:mm:ss
        private String m_url;
        private String custom_sound;
        private boolean is_read;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getGroup() {
            return group;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getM_url() {
            return m_url;
        }

        public void setM_url(String m_url) {
            this.m_url = m_url;
        }

        public String getCustom_sound() {
            return custom_sound;
        }

        public void setCustom_sound(String custom_sound) {
            this.custom_sound = custom_sound;
        }

        public boolean isIs_read() {
            return is_read;
        }

        public void setIs_read(boolean is_read) {
            this.is_read = is_read;
        }

        @Override
        public String toString() {
            // Leaves out content, m_url and custom_sound, so log lines stay short and carry no
            // message bodies.
            return "RowsBean{id='" + id + "', type=" + type + ", group=" + group + ", title='" + title
                    + "', createtime='" + createtime + "', is_read=" + is_read + '}';
        }
    }
}
