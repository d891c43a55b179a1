/*
 * Stores values as Gson JSON strings in the private prefs file timingedu_outline and reads them
 * back as a list of TestQuestionEntity.PayloadBean.
 */
package com.zalnoza.medicinejd.project.questionbank.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnoza.medicinejd.project.questionbank.entity.result.TestQuestionEntity;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Offline paper store: each downloaded unit's question list is kept as JSON in SharedPreferences,
 * under the key unitId + "$" + year.
 */
public class SPOutlineUtils {
    private static final String SP_NAME = "timingedu_outline";
    /**
     * The TypeToken keeps the generic element type that Gson needs to rebuild the list.
     */
    private static final Type TYPE_QUESTIONS = new TypeToken<List<TestQuestionEntity.PayloadBean>>() {
    }.getType();

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveObject(Context context, String key, Object value) {
        getSp(context).edit().putString(key, new Gson().toJson(value)).apply();
    }

    public static Object readObject(Context context, String key, Object defValue) {
        String json = getSp(context).getString(key, null);
        // defValue is returned only when the key is absent; any stored JSON is parsed as the
        // question list, whatever the type of the default.
        return json == null ? defValue : new Gson().fromJson(json, TYPE_QUESTIONS);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
