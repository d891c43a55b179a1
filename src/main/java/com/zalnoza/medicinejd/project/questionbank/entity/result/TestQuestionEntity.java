/*
 * Envelope whose payload entries are questions, each with a stem, a type, a difficulty,
 * statistics, the owning chapter, course and section, and the user's done, right and collected
 * flags. Each question holds a groupExamInfo list of child items, and each child item has its own
 * stem, answer, explanation and option list. The question class and both nested classes implement
 * Serializable. A question can therefore be written out with its child items and options, as long
 * as the values held in its Object fields are serializable too.
 */
package com.zalnoza.medicinejd.project.questionbank.entity.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestQuestionEntity {

    public String app;
    public String id;
    public String path;
    public String res;
    public int status;
    public String token;
    public String type;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean implements Serializable {

        public String correctRate;
        public int degreeDifff;
        public int donePersonCount;
        public Object examBelongChapterId;
        public Object examBelongChapterName;
        public Object examBelongCourseId;
        public Object examBelongCourseName;
        public Object examBelongSectionId;
        public Object examBelongSectionName;
        public String examId;
        public String examStem;
        public String examType;
        public boolean isColl;
        public boolean isDone;
        public boolean isRight;
        public Object time;
        /**
         * Declared as ArrayList, which is Serializable, so these lists do not block serializing
         * the question.
         */
        public ArrayList<Boolean> isDones;
        public ArrayList<Integer> yourOption;
        public List<GroupExamInfoBean> groupExamInfo;

        {
            isDones = new ArrayList<>();
            yourOption = new ArrayList<>();
        }

        public static class GroupExamInfoBean implements Serializable {

            public boolean isDone = false;
            public String childExamStem;
            public String examAnswer;
            public String examExplan;
            public List<ExamOptionsBean> examOptions;
            public boolean isRight;
            /**
             * Starts at -1, a value distinct from any list index, until an option is recorded.
             */
            public int yourOption = -1;
            /**
             * Each child item gets its own empty list, so picks recorded on one item never show up
             * in another.
             */
            public ArrayList<Integer> yourOptions = new ArrayList<>();

            public static class ExamOptionsBean implements Serializable {

                public boolean answer;
                public String option;
                /**
                 * location and parentLocation both start at -1, outside any list index range,
                 * until they are assigned.
                 */
                public int location = -1;
                public int parentLocation = -1;

            }
        }
    }
}
