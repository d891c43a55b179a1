/*
 * Response holding a province list: each payload entry is a province with its id, name and the
 * cities under it, and each city has its own name and id, all ids as strings.
 */
package com.zalnoza.medicinejd.project.personcenter.entity.result;

import java.util.List;

public class ProvinceCityEntity {
    public int status;
    public String path;
    public String id;
    public Object token;
    public String app;
    public String res;
    public String type;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {
        public String proviceId;
        public String proviceName;
        public List<CityInfoBean> cityInfo;

        public static class CityInfoBean {
            public String cityName;
            public String cityId;
        }
    }
}
