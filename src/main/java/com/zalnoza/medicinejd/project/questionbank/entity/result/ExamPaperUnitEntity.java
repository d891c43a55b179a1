/*
 * Envelope whose payload entries describe a unit: ids and names for course resource type, course
 * type and mock type, plus mockBaseId, unitId, unitName, score, time, year and the isEdit and
 * isSelect flags.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.util.List;

public class ExamPaperUnitEntity {

    public Object app;
    public Object id;
    public Object paramz;
    public String path;
    public String res;
    public int status;
    public String token;
    public String type;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String courseResourceTypeId;
        public String courseResourceTypeName;
        public String courseTypeId;
        public String courseTypeName;
        /**
         * Both flags start false because the class gives them no initial value.
         */
        public boolean isEdit;
        public boolean isSelect;
        public String mockBaseId;
        public String mockTypeId;
        public String mockTypeName;
        public int score;
        public int time;
        public String unitId;
        public String unitName;
        public int year;


    }
}
