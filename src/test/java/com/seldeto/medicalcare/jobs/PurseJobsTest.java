/*
 * Drives the doctor's wallet screens under Robolectric. Each test logs in as a doctor through
 * openPurse, opens the wallet with a handled-appointment count, and then clicks through to one of
 * four places: the withdrawal records, the withdrawal form, the list of patients with accepted
 * appointments, or the explanation page. Assertions read on-screen text and view visibility. Some
 * tests also call server actions with post, either to seed data as another device would or to
 * check what the server kept. With nothing ever paid in, the expected amounts are zero, so a
 * withdrawal of 100 must be refused both by the form and by the server.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.Me_MyPurseActivity;
import com.seldeto.medicalcare.activity.Me_MyPurseDrawMoneyActivity;
import com.seldeto.medicalcare.activity.Me_MyPurseDrawMoneyApplyRecordActivity;
import com.seldeto.medicalcare.activity.Me_MyPurseIntorActivity;
import com.seldeto.medicalcare.activity.Me_MyPurseNetScheduleListActivity;

import org.junit.Test;

import org.robolectric.shadows.ShadowToast;

/** PURSE: a doctor's wallet. No payment is ever made here, so every balance is zero. */
public class PurseJobsTest extends JobsTestBase {

    /** The doctor logs in and opens the wallet from the Me tab, which passes the handled-appointment count. */
    private static Me_MyPurseActivity openPurse(int count) {
        // Role 1 is the doctor. The wallet reads the logged-in account, so logging in comes before
        // the screen is opened.
        logIn(1);
        // The count extra is shown unchanged in the people field; PURSE_1 passes 3 and expects
        // "3".
        Me_MyPurseActivity purse = open(Me_MyPurseActivity.class, new Intent().putExtra("count", count));
        // The withdrawable field only starts with the currency sign once the ledger reply has been
        // shown. Waiting on it keeps callers from reading placeholder text.
        waitUntil("ledger", () -> text(purse, R.id.tx_take_money).startsWith("¥"));
        return purse;
    }

    @Test
    public void PURSE_1_walletTotals() {
        Me_MyPurseActivity purse = openPurse(3);
        // Both money fields format a zero amount with the sign, a space and two decimals.
        assertEquals("¥ 0.00", text(purse, R.id.tx_money_num));
        assertEquals("¥ 0.00", text(purse, R.id.tx_take_money));
        assertEquals("3", text(purse, R.id.tx_people_num));
    }

    @Test
    public void PURSE_2_withdrawalRecords() {
        Me_MyPurseActivity purse = openPurse(0);
        purse.findViewById(R.id.rel_all_my_money).performClick();
        Me_MyPurseDrawMoneyApplyRecordActivity records = follow(purse, Me_MyPurseDrawMoneyApplyRecordActivity.class);
        // An empty record list hides the list and shows the empty-state image. Waiting on the
        // image covers the asynchronous load before the list's visibility is checked.
        waitUntil("records", () -> records.findViewById(R.id.img_null).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, records.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void PURSE_3_withdrawalBeyondBalanceRefused() {
        Me_MyPurseActivity purse = openPurse(0);
        purse.findViewById(R.id.rel_all_my_money).performClick();
        Me_MyPurseDrawMoneyApplyRecordActivity records = follow(purse, Me_MyPurseDrawMoneyApplyRecordActivity.class);
        records.findViewById(R.id.btn_send).performClick();
        Me_MyPurseDrawMoneyActivity draw = follow(records, Me_MyPurseDrawMoneyActivity.class);
        waitUntil("balance", () -> text(draw, R.id.tx_all_money).contains("¥ 0.00"));
        // Take-all copies the whole balance into the amount field, so with a zero balance the
        // field reads 0.00.
        draw.findViewById(R.id.tx_take_all_money).performClick();
        assertEquals("0.00", text(draw, R.id.edit_tx));
        ((EditText) draw.findViewById(R.id.edit_tx)).setText("100");
        // Submitting 100 against a 0.00 balance is refused with the money_zero toast.
        draw.findViewById(R.id.tx_button).performClick();
        assertEquals(draw.getString(R.string.money_zero), ShadowToast.getTextOfLatestToast());
        // the server keeps the same rule for a request that bypasses the screen
        String reply = post("insertDocDrawMoneyApplyRecord", "userid", HtkHelper.getInstance().getCurrentUsernID(), "total", "100", "remark", "x");
        // A false flag means the server refused the direct insert. The empty array from the
        // record-list query below confirms that no record was stored for this doctor.
        assertTrue(reply, reply.contains("\"flag\":false"));
        assertTrue(post("findDocDrawMoneyApplyRecordListByUserId", "userid", HtkHelper.getInstance().getCurrentUsernID()).contains("[]"));
    }

    @Test
    public void PURSE_4_patientsWithAcceptedAppointments() {
        Me_MyPurseActivity purse = openPurse(1);
        String doctor = HtkHelper.getInstance().getCurrentUsernID();
        // a patient books one of the doctor's slots on another phone, and the consultation is accepted
        String slot = id(post("insertDocNetscheduleTime", "doctorid", doctor, "visitdate", "2030-01-02", "starttime", "09:00",
                "endtime", "10:00", "peoplecount", "2", "status", "1", "chargetype", "0"), "netscheduletimeid");
        String patientPhone = newPhone();
        String patient = id(signUp(0, patientPhone, "123456"), "id");
        String other = id(signUp(0, newPhone(), "123456"), "id");
        // Two patients book the two-person slot, but only the first appointment is accepted with
        // type 1. The patient list must therefore leave the second one out.
        String accepted = id(post("insertDocAppoint", "netscheduletimeid", slot, "patientid", patient), "id");
        post("insertDocAppoint", "netscheduletimeid", slot, "patientid", other);
        post("updateAppointmentStatus", "appointmentIds", accepted, "type", "1");

        purse.findViewById(R.id.rel_all_my_patients).performClick();
        Me_MyPurseNetScheduleListActivity list = follow(purse, Me_MyPurseNetScheduleListActivity.class);
        ListView patients = list.findViewById(R.id.list_patients);
        // Waiting for any row and then asserting exactly one row checks that the unaccepted
        // booking never appears, even after loading ends.
        waitUntil("patients", () -> patients.getAdapter().getCount() > 0);
        assertEquals(1, patients.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(R.id.img_null).getVisibility());
        // getView with a null convertView inflates the first row so its name field can be read.
        View row = patients.getAdapter().getView(0, null, patients);
        // The row shows the default nickname: the fixed prefix followed by the booked patient's
        // phone from index 7 on.
        assertEquals("用户" + patientPhone.substring(7), ((TextView) row.findViewById(R.id.tx_name)).getText().toString());
    }

    @Test
    public void PURSE_5_walletExplanation() {
        Me_MyPurseActivity purse = openPurse(0);
        purse.findViewById(R.id.imgRight).performClick();
        Me_MyPurseIntorActivity intro = follow(purse, Me_MyPurseIntorActivity.class);
        WebView web = intro.findViewById(R.id.webView);
        // Robolectric's WebView shadow records the last URL passed to it, so the requested article
        // code can be checked without loading anything.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("introduceArticle.action?code=app010"));
        // the withdrawal screen shows the same explanation icon
        Me_MyPurseDrawMoneyActivity draw = open(Me_MyPurseDrawMoneyActivity.class, new Intent());
        assertEquals(View.VISIBLE, draw.findViewById(R.id.imgRight).getVisibility());
        draw.findViewById(R.id.imgRight).performClick();
        follow(draw, Me_MyPurseIntorActivity.class);
    }

}
