package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.HealthNewsActivity;
import com.seldeto.medicalcare.activity.MainActivity;

import org.junit.Test;

public class ArtJobsTest extends JobsTestBase {

    /** Logged in as the given role, opens the news list from the health-circle tab as the user does. */
    private static HealthNewsActivity openNews(int type) {
        logIn(type);
        MainActivity main = startApp();
        main.findViewById(R.id.btn_healtynews).performClick();
        HealthNewsActivity news = open(HealthNewsActivity.class, shadowOf(main).getNextStartedActivity());
        waitUntil("articles", () -> screenText(news).contains("春季养生小常识"));
        return news;
    }

    @Test
    public void ART_1_browseNewsList() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        HealthNewsActivity news = openNews(1);
        String text = screenText(news);
        assertTrue(text, text.contains("医疗资讯") && text.indexOf("高血压的预防与管理") < text.indexOf("春季养生小常识"));
        news.onRefresh();
        settle();
        System.out.println("AFTER:" + screenText(news));
    }
}
