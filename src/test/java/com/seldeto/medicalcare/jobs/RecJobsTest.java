package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.HealthRecordBaseInfoActivity;
import com.seldeto.medicalcare.activity.HealthRecordBaseMsgActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.Me_details_InfoSetActivity;
import com.seldeto.medicalcare.activity.Me_details_SetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecJobsTest extends JobsTestBase {

    /** Logs a patient in, starts the app again and opens the health-record tab; returns the main screen. */
    private static MainActivity recordTab() {
        logIn(0);
        MainActivity main = startApp();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        settle();
        return main;
    }

    private static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Follows the screen the given one started, as the system would. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** Hands a finished child's result back to the screen that started it. */
    private static void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    private static String me() {
        return HtkHelper.getInstance().getCurrentUsernID();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void REC_1_viewMyRecordSummary() {
        MainActivity main = recordTab();
        post("updatePatientInfo", "patientid", me(), "truename", "张三", "sex", "男", "allergicdrug", "青霉素过敏");
        fragment(main, "healthrecord").getView().findViewById(R.id.rl_healthyrecord).performClick();
        HealthRecordBaseInfoActivity info = follow(main, HealthRecordBaseInfoActivity.class);
        waitUntil("record", () -> text(info, R.id.txt_healthrecord_baseinfo).startsWith("张三、男"));
        assertEquals("青霉素过敏", text(info, R.id.txt_healthrecord_medicinal));
    }

    @Test
    public void REC_2_editNameSexBirthAndHistories() {
        MainActivity main = recordTab();
        fragment(main, "healthrecord").getView().findViewById(R.id.rl_healthyrecord).performClick();
        HealthRecordBaseInfoActivity info = follow(main, HealthRecordBaseInfoActivity.class);
        click(info, R.id.ll_healthrecord_baseinfo);
        HealthRecordBaseMsgActivity base = follow(info, HealthRecordBaseMsgActivity.class);
        click(base, R.id.rl_healthrecord_baseinfo_truename);
        Me_details_InfoSetActivity name = follow(base, Me_details_InfoSetActivity.class);
        ((EditText) name.findViewById(R.id.me_details_infoset_edit)).setText("李四");
        click(name, R.id.btn_send);
        back(name, base);
        click(base, R.id.rl_healthrecord_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.me_details_sex_boy).performClick();
        click(base, R.id.rl_healthrecord_birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        click(base, R.id.bar_img_back);
        waitUntil("saved", base::isFinishing);
        back(base, info);
        assertTrue(text(info, R.id.txt_healthrecord_baseinfo).startsWith("李四、男、"));
        String stored = post("findPatientCustomById", "patientid", me());
        assertTrue(stored, stored.contains("\"truename\":\"李四\"") && stored.contains("\"birthday\":\"1990-5-6\""));

        click(info, R.id.rl_healthrecord_personal);
        Me_details_SetActivity history = follow(info, Me_details_SetActivity.class);
        ((EditText) history.findViewById(R.id.context)).setText("不吸烟");
        click(history, R.id.btn_send);
        waitUntil("saved", history::isFinishing);
        back(history, info);
        assertEquals("不吸烟", text(info, R.id.txt_healthrecord_personal));
        assertTrue(post("findPatientCustomById", "patientid", me()).contains("\"personalhistory\":\"不吸烟\""));
    }
}
