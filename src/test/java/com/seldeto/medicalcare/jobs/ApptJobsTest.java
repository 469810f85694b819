/*
 * Robolectric tests for online consultation booking, from both the patient's and the doctor's
 * side. Helpers build the server state directly with post calls: a certified doctor with fees and
 * slots, and patients who follow or have booked that doctor. Then the right user is logged in
 * through the login screen so the app loads that state. Each test drives the screens, waits on the
 * asynchronous outcome with waitUntil, and checks both the views and what the server returns. The
 * static fields doctor and patientPhone carry the latest helper results between calls within a
 * test.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.AppointmentEmpowerSet;
import com.seldeto.medicalcare.activity.ChatActivity;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.EmPowerActivity;
import com.seldeto.medicalcare.activity.ContactNetHealthInquiryAppointmentItemActivity;
import com.seldeto.medicalcare.activity.ContactNetHealthInquiryConfirmAppointmentActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.activity.Me_AppointmentStatusActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.activity.Me_NetHealthInquiryActivity;
import com.seldeto.medicalcare.activity.Me_VisitScheduleEditActivity;
import com.seldeto.medicalcare.activity.Me_My_NetHealthInquiryActivity;
import com.seldeto.medicalcare.widget.CalendarSlide;
import com.seldeto.medicalcare.wxapi.PayActivity;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** APPT: a doctor's consultation slots and fees, a patient's booking and payment, the doctor's bookings. */
public class ApptJobsTest extends JobsTestBase {

    /**
     * Overwritten by each certifiedDoctorWithSlot or patientOf call, so they are read right after
     * the helper that sets them.
     */
    private static String doctor, patientPhone;

    /** A day from today, "yyyy-MM-dd". */
    private static String day(int fromToday) {
        // Uses the device clock and default time zone: day(0) is today and day(-1) yesterday.
        // Month and year ends roll over, so one day after the last of a month is the first of the
        // next.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        // Locale.CHINA pins the date format, so the string matches whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /** A certified doctor (signed up on another phone, passed by the operator) with fees and one open slot. */
    private static String certifiedDoctorWithSlot(String date, String chargetype) {
        // The default slot runs 09:00-10:00, the time openSlot expects to find on its single row.
        return certifiedDoctorWithSlot(newPhone(), date, "09:00", "10:00", chargetype);
    }

    private static String certifiedDoctorWithSlot(String phone, String date, String start, String end, String chargetype) {
        // signUp with type 1 makes a doctor. Its reply's "id" becomes the account id used in every
        // later post.
        doctor = id(signUp(1, phone, "123456"), "id");
        post("updateAccountBaseInfo", "curUserid", doctor, "truename", "王医生");
        post("insertOrUpdateDocSqc", "doctorid", doctor, "practiceNum", "P1", "docName", "王医生");
        // ispass "1" records the qualification as passed, which the patient-side screens need
        // before the doctor can be booked.
        post("updateDocSqc", "doctorid", doctor, "ispass", "1");
        // APPT_1 expects the 20 on the confirm screen, and APPT_10 expects 20 and 10 back in the
        // fee screen.
        post("insertOrUpdateDocFeeset", "doctorid", doctor, "feeminute", "10", "onetimefee", "20", "overtimeoneminutefee", "2");
        // peoplecount "1" allows one booking, and status "1" is the value a submitted slot carries
        // (see APPT_9). The feature flags are set one by one, and APPT_6 checks how they show in
        // the chat menu.
        post("insertDocNetscheduleTime", "doctorid", doctor, "visitdate", date, "starttime", start, "endtime", end,
                "peoplecount", "1", "status", "1", "chargetype", chargetype,
                "isphotograph", "0", "isselectsendimg", "0", "issendlocation", "0", "issendfile", "0", "issendvideofile", "0", "isvoicecall", "0", "isvideocall", "1");
        return doctor;
    }

    /** A new patient who follows the doctor logs in (contacts synced). */
    private static String patientOf(String doctorId) {
        startApp();
        // Kept in patientPhone as well, so a test can log this patient back in after switching to
        // the doctor.
        String phone = patientPhone = newPhone();
        String me = id(signUp(0, phone, "123456"), "id");
        // The doctor is made a contact on the server before login so the login sync brings it in;
        // the wait checks HtkHelper has it.
        post("insertChatContactMedical", "currentuserid", me, "memberuserid", doctorId);
        logInAs(phone, false);
        waitUntil("contacts", () -> HtkHelper.getInstance().getContactMsg(doctorId) != null);
        settle();
        return me;
    }

    /** Logs a signed-up user in through the login screen (after the app's own logout of another one). */
    private static void logInAs(String phone, boolean doctor) {
        // Logs the current user out first, so the login below replaces them rather than adding a
        // second session.
        if (HtkHelper.getInstance().isLoggedIn()) {
            HtkHelper.getInstance().logout();
        }
        Me_LogInActivity login = open(Me_LogInActivity.class, new Intent());
        if (doctor) {
            login.findViewById(R.id.tv_login_doctor).performClick();
        }
        ((EditText) login.findViewById(R.id.txt_login_LoginName)).setText(phone);
        ((EditText) login.findViewById(R.id.txt_login_PassWord)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", () -> HtkHelper.getInstance().isLoggedIn());
        settle();
    }

    /** Turns the calendar to the week holding the date and taps that day. */
    private static void pickDay(CalendarSlide calendar, String date) {
        // Checks the seven shown days, then taps the next-week control, for up to six passes. A
        // date from the current week to five weeks ahead is found, and anything further fails with
        // AssertionError. This relies on CalendarSlide's layout: child 1 holds the day cells in
        // order, and child 2 of the header (child 0) moves one week forward.
        for (int week = 0; week < 6; week++) {
            for (int i = 0; i < 7; i++) {
                if (calendar.getDate(i).equals(date)) {
                    ((ViewGroup) calendar.getChildAt(1)).getChildAt(i).performClick();
                    settle();
                    return;
                }
            }
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick();
            settle();
        }
        throw new AssertionError("no " + date + " in the calendar");
    }

    /** From the doctor's profile: the calendar, the day, the slot; returns the confirm screen. */
    private static ContactNetHealthInquiryConfirmAppointmentActivity openSlot(String doctorId, String date) {
        ContactDoctorDetailsActivity details = open(ContactDoctorDetailsActivity.class,
                new Intent().putExtra("userId", doctorId).putExtra("type", "0"));
        details.findViewById(R.id.btn_appointment).performClick();
        ContactNetHealthInquiryAppointmentItemActivity item = follow(details, ContactNetHealthInquiryAppointmentItemActivity.class);
        pickDay((CalendarSlide) item.findViewById(R.id.calendarslide), date);
        ListView slots = item.findViewById(R.id.list);
        // Exactly one slot is expected, so the helper only suits days with a single slot.
        waitUntil("slots", () -> slots.getAdapter() != null && slots.getAdapter().getCount() == 1);
        // The row is built from the adapter, not taken from the screen, then passed to
        // performItemClick with position 0.
        View row = slots.getAdapter().getView(0, null, slots);
        assertEquals("09:00-10:00", ((TextView) row.findViewById(R.id.txtTime)).getText().toString());
        slots.performItemClick(row, 0, 0);
        ContactNetHealthInquiryConfirmAppointmentActivity confirm = follow(item, ContactNetHealthInquiryConfirmAppointmentActivity.class);
        // The time appears in one of two fields depending on the slot's charge type, so either may
        // carry it.
        waitUntil("slot", () -> text(confirm, R.id.txt_time_quantum_by_times).contains("09:00-10:00")
                || text(confirm, R.id.txt_time_quantum_by_time).contains("09:00-10:00"));
        return confirm;
    }

    @Test
    public void APPT_1_bookSlotFromDoctorsCalendar() {
        String doc = certifiedDoctorWithSlot(day(1), "0");
        String me = patientOf(doc);
        ContactNetHealthInquiryConfirmAppointmentActivity confirm = openSlot(doc, day(1));
        // The failure message carries the shown fee; the 20 is the onetimefee set for the doctor.
        assertTrue(text(confirm, R.id.txt_OneTimeFee), text(confirm, R.id.txt_OneTimeFee).startsWith("20"));
        TextView book = confirm.findViewById(R.id.btn_send);
        assertEquals(confirm.getString(R.string.comm_appointment), book.getText().toString());
        book.performClick();
        // The button label turning into pay_title is the sign the booking was stored.
        waitUntil("booked", () -> confirm.getString(R.string.pay_title).equals(book.getText().toString()));
        // Status "0" lists the doctor's waiting bookings, which must include this patient's id.
        String booked = post("findAppointmentByDoctorIdAndStatus", "doctorid", doc, "status", "0");
        assertTrue(booked, booked.contains(me));
    }

    @Test
    public void APPT_2_payWithoutWeChatStaysUnpaid() {
        String doc = certifiedDoctorWithSlot(day(1), "0");
        patientOf(doc);
        ContactNetHealthInquiryConfirmAppointmentActivity confirm = openSlot(doc, day(1));
        TextView send = confirm.findViewById(R.id.btn_send);
        send.performClick();
        waitUntil("booked", () -> confirm.getString(R.string.pay_title).equals(send.getText().toString()));
        send.performClick();
        // PayActivity is started for a result, so its intent is taken from the confirm screen's
        // for-result queue.
        Intent payIntent = shadowOf(confirm).getNextStartedActivityForResult().intent;
        PayActivity pay = open(PayActivity.class, payIntent);
        assertEquals("¥20.00", text(pay, R.id.tv_pay_fee));
        pay.findViewById(R.id.btn_pay_wechat).performClick();
        assertEquals(pay.getString(R.string.pay_no_wechat), ShadowToast.getTextOfLatestToast());
        pay.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        // Robolectric does not hand the result back by itself, so it is fed to the confirm screen
        // by hand with the code PayActivity set.
        shadowOf(confirm).receiveResult(payIntent, shadowOf(pay).getResultCode(), null);
        // still waiting for payment: the pay button stays, the server's booking is unpaid
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(confirm.getString(R.string.appointment_page_tips), text(confirm, R.id.tv_appointment_tips));
        // ispay "0" shows the server booking is still unpaid.
        assertTrue(post("findAppointmentByDoctorIdAndStatus", "doctorid", doc, "status", "0").contains("\"ispay\":\"0\""));
    }

    @Test
    public void APPT_2_payForBookingFromAnotherDevice() {
        String doc = certifiedDoctorWithSlot(day(1), "0");
        String me = patientOf(doc);
        // The slot id is read from the server's list of the doctor's slots for that day.
        String slot = id(post("findVDocNetscheDocnetschetimeListByDocidVisitdateStatus", "doctorid", doc, "visitdate", day(1)), "netscheduletimeid");
        // Booked straight on the server, so the app never saw this booking being made.
        String booking = id(post("insertDocAppoint", "netscheduletimeid", slot, "patientid", me), "id");
        ContactNetHealthInquiryConfirmAppointmentActivity confirm = openSlot(doc, day(1));
        // The confirm screen finds the existing booking and offers payment instead of a new
        // booking.
        assertEquals(confirm.getString(R.string.pay_title), text(confirm, R.id.btn_send));
        click(confirm, R.id.btn_send);
        // The pay screen receives that booking's id as objectid, which PayActivity sends to WeChat
        // as extData.
        assertEquals(booking, shadowOf(confirm).getNextStartedActivityForResult().intent.getStringExtra("objectid"));
    }

    @Test
    public void APPT_3_myCurrentAndPastConsultations() {
        String doc = certifiedDoctorWithSlot(day(1), "0");
        // A slot yesterday gives a past consultation, and the slot tomorrow gives a current one.
        String past = id(post("insertDocNetscheduleTime", "doctorid", doc, "visitdate", day(-1), "starttime", "08:00", "endtime", "09:00",
                "peoplecount", "1", "status", "1", "chargetype", "0"), "netscheduletimeid");
        String slot = id(post("findVDocNetscheDocnetschetimeListByDocidVisitdateStatus", "doctorid", doc, "visitdate", day(1)), "netscheduletimeid");
        startApp();
        String phone = newPhone();
        String me = id(signUp(0, phone, "123456"), "id");
        post("insertDocAppoint", "netscheduletimeid", slot, "patientid", me);
        post("insertDocAppoint", "netscheduletimeid", past, "patientid", me);
        logInAs(phone, false);
        View meTab = AccJobsTest.meTab();
        TextView tip = meTab.findViewById(R.id.txt_consult_title_tip);
        // The Me tab's tip must mention 1, the single current consultation.
        waitUntil("tip", () -> tip.getText().toString().contains("1"));
        meTab.findViewById(R.id.ll_me_consult).performClick();
        Me_My_NetHealthInquiryActivity mine = follow((Activity) meTab.getContext(), Me_My_NetHealthInquiryActivity.class);
        ListView current = mine.findViewById(R.id.me_appointment_listview);
        // The adapter count includes header and footer views, so this waits for exactly one data
        // row.
        waitUntil("current", () -> current.getAdapter() != null && current.getAdapter().getCount() == 1 + current.getHeaderViewsCount() + current.getFooterViewsCount());
        // The first data row sits right after the headers.
        int row = current.getHeaderViewsCount();
        current.performItemClick(current.getAdapter().getView(row, null, current), row, 0);
        Intent open = shadowOf(mine).getNextStartedActivityForResult().intent;
        ContactNetHealthInquiryConfirmAppointmentActivity confirm = open(ContactNetHealthInquiryConfirmAppointmentActivity.class, open);
        waitUntil("slot", () -> text(confirm, R.id.txt_time_quantum_by_times).contains("09:00-10:00"));
        assertEquals(confirm.getString(R.string.pay_title), text(confirm, R.id.btn_send));
        // The title's right button shows the past consultations in child_fragment, a separate list
        // view.
        mine.findViewById(R.id.btn_toptitle_right).performClick();
        settle();
        ListView before = mine.getSupportFragmentManager().findFragmentById(R.id.child_fragment).getView().findViewById(R.id.me_appointment_listview);
        assertTrue(before != current);
        waitUntil("past", () -> before.getAdapter() != null && before.getAdapter().getCount() == 1 + before.getHeaderViewsCount() + before.getFooterViewsCount());
    }

    private static boolean on(View v) {
        // A switch counts as on only when its background was created from switch_on; no background
        // counts as off.
        return v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.switch_on;
    }

    private static void toggle(Activity a, boolean confirm) {
        a.findViewById(R.id.getVisitDate).performClick();
        // Turning a switch on asks for confirmation in a dialog; callers pass false when no dialog
        // is expected, as when unsubscribing.
        if (confirm) {
            ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_ok).performClick();
        }
        settle();
    }

    @Test
    public void APPT_4_subscribeToScheduleAndReminders() {
        String doc = certifiedDoctorWithSlot(day(1), "0");
        String me = patientOf(doc);
        Intent item = new Intent().putExtra("userId", doc);
        ContactNetHealthInquiryAppointmentItemActivity schedule = open(ContactNetHealthInquiryAppointmentItemActivity.class, item);
        assertFalse(on(schedule.findViewById(R.id.getVisitDate)));
        toggle(schedule, true);
        waitUntil("subscribed", () -> on(schedule.findViewById(R.id.getVisitDate)));
        // The subscription is stored on the patient's contact row as rssNetworkConsulting "1".
        assertTrue(post("findAllChatContactListByCurrentUserId", "currentuserid", me).contains("\"rssNetworkConsulting\":\"1\""));
        // A freshly opened screen must show the stored state, not just the one tapped on the open
        // screen.
        assertTrue(on(open(ContactNetHealthInquiryAppointmentItemActivity.class, item).findViewById(R.id.getVisitDate)));
        toggle(schedule, false);
        waitUntil("unsubscribed", () -> !on(schedule.findViewById(R.id.getVisitDate)));
        assertFalse(on(open(ContactNetHealthInquiryAppointmentItemActivity.class, item).findViewById(R.id.getVisitDate)));
        assertTrue(post("findAllChatContactListByCurrentUserId", "currentuserid", me).contains("\"rssNetworkConsulting\":\"0\""));
        // outpatient reminders from the doctor's profile (type 1)
        ContactDoctorDetailsActivity details = open(ContactDoctorDetailsActivity.class, new Intent().putExtra("userId", doc).putExtra("type", "0"));
        // The same control on the doctor's profile switches outpatient reminders, stored as
        // rssOutpatientScheduling.
        toggle(details, true);
        waitUntil("reminder", () -> on(details.findViewById(R.id.getVisitDate)));
        assertTrue(on(open(ContactDoctorDetailsActivity.class, new Intent().putExtra("userId", doc).putExtra("type", "0")).findViewById(R.id.getVisitDate)));
        assertTrue(post("findAllChatContactListByCurrentUserId", "currentuserid", me).contains("\"rssOutpatientScheduling\":\"1\""));
    }

    /** Picks a date in the screen's date picker, days from today. */
    private static void pickDate(Activity a, int id, int fromToday) {
        a.findViewById(id).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // day gives year, month and day. DatePicker months count from 0, so month "03" is passed
        // as 2.
        String[] d = day(fromToday).split("-");
        picker.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void APPT_5_grantMyDoctorRecordAccessForDates() {
        String doc = certifiedDoctorWithSlot(day(1), "0");
        String me = patientOf(doc);
        ContactNetHealthInquiryConfirmAppointmentActivity confirm = openSlot(doc, day(1));
        confirm.findViewById(R.id.ll_empower).performClick();
        EmPowerActivity empower = follow(confirm, EmPowerActivity.class);
        empower.findViewById(R.id.rl_healthyrecord).performClick();
        // The health-record row starts AppointmentEmpowerSet with a plain start, not for a result.
        Intent grantIntent = shadowOf(empower).getNextStartedActivity();
        AppointmentEmpowerSet grant = open(AppointmentEmpowerSet.class, grantIntent);
        // the end before the start is refused on the phone
        pickDate(grant, R.id.starttime, 5);
        pickDate(grant, R.id.endtime, 2);
        grant.findViewById(R.id.btn_send).performClick();
        // The refusal toast is read without a wait, so the check runs before anything is sent.
        assertEquals(grant.getString(R.string.time_error_tips), ShadowToast.getTextOfLatestToast());
        // An end nine days ahead makes a valid window; the screen closes once the grant is stored.
        pickDate(grant, R.id.endtime, 9);
        grant.findViewById(R.id.btn_send).performClick();
        waitUntil("granted", () -> grant.isFinishing());
        String stored = post("findAuthorytiedUserByObjectidAndUserid", "objectid", me, "userid", doc);
        // Only the start's year and the startdate key are looked for in the stored grant.
        assertTrue(stored, stored.contains(day(5).substring(0, 4)) && stored.contains("\"startdate\""));
        // opened again, the screen shows the window granted
        AppointmentEmpowerSet again = open(AppointmentEmpowerSet.class, grantIntent);
        // The stored window loads asynchronously, so the end date is waited for and the start date
        // then checked.
        waitUntil("dates", () -> text(again, R.id.endtime).equals(day(9)));
        assertEquals(day(5), text(again, R.id.starttime));
    }

    /** Every text under the view, hidden ones too. */
    private static String allText(View v) {
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        // Depth-first, with one text per line; buttons are TextViews and are included.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(allText(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    private static ChatActivity chatWith(String id) {
        // Every chat in these tests is opened this way, with the other user's id and chatType 1.
        return open(ChatActivity.class, new Intent().putExtra("userId", id).putExtra("chatType", 1));
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        // The lookup is scoped to input_menu, since btn_send is also an id on other layouts such
        // as the confirm screen.
        chat.findViewById(R.id.input_menu).findViewById(R.id.btn_send).performClick();
        settle();
    }

    private static String status(String doc) {
        // Joins the doctor's bookings in statuses 0, 1 and 2 into one string, so a test can look
        // for a status or an id in any of them. APPT_6 waits for 2 when the service starts and 1
        // when it ends.
        return post("findAppointmentByDoctorIdAndStatus", "doctorid", doc, "status", "0")
                + post("findAppointmentByDoctorIdAndStatus", "doctorid", doc, "status", "1") + post("findAppointmentByDoctorIdAndStatus", "doctorid", doc, "status", "2");
    }

    @Test
    public void APPT_6_paidConsultationInChat() {
        String docPhone = newPhone();
        // The slot covers all of today, 00:00-23:59, so the consultation is current whenever the
        // test runs.
        String doc = certifiedDoctorWithSlot(docPhone, day(0), "00:00", "23:59", "0");
        String slot = id(post("findVDocNetscheDocnetschetimeListByDocidVisitdateStatus", "doctorid", doc, "visitdate", day(0)), "netscheduletimeid");
        String me = patientOf(doc);
        // Copied now for logging back in as this patient after the doctor's turn.
        String phone = patientPhone;
        String appointment = id(post("insertDocAppoint", "netscheduletimeid", slot, "patientid", me), "id");
        // waiting: the patient may not write yet
        ChatActivity chat = chatWith(doc);
        type(chat, "医生你好");
        assertEquals(chat.getString(R.string.comm_appointment_tip), ShadowToast.getTextOfLatestToast());
        // The refused message never reached the messaging service, so no recent contact exists
        // yet.
        assertTrue(NIMClient.getService(MsgService.class).queryRecentContactsBlock().isEmpty());
        // the doctor opens the chat: the service starts
        logInAs(docPhone, true);
        ChatActivity docChat = chatWith(me);
        // The doctor opening the chat moves the booking to status 2, and the doctor's end control
        // imgLeft appears.
        waitUntil("started", () -> status(doc).contains("\"status\":\"2\""));
        assertEquals(View.VISIBLE, docChat.findViewById(R.id.imgLeft).getVisibility());
        // now the patient writes, with the features the slot allows
        logInAs(phone, false);
        waitUntil("contacts", () -> HtkHelper.getInstance().getContactMsg(doc) != null);
        ChatActivity open = chatWith(doc);
        // imgRight2 appears once the chat has loaded the patient's booking.
        waitUntil("appointment", () -> open.findViewById(R.id.imgRight2).getVisibility() == View.VISIBLE);
        open.findViewById(R.id.btn_more).performClick();
        // Runs the main looper for one second so the menu's posted work finishes before its text
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String menu = allText(open.getWindow().getDecorView());
        assertTrue(menu, menu.contains(open.getString(R.string.attach_video)) && !menu.contains(open.getString(R.string.attach_video_call)));
        type(open, "医生你好");
        // The message went through, so the doctor is now the latest recent contact.
        assertEquals(doc, NIMClient.getService(MsgService.class).queryRecentContactsBlock().get(0).getContactId());
        open.findViewById(R.id.imgRight2).performClick();
        // imgRight2 leads back to the booking's confirm screen, started for a result.
        Intent booking = shadowOf(open).getNextStartedActivityForResult().intent;
        assertEquals(ContactNetHealthInquiryConfirmAppointmentActivity.class.getName(), booking.getComponent().getClassName());
        // the doctor ends the service
        logInAs(docPhone, true);
        ChatActivity end = chatWith(me);
        waitUntil("in treatment", () -> end.findViewById(R.id.imgLeft).getVisibility() == View.VISIBLE);
        end.findViewById(R.id.imgLeft).performClick();
        // Ending needs the dialog's confirmation; the booking then moves to status 1 and is still
        // listed by its id.
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_ok).performClick();
        waitUntil("ended", () -> status(doc).contains("\"status\":\"1\""));
        assertTrue(status(doc).contains(appointment));
    }

    /** A doctor's slot tomorrow booked by three patients: one waiting, one accepted, one in treatment; the doctor logs in. */
    private static String[] doctorWithBookings() {
        String docPhone = newPhone();
        String doc = certifiedDoctorWithSlot(docPhone, day(1), "09:00", "10:00", "0");
        String slot = id(post("findVDocNetscheDocnetschetimeListByDocidVisitdateStatus", "doctorid", doc, "visitdate", day(1)), "netscheduletimeid");
        // peoplecount is raised to 3 so the single slot takes three bookings.
        post("updateDocNetscheduleTime", "netscheduletimeid", slot, "peoplecount", "3");
        String[] patients = new String[3];
        for (int i = 0; i < 3; i++) {
            patients[i] = id(signUp(0, newPhone(), "123456"), "id");
            String ap = id(post("insertDocAppoint", "netscheduletimeid", slot, "patientid", patients[i]), "id");
            // Booking i gets status i, so patients[0] stays 0, patients[1] gets 1 and patients[2]
            // gets 2.
            post("updateAppointmentStatus", "appointmentIds", ap, "type", String.valueOf(i));
        }
        // The app starts only after the server setup, so the doctor's first load sees all three
        // bookings.
        startApp();
        logInAs(docPhone, true);
        return patients;
    }

    @Test
    public void APPT_7_doctorsBookingsOfADay() {
        String[] patients = doctorWithBookings();
        View meTab = AccJobsTest.meTab();
        meTab.findViewById(R.id.rl_net_health_inquiry).performClick();
        Me_NetHealthInquiryActivity work = follow((Activity) meTab.getContext(), Me_NetHealthInquiryActivity.class);
        CalendarSlide calendar = work.findViewById(R.id.calendarslide);
        pickDay(calendar, day(1));
        ListView list = work.findViewById(R.id.list);
        waitUntil("bookings", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The calendar's day cell must show 3, the day's booking count; the failure message
        // carries the calendar's text.
        assertTrue(allText(calendar), allText(calendar).contains("3"));
        View row = list.getAdapter().getView(0, null, list);
        // The first row is patients[0]'s waiting booking, labelled me_unhandledAppointCount.
        assertEquals(work.getString(R.string.me_unhandledAppointCount), ((TextView) row.findViewById(R.id.txt_appintment_handler_status)).getText().toString());
        // Empties the started-activity queue, so the next intent read is the one the row starts.
        while (shadowOf(work).getNextStartedActivity() != null) {
            // screens started earlier in the run
        }
        list.performItemClick(row, 0, 0);
        // peek waits without removing the intent, so the get below still returns it.
        waitUntil("patient", () -> shadowOf(work).peekNextStartedActivity() != null);
        Intent details = shadowOf(work).getNextStartedActivity();
        assertEquals(ContactPatientDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(patients[0], details.getStringExtra("userId"));
        // The details screen is opened with isvisit "1".
        assertEquals("1", details.getStringExtra("isvisit"));
    }

    @Test
    public void APPT_8_appointmentCountersAndStatusLists() {
        String[] patients = doctorWithBookings();
        View meTab = AccJobsTest.meTab();
        TextView waiting = meTab.findViewById(R.id.txt_unhandledAppointCount);
        // The three counters each show 1, one per booking status.
        waitUntil("counters", () -> "1".equals(waiting.getText().toString()));
        assertEquals("1", ((TextView) meTab.findViewById(R.id.txt_handled_appointment)).getText().toString());
        assertEquals("1", ((TextView) meTab.findViewById(R.id.txt_handlingAppointCount)).getText().toString());
        // The in-treatment list holds only patients[2], the booking set to status 2.
        meTab.findViewById(R.id.ll_me_worklog_treateding).performClick();
        Me_AppointmentStatusActivity inTreatment = follow((Activity) meTab.getContext(), Me_AppointmentStatusActivity.class);
        ListView list = inTreatment.findViewById(R.id.me_appointment_listview);
        waitUntil("list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        int row = list.getHeaderViewsCount();
        while (shadowOf(inTreatment).getNextStartedActivity() != null) {
            // screens started earlier in the run
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        waitUntil("patient", () -> shadowOf(inTreatment).peekNextStartedActivity() != null);
        Intent details = shadowOf(inTreatment).getNextStartedActivity();
        assertEquals(patients[2], details.getStringExtra("userId"));
        assertEquals("1", details.getStringExtra("isvisit"));
    }

    /** A certified doctor with fees logs in and opens the consultation workspace from the Me tab. */
    private static Me_NetHealthInquiryActivity doctorsWorkspace() {
        String docPhone = newPhone();
        // The slot lies in the past, so tomorrow and later days start empty.
        certifiedDoctorWithSlot(docPhone, day(-1), "09:00", "10:00", "0");
        startApp();
        logInAs(docPhone, true);
        View meTab = AccJobsTest.meTab();
        // getCurrentUserIds reaching "1" is waited for before the workspace is opened.
        waitUntil("certified", () -> "1".equals(HtkHelper.getInstance().getCurrentUserIds()));
        meTab.findViewById(R.id.rl_net_health_inquiry).performClick();
        return follow((Activity) meTab.getContext(), Me_NetHealthInquiryActivity.class);
    }

    /** The user picks a time in the screen's time picker, which then closes. */
    private static void pickTime(Me_VisitScheduleEditActivity edit, int field, int hour, int minute) {
        edit.findViewById(field).performClick();
        settle();
        // onTimeSet is called directly with the chosen time instead of turning the picker, then
        // the "timepicker" dialog fragment the tap opened is dismissed.
        edit.onTimeSet(null, hour, minute);
        ((android.support.v4.app.DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("timepicker")).dismiss();
        settle();
    }

    @Test
    public void APPT_9_doctorCreatesAndSubmitsSlot() {
        Me_NetHealthInquiryActivity work = doctorsWorkspace();
        // The middle title button shows the schedule tab in child_fragment.
        work.findViewById(R.id.btn_toptitle_middle).performClick();
        settle();
        View tab = work.getSupportFragmentManager().findFragmentById(R.id.child_fragment).getView();
        CalendarSlide calendar = tab.findViewById(R.id.calendarslide);
        pickDay(calendar, day(1));
        // Child 3 of the calendar header is the add control, and it only becomes visible once the
        // picked day allows a new slot.
        View add = ((ViewGroup) calendar.getChildAt(0)).getChildAt(3);
        waitUntil("add", () -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        Me_VisitScheduleEditActivity edit = follow(work, Me_VisitScheduleEditActivity.class);
        assertEquals(day(1), text(edit, R.id.edt_me_visitdate));
        // every save checks the fields first
        edit.findViewById(R.id.btn_save).performClick();
        // The start time is the first missing field the check names.
        assertEquals(edit.getString(R.string.visitschedule_startdate) + edit.getString(R.string.cannot_empty), ShadowToast.getTextOfLatestToast());
        pickTime(edit, R.id.txt_me_imgv_visitschedule_startdate, 14, 0);
        pickTime(edit, R.id.txt_me_imgv_visitschedule_enddate, 15, 30);
        ((EditText) edit.findViewById(R.id.edt_me_imgv_visitschedule_peoplenum)).setText("2");
        edit.findViewById(R.id.rdbByTime).performClick();
        // The fee tip updates after the charge type changes, so it is waited for.
        waitUntil("fee rule", () -> text(edit, R.id.txt_charge_tip).equals(edit.getString(R.string.by_times_charge_tip, "0", "10", "2")));
        // The video-call switch is tapped once; the stored slot must then have isvideocall "1" and
        // isvoicecall "0".
        edit.findViewById(R.id.sbtn_server_set_isvideocall).performClick();
        edit.findViewById(R.id.btn_save_submit).performClick();
        waitUntil("submitted", edit::isFinishing);
        String slots = post("findVDocNetscheDocnetschetimeListByDocidVisitdateStatus", "doctorid", HtkHelper.getInstance().getCurrentUsernID(), "visitdate", day(1), "status", "1");
        // chargetype "1" is what the rdbByTime choice stores.
        assertTrue(slots, slots.contains("\"starttime\":\"14:00\"") && slots.contains("\"chargetype\":\"1\"") && slots.contains("\"isvideocall\":\"1\"")
                && slots.contains("\"isvoicecall\":\"0\""));
        // the day's list shows it at once; a submitted slot opens read-only
        ListView list = tab.findViewById(R.id.list);
        waitUntil("slot listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Me_VisitScheduleEditActivity view = follow(work, Me_VisitScheduleEditActivity.class);
        waitUntil("loaded", () -> text(view, R.id.txt_me_imgv_visitschedule_startdate).equals("14:00"));
        // A submitted slot opens without the save button.
        assertEquals(View.GONE, view.findViewById(R.id.btn_save).getVisibility());
    }

    @Test
    public void savedSlotSwitchLoadedOffTurnsOnAtFirstTap() {
        Me_NetHealthInquiryActivity work = doctorsWorkspace();
        // Status "0" gives a saved slot that is not yet submitted.
        String slot = id(post("insertDocNetscheduleTime", "doctorid", HtkHelper.getInstance().getCurrentUsernID(), "visitdate", day(2), "starttime", "08:00",
                "endtime", "09:00", "peoplecount", "1", "status", "0", "chargetype", "0", "isphotograph", "0", "isselectsendimg", "0", "issendlocation", "0",
                "issendfile", "0", "issendvideofile", "0", "isvoicecall", "0", "isvideocall", "1"), "netscheduletimeid");
        Me_VisitScheduleEditActivity edit = open(Me_VisitScheduleEditActivity.class, new Intent().putExtra("visitdatetimeid", slot));
        waitUntil("loaded", () -> text(edit, R.id.txt_me_imgv_visitschedule_startdate).equals("08:00"));
        // The test pins the switch state after loading, after one tap, and the value then saved.
        assertFalse(on(edit.findViewById(R.id.sbtn_server_set_isvideocall)));
        edit.findViewById(R.id.sbtn_server_set_isvideocall).performClick();
        assertTrue(on(edit.findViewById(R.id.sbtn_server_set_isvideocall)));
        edit.findViewById(R.id.btn_save).performClick();
        // The wait needs both the success toast and the stored isvideocall value.
        waitUntil("saved", () -> edit.getString(R.string.comm_success).equals(ShadowToast.getTextOfLatestToast())
                && post("findSingleDocNetscheduleTimeCustomByid", "netscheduletimeid", slot).contains("\"isvideocall\":\"0\""));
        // Closes the workspace that doctorsWorkspace opened.
        work.finish();
    }

    @Test
    public void APPT_10_feesAndFreeBasicService() {
        Me_NetHealthInquiryActivity work = doctorsWorkspace();
        String me = HtkHelper.getInstance().getCurrentUsernID();
        // The right title button shows the fee tab in child_fragment.
        work.findViewById(R.id.btn_toptitle_right).performClick();
        settle();
        View tab = work.getSupportFragmentManager().findFragmentById(R.id.child_fragment).getView();
        EditText once = tab.findViewById(R.id.edt_onetime_charge_fee);
        // The fields fill from the server's fee set: 20 in the one-time field and 10 in the
        // overtime field.
        waitUntil("fees", () -> once.getText().toString().equals("20"));
        assertEquals("10", ((TextView) tab.findViewById(R.id.edt_over_time_charge)).getText().toString());
        once.setText("");
        tab.findViewById(R.id.btn_save).performClick();
        // An empty fee is refused with comm_hava_empty.
        waitUntil("refused", () -> work.getString(R.string.comm_hava_empty).equals(ShadowToast.getTextOfLatestToast()));
        once.setText("35");
        tab.findViewById(R.id.btn_save).performClick();
        waitUntil("saved", () -> work.getString(R.string.comm_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(post("findDocFeesetCustomByDoctorid", "doctorid", me).contains("\"onetimefee\":\"35\""));
        View free = tab.findViewById(R.id.sbtn_server_set_openbase_chattext);
        assertFalse(on(free));
        free.performClick();
        // The switch turns the doctor's free basic service on at the server, isopenbaseserver "1".
        waitUntil("free service on", () -> post("findDoctorInfoByid", "doctorid", me).contains("\"isopenbaseserver\":\"1\""));
        assertTrue(on(free));
        settle();
        // The flag is also written to the local account row read through AccountDao.
        assertEquals(1, (int) new com.seldeto.medicalcare.db.AccountDao(work).getAccountById(me).getIsopenbaseserver());
    }

    @Test
    public void slotEarlyNextMonthIsBookableAndPatientWithoutAppointmentMayNotWrite() {
        // The first of next month lies 1 to 31 days ahead: from the last day of a month it is
        // tomorrow, and from the 1st it is 28 to 31 days out. That is always within pickDay's
        // reach, but it often needs paging past the month end.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        String first = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
        // chargetype "1" is the slot type whose confirm screen has the overtime field filled
        // below.
        String doc = certifiedDoctorWithSlot(first, "1");
        patientOf(doc);
        ContactNetHealthInquiryConfirmAppointmentActivity confirm = openSlot(doc, first);
        // The booking button must be shown for a slot in the next month.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.btn_send).getVisibility());
        // per-minute charging: the total is the start price plus the overtime minutes
        ((EditText) confirm.findViewById(R.id.edt_overtimeoneminutefee)).setText("5");
        assertEquals(confirm.getString(R.string.total_fee, "10"), text(confirm, R.id.txt_total_fee));
        // This patient has no booking, so writing to the doctor is refused with
        // comm_appointment_tip.
        ChatActivity chat = chatWith(doc);
        type(chat, "在吗");
        assertEquals(chat.getString(R.string.comm_appointment_tip), ShadowToast.getTextOfLatestToast());
    }
}
