/*
 * Gathers app-wide constants in two nested holder classes that are read through static fields.
 * StaticString holds a storage path, key strings whose names start with SP_, BUNDLE_ or INTENT_,
 * question-type codes, fixed GUID-formatted identifiers, and path and resource names grouped under
 * manager headings. StaticInteger holds one number. Each String or int constant with a literal
 * value is a compile-time constant, so Java copies it into every class that reads it, and changing
 * it needs those classes rebuilt. BASEPATH is not one of these: it calls into Environment and is
 * computed once, when StaticString is first initialized.
 */
package com.zalnoza.medicinejd.utils;

import android.os.Environment;

import java.io.File;

public class Static {

    /**
     * Holds only public static final fields. Most key values repeat their constant's name, and
     * several keys here differ by a single prefix or underscore, so the writer and the reader of a
     * value must use the same constant.
     */
    public static class StaticString {



        /**
         * Absolute path of an "atiming" folder under external storage. It ends in a separator, so
         * a file name can be appended directly, e.g. BASEPATH + "x.dat". It is read once at class
         * initialization, so a later change of the storage directory is not seen.
         */
        public static final String BASEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "atiming" + File.separator;

        /**
         * SP_NAME and SP_NAME_USER are two different names, so a value stored under one cannot be
         * read back under the other.
         */
        public static final String SP_NAME = "timingedu";

        public static final String SP_NAME_USER = "timingedu_user";

        //记住密码
        public static final String SP_USERNAME = "SP_USERNAME";

        /**
         * Like most SP_ keys here, its value is the same text as its own name.
         */
        public static final String SP_ISLOGIN = "SP_ISLOGIN";

        public static final String SP_PHONE = "SP_PHONE";

        //是否是第一次打开
        public static final String SP_ISFIRST = "SP_ISFIRST";

        public static final String SP_DEVICETOKEN = "SP_DEVICETOKEN";

        /**
         * BUNDLE_ keys are separate strings from the similarly named INTENT_EXTRA_ keys below, so
         * data put under one is not found under the other.
         */
        public static final String BUNDLE_EXAM_ENTITY = "BUNDLE_EXAM_ENTITY";

        public static final String BUNDLE_EXTRA_IS_AUDITION = "BUNDLE_EXTRA_IS_AUDITION";

        public static final String BUNDLE_EXTRA_CHAPTER_SECTION = "BUNDLE_EXTRA_CHAPTER_SECTION";

        /**
         * Its value is "BUNDLE_RANKING_TODAY_TYPE" rather than the constant's name, so code
         * matching the literal text must use that value.
         */
        public static final String BUNDLE_RANKING_TYPE = "BUNDLE_RANKING_TODAY_TYPE";

        /**
         * Differs from INTENT_EXTRA_EXAM_ISEASYERROR only in its prefix; the two are separate
         * keys.
         */
        public static final String BUNDLE_EXTRA_EXAM_ISEASYERROR = "BUNDLE_EXTRA_EXAM_ISEASYERROR";

        /**
         * Separate from INTENT_EXTRA_NEW_TYPE, which holds its own value.
         */
        public static final String BUNDLE_EXTRA_NEW_TYPE = "BUNDLE_EXTRA_NEW_TYPE";

        /**
         * Three exam-id keys exist with distinct values: this one, INTENT_EXTRA_EXAMID and
         * INTENT_EXTRA_EXAM_ID.
         */
        public static final String BUNDLE_EXTRA_EXAM_ID = "BUNDLE_EXTRA_EXAM_ID";

        public static final String BUNDLE_EXTRA_HANDOUT = "BUNDLE_EXTRA_HANDOUT";

        public static final String SP_ACCOUNTTYPE = "SP_ACCOUNTTYPE";

        //所有题库
        public static final String SP_ALLTYPE = "SP_ALLTYPE";

        //用户已购的ids
        public static final String SP_ACCOUN_COURSETYPEIDS = "SP_ACCOUN_COURSETYPEIDS";

        /**
         * A key of its own, distinct from SP_ACCOUN_COURSETYPEIDS above.
         */
        public static final String SP_USER_OVERBUY_COURSETYPES = "SP_USER_OVERBUY_COURSETYPES";

        /**
         * The course id and name, and the parent id and name below, are four independent keys.
         * Nothing here ties one to another, so each must be written on its own.
         */
        public static final String SP_COURSE_ID = "SP_COURSE_ID";

        public static final String SP_COURSE_NAME = "SP_COURSE_NAME";

        public static final String SP_COURSE_PARENT_ID = "SP_COURSE_PARENT_ID";

        public static final String SP_COURSE_PARENT_NAME = "SP_COURSE_PARENT_NAME";

        //题库界面课程标题
        public static final String SP_QUESTIONBANK_COURSENAME = "SP_QUESTIONBANK_COURSENAME";

        /**
         * Stored apart from SP_QUESTIONBANK_COURSENAME above; nothing here links the two keys.
         */
        public static final String SP_QUESTIONBANK_COURSEID = "SP_QUESTIONBANK_COURSEID";

        //用户id
        public static final String SP_USERID = "SP_USERID";

        //用户性别
        public static final String SP_USERGENDER = "SP_USERGENDER";

        public static final String SP_USERADDRESS = "SP_USERADDRESS";

        /**
         * Like most INTENT_EXTRA_ keys, its value matches its own name.
         */
        public static final String INTENT_EXTRA_FROMWHERE = "INTENT_EXTRA_FROMWHERE";

        //新闻具体类型
        public static final String INTENT_EXTRA_NEW_TYPE = "INTENT_EXTRA_NEW_TYPE";



        //空白
        public static final String SPACE = "               ";

        //题型
        public static final String TYPE_A1 = "A1";
        /**
         * Short question-type codes compared as plain text; TYPE_X below is another short code,
         * placed after the GUID-formatted constants.
         */
        public static final String TYPE_A2 = "A2";
        public static final String TYPE_A3 = "A3";
        public static final String TYPE_A4 = "A4";
        public static final String TYPE_B = "B";
        public static final String TYPE_C = "C";

        /**
         * GUID-formatted strings held as plain text. String.equals against them is case-sensitive,
         * so a lower-case copy of the same characters compares unequal.
         */
        public static final String TYPE_PHYSICIAN = "FC77BA2C-3CDB-4964-9FE1-B50ED10211B5";
        public static final String TYPE_NURSE = "5B99E561-FB16-48E2-B2BC-8FA8DE9E28A1";
        public static final String TYPE_DOCTOR = "12E6D8F3-F5FE-4B92-8D1B-522918E4F502";
        public static final String TYPE_X = "X";

        //试听id
        public static final String AUDITION_ADVERT_ID = "6CB405DA-9651-40CD-9571-2632B8753C98";

        /**
         * Unlike most intent keys here, its value has no EXTRA_ part, so always use this constant
         * rather than typing the key out.
         */
        public static final String INTENT_SECTION_ID = "INTENT_SECTION_ID";

        //考试类型(临时)
        public static final String[] EXAMTYPEID = {
                "E52AE2A1-5DEE-4301-909A-7AEFA9595BD2",
                "198215C9-C418-4661-9120-00D7A033F6B2",
                "21D62ABE-5D45-4346-8757-3F2951DF4C78"
        };

        /**
         * Separate from the EXAMTYPEID array above, which holds values; this constant is only a
         * key name.
         */
        public static final String INTENT_EXTRA_EXAM_TYPE = "INTENT_EXTRA_EXAM_TYPE";

        /**
         * BaAppSettingMgr
         */
        //获取活动
        public static final String PATH_CENTER_BANNER = "AdvertMgr";
        //上传客户端的重要信息
        public static final String PATH_BAAPPSETTINGMGR = "BaAppSettingMgr";

        /***
         * CmCourseMgr
         */
        public static final String PATH_GETALLTYPE = "CmCourseMgr";
        /**
         * Same value as PATH_GETALLTYPE; either constant yields "CmCourseMgr".
         */
        public static final String PATH_CMCOURSEMGR = "CmCourseMgr";
        //获取课程类型
        public static final String RES_GETALLTYPE = "GetCourseType";

        /**
         * NmNewsMgr
         */
        //获取新闻列表
        public static final String PATH_NMNEWSMGR = "NmNewsMgr";
        //获取简要信息
        public static final String RES_GETNEWSSIMPLEINFO = "GetNewsSimpleInfo";

        /***
         * OnlinePayMgr
         */
        public static final String PATH_ONLINEPAYMGR = "OnlinePayMgr";
        /**
         * Listed under the OnlinePayMgr heading with the two Cancel names that follow. That
         * grouping exists only in the comments; the values themselves carry no path.
         */
        public static final String RES_ALIAPPPAY = "AliAppPay";
        public static final String RES_CANCELSTUCOLLECTEXAM = "CancelStuCollectExam";
        public static final String RES_CANCELSTUERROREXAM = "CancelStuErrorExam";

        /***
         * SmStudentMgr
         */
        public static final String PATH_SMSTUDENTMGR = "SmStudentMgr";

        //学生注册
        public static final String RES_STUDENTREGISTER = "StudentRegister";
        //学生登录API
        public static final String RES_STUDENTLOGIN = "StudentLogin";
        //微邮件短信接口
        public static final String RES_UCSSENDSMS = "UcsSendSms";
        //修改学生的手机号码
        public static final String RES_STUDENTCHANGEPHONENUM = "StudentChangePhoneNum";
        //上传手机设备令牌
        public static final String RES_VERIFYREQUESTTOKEN = "VerifyRequestToken";
        //修改密码
        public static final String RES_STUDENTCHANGEPWD = "StudentChangePwd";
        //个人中心修改密码
        public static final String RES_STUDENTMODIFYPWD = "StudentModifyPwd";
        //获取省市列表
        public static final String RES_GETPROVICECITY = "GetProviceCity";

        /***
         * CmClassMgr
         */
        public static final String PATH_GETVedio = "CmClassMgr";
        /**
         * Same value as PATH_GETVedio, "CmClassMgr".
         */
        public static final String PATH_CMCLASSMGR = "CmClassMgr";
        //获取班级信息
        public static final String RES_GETCLASSINFOBYID = "GetClassInfoById";
        //根据站点鉴权码获取相关信息
        public static final String RES_GETCLASSBYSTUIDRE = "GetClassByStuIdRe";
        //获取班级视频列表
        public static final String RES_GETVedio = "GetClassesOfCourseTypeRe";
        //获取班级的讲义列表
        public static final String RES_GETHANDOUT = "GetHandOut";
        //获取班级课程列表
        public static final String RES_GETCLASSCOURSES = "GetClassCourses";
        //获取试听课程
        public static final String RES_GETAUDITIONCOURSE = "GetAuditionCourse";

        //获取推荐班级
        public static final String RES_GETRECOMMENDCLASSESINFO = "GetRecommendClassesInfo";

        //获取试听章节
        public static final String RES_GETAUDITIONCHAPTERBYCLASSID = "GetAuditionChapterByClassId";
        //获取试听小节
        public static final String RES_GETAUDITIONSECTIONBYCHAPTERID = "GetAuditionSectionByChapterId";

        /***
         * CmChapterSectionMgr
         */
        public static final String PATH_CMCHAPTERSECTIONMGR = "CmChapterSectionMgr";
        //获取椐同的章节
        public static final String RES_GETCHAPTEROFCOURSE = "GetChapterOfCourse";
        //根据班级id、学生鉴权码获取小节的joson
        public static final String RES_GETSECTIONOFCHAPTER = "GetSectionOfChapter";
        /**
         * Differs from RES_GETSECTIONOFCHAPTER only by the ForExam suffix; the two are distinct
         * strings.
         */
        public static final String RES_GETSECTIONOFCHAPTERFOREXAM = "GetSectionOfChapterForExam";

        /***
         * EqExamMgr
         */
        public static final String PATH_EQEXAMMGR = "EqExamMgr";
        //根据学生答案保存学生做题记录
        public static final String RES_SAVESTUDERROREXAM = "SaveStudErrorExam";
        /**
         * Has its own value, separate from RES_SAVESTUDERROREXAM above.
         */
        public static final String RES_SAVESTUCORRECTEXAM = "SaveStuCorrectExam";
        //保存用户的收藏(根据类型（0题集，1章节）)
        public static final String RES_SAVESTUCOLLECTEXAM = "SaveStuCollectExam";
        //根据学生答案保存学生做笔记记录
        public static final String RES_SAVESTUNOTEEXAM = "SaveStuNoteExam";

        //获取单独一题的信息（收藏、纠错、笔记等）
        public static final String RES_GETSTUSINGLEEXAMNOTE = "GetStuSingleExamNote";
        //根据学生鉴权码获取做题记录（根据类型（0题集，1章节））
        public static final String RES_GETSTUCOLLECTCHAPTER = "GetStuCollectChapter";
        //根据学生鉴权码获取做题记录
        public static final String RES_GETSTUERRORCHAPTER = "GetStuErrorChapter";
        //根据学生鉴权码获取课程的章节信息、章节的收藏记录
        public static final String RES_GETSTUEXAMNOTECHAPTER = "GetStuExamNoteChapter";
        //学生章节收藏的题集信息
        public static final String RES_GETSTUCHAPTERNOTEEXAM = "GetStuChapterNoteExam";
        //获取我收藏的题目列表
        public static final String RES_GETSTUCOLLECTCHAPTEREXAM = "GetStuCollectChapterExam";
        //学生保存答题的进度（做完题后，就保存至系统,cmChapterSectionID为空时，则表示做模拟考试，ce_errororcollection参数类型（0表示错题，1表示收藏题））
        public static final String RES_CHAPTERSECTIONEXAMSTUPROGRESS = "ChapterSectionExamStuProgress";
        //获取错题详情
        public static final String RES_GETSTUERRORCHAPTEREXAM = "GetStuErrorChapterExam";
        //获取错易题的学生记录
        public static final String RES_ERRORPRONESTUPROGRESS = "ErrorProneStuProgress";
        //获取错易题记录
        public static final String RES_GETERRORPRONEEXAMBYCATALOGID = "GetErrorProneExamByCatalogId";
        //获取学生日常考试排行榜
        public static final String RES_STUEXAMRANKINGLIST = "StuExamRankingList";
        //获取与我考试目录相关的模拟考试
        public static final String RES_GETSECTIONEXAM = "GetSectionExam";
        public static final String RES_ERRORPRONECOUNT = "ErrorProneCount";
        public static final String RES_ERRORPRONELIST = "ErrorProneList";
        public static final String RES_SHAREEXAMTESTPAGER = "ShareExamTestPager";

        //获取基础课程
        public static final String RES_GETCHAPTEROFBASECOURSE = "GetChapterOfBaseCourse";
        //获取模拟考试目录
        public static final String RES_GETMOCKTESTPAGECATALOG = "GetMockTestPageCatalog";
        //模拟结果分析展示
        public static final String RES_GETMOCKTESTPAGELIST = "GetMockTestPageList";
        //真题考试目录
        public static final String RES_GETRTTESTPAGECATALOG = "GetRtTestPageCatalog";
        //真题结果分析展示
        public static final String RES_GETRTTESTPAGELIST = "GetRtTestPageList";
        //获取单位下的模拟考试信息
        public static final String RES_GETMOCKEXAMINFOOFUNIT = "GetMockExamInfoOfUnit";
        //获取单位下的真题考试信息
        public static final String RES_GETRTTESTEXAMINFOOFUNIT = "GetRtTestExamInfoOfUnit";

        //中心首页活动
        public static final String RES_CENTER_BANNER = "GetAdvert";

        //中心首页活动id
        public static final String ADVERT_ID = "11315B6C-86A4-457D-B199-9A0B53CBE963";

        /**
         * Separate from BUNDLE_EXTRA_CHAPTER_SECTION; this value carries the INTENT_ prefix.
         */
        public static final String INTENT_EXTRA_CHAPTER_SECTION = "INTENT_EXTRA_CHAPTER_SECTION";

        public static final String INTENT_EXTRA_SECTION_NAME = "INTENT_EXTRA_SECTION_NAME";

        public static final String INTENT_EXTRA_EXAM_ISEASYERROR = "INTENT_EXTRA_EXAM_ISEASYERROR";

        public static final String INTENT_EXTRA_ISERRORS = "INTENT_EXTRA_ISERRORS";

        public static final String INTENT_EXTRA_EXAM_LOCAL = "INTENT_EXTRA_EXAM_LOCAL";

        public static final String INTENT_EXTRA_UNITID = "INTENT_EXTRA_UNITID";

        /**
         * Differs from INTENT_EXTRA_EXAM_ID only by one underscore; putting a value under one key
         * and reading it under the other finds nothing.
         */
        public static final String INTENT_EXTRA_EXAMID = "INTENT_EXTRA_EXAMID";

        public static final String INTENT_EXTRA_EXAM_ID = "INTENT_EXTRA_EXAM_ID";

        public static final String INTENT_EXTRA_EXAM_CHAPTER = "INTENT_EXTRA_EXAM_CHAPTER";

        public static final String INTENT_EXTRA_RES_ID = "INTENT_EXTRA_RES_ID";

        public static final String INTENT_EXTRA_USERCODE = "INTENT_EXTRA_USERCODE";

        /**
         * VEDIO_IDS and VEDIO_RES_ID are separate keys.
         */
        public static final String INTENT_EXTRA_VEDIO_IDS = "INTENT_EXTRA_VEDIO_IDS";

        public static final String INTENT_EXTRA_VEDIO_RES_ID = "INTENT_EXTRA_VEDIO_RES_ID";

        /**
         * The key text is spelled exactly like the constant, "LOCAL_PAHT", so lookups must go
         * through this constant.
         */
        public static final String INTENT_EXTRA_LOCAL_PAHT = "INTENT_EXTRA_LOCAL_PAHT";

        public static final String INTENT_EXTRA_EXAM_ISRANDOM = "INTENT_EXTRA_EXAM_ISRANDOM";

        public static final String INTENT_EXTRA_EXAM_MOCKNAME = "INTENT_EXTRA_EXAM_MOCKNAME";

        public static final String INTENT_EXTRA_EXAM_TIME = "INTENT_EXTRA_EXAM_TIME";

        public static final String INTENT_EXTRA_PLAY_URL = "INTENT_EXTRA_PLAY_URL";

        public static final String INTENT_EXTRA_HTML_TYPE = "INTENT_EXTRA_HTML_TYPE";

        public static final String INTENT_EXTRA_HTML_URL = "INTENT_EXTRA_HTML_URL";

        public static final String INTENT_EXTRA_USER_ENTITY = "INTENT_EXTRA_USER_ENTITY";

        public static final String INTENT_EXTRA_RECOMMED_CLASS_INFO = "INTENT_EXTRA_RECOMMED_CLASS_INFO";

        public static final String INTENT_EXTRA_CLASS_INFO = "INTENT_EXTRA_CLASS_INFO";

        public static final String INTENT_EXTRA_PWD = "INTENT_EXTRA_PWD";

        public static final String INTENT_EXTRA_PHONE = "INTENT_EXTRA_PHONE";

        public static final String INTENT_EXTRA_NEWS_URL = "INTENT_EXTRA_NEWS_URL";

        /**
         * The DOWNING and OVERDOWN lists use separate keys.
         */
        public static final String INTENT_EXTRA_DOWNING_DATAS = "INTENT_EXTRA_DOWNING_DATAS";

        public static final String INTENT_EXTRA_OVERDOWN_DATAS = "INTENT_EXTRA_OVERDOWN_DATAS";

        /**
         * Course entity, id and name each have a key of their own, distinct from the SP_COURSE_
         * keys above.
         */
        public static final String INTENT_EXTRA_COURSE_ENTITY = "INTENT_EXTRA_COURSE_ENTITY";

        public static final String INTENT_EXTRA_COURSE_ID = "INTENT_EXTRA_COURSE_ID";

        public static final String INTENT_EXTRA_COURSE_NAME = "INTENT_EXTRA_COURSE_NAME";
    }

    /**
     * Holder for numeric constants.
     */
    public static class StaticInteger {
        /**
         * One fixed count of 15, shared by every reader.
         */
        public static final int PAGECOUNT = 15;
    }
}
