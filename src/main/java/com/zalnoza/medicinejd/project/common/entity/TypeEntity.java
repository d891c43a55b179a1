/*
 * Holds one category-list response: status, token and request fields wrap a payload list of
 * category entries, each with id, name, parent id, sort order and a selection flag. All fields are
 * public and have no accessors, so they are read and written directly.
 */
package com.zalnoza.medicinejd.project.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Describetion: 分类实体类
 */

public class TypeEntity {

    public String id;
    public String app;
    public String path;
    public String res;
    public String type;
    public int status;
    public Object token;
    /**
     * Element type is left open with a wildcard, so these entries can only be read as Object.
     */
    public List<?> paramz;
    public List<PayloadBean> payload;

    /**
     * Serializable, so entries can go into an Intent or Bundle extra; the outer envelope does not
     * implement it.
     */
    public static class PayloadBean implements Serializable {

        public String type;
        public String id;
        public String name;
        public String parent;
        public int order;
        /**
         * Not printed by toString below, so log lines show no selection state.
         */
        public boolean isSelect;   //是否在选择状态

        @Override
        public String toString() {
            return "PayloadBean{" +
                    "type='" + type + '\'' +
                    ", id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", parent='" + parent + '\'' +
                    ", order=" + order +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "TypeEntity{" +
                "id='" + id + '\'' +
                ", app='" + app + '\'' +
                ", path='" + path + '\'' +
                ", res='" + res + '\'' +
                ", type='" + type + '\'' +
                ", status=" + status +
                ", token=" + token +
                ", paramz=" + paramz +
                ", payload=" + payload +
                '}';
    }
}
