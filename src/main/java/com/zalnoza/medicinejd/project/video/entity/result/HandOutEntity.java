/*
 * Holds the handout reply that VedioPlayHandoutsFragment parses. That fragment checks status for 0
 * and shows the content of the first payload item, which also carries an id, a title and start and
 * end times.
 */
package com.zalnoza.medicinejd.project.video.entity.result;

import java.util.List;

public class HandOutEntity {

    public String app;
    public String res;
    public int status;
    public String path;
    public String type;
    public String id;
    public Object token;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String id;
        public String content;
        public String title;
        public int startTime;
        public int endTime;
    }
}
