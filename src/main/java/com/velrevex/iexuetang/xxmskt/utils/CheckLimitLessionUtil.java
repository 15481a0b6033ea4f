/*
 * Filters lessons against a shared list of blocked names, seeded with one name on the first call,
 * and rewrites the caller's list in place.
 */
package com.velrevex.iexuetang.xxmskt.utils;

import com.velrevex.iexuetang.xxmskt.bean.LessonBean;

import java.util.ArrayList;
import java.util.List;

public class CheckLimitLessionUtil {
    public static final String TAG = "CheckLimitLessionUtil";
    private static List<String> limitLessionList = new ArrayList<>();

    public static void checkAndSetLimitGood(List<LessonBean> lessonBeans) {
        if (CheckLimitLessionUtil.limitLessionList.size() <= 0) {
            CheckLimitLessionUtil.limitLessionList.add("同步精讲：辽师大版小学英语三起六年级");

        }
        // A null list is skipped, though the name list has still been seeded.
        if(lessonBeans != null){
            int len1 = lessonBeans.size();
            int len2 = CheckLimitLessionUtil.limitLessionList.size();
            List<LessonBean> newLessonBeans = new ArrayList<>();
            for(int i =0;i<len1;i++){
                LessonBean lessonBean = lessonBeans.get(i);
                for(int j=0;j<len2;j++){
                    String limitLessionName = CheckLimitLessionUtil.limitLessionList.get(j);
                    // A lesson is appended to the kept list for each listed name it does not
                    // match. With the one seeded name, [A, B] where B matches becomes [A], and B
                    // is flagged with setLimitDisplay(true) and logged.
                    if(!limitLessionName.equals(lessonBean.getName())){
                        newLessonBeans.add(lessonBean);
                    }else{
                        lessonBean.setLimitDisplay(true);
                        Logger.getInstance().debug(CheckLimitLessionUtil.TAG, "禁止商品:" + lessonBean.getName());
                    }
                }
            }
            lessonBeans.clear();
            lessonBeans.addAll(newLessonBeans);
        }
    }
}
