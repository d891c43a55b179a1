/*
 * Envelope whose payload entries hold a student's id, name, exam count and ranking, plus a nested
 * RankingList of entries with those same four fields.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class RankingEntity {

    public Object app;
    public Object id;
    public Object paramz;
    public String path;
    public String res;
    public int status;
    public Object token;
    public String type;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public int examCount;
        public int ranking;
        public String stuId;
        public String stuName;
        /**
         * Entries in this list are RankingListBean, not PayloadBean, so they cannot carry a
         * further nested list.
         */
        public List<RankingListBean> RankingList;

        public static class RankingListBean {

            public int examCount;
            public int ranking;
            public String stuId;
            public String stuName;


        }
    }
}
