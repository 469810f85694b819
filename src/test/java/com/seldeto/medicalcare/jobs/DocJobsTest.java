/*
 * Drives the doctor and broker screens of the app end to end under Robolectric and checks both
 * what the screens show and what the server stores. The screens covered are doctor verification
 * with photos, practice places with their weekly clinic grid, the hospital, division and job-title
 * pickers, a patient's online booking, and a broker's application and review of linked doctors.
 * Each test logs in, clicks real views, and answers the sub-screens a screen starts through its
 * shadow's started-activity queues. It then queries the server directly with post calls. Helpers
 * next, answer, back and result chain the screens. Some steps read private fields by reflection or
 * swap a static URL for one call.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.All_ListViewActivity;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.Image_SelectorActivity;
import com.seldeto.medicalcare.activity.MainAddActivity;
import com.seldeto.medicalcare.activity.Me_MyDoctorActivity;
import com.seldeto.medicalcare.activity.Me_MyDoctorBespokeActivity;
import com.seldeto.medicalcare.activity.Me_VisitScheduleEditActivity;
import com.seldeto.medicalcare.activity.Me_MyDoctorGetIdentficationActivity;
import com.seldeto.medicalcare.activity.Me_MyDoctorIdentficationActivity;
import com.seldeto.medicalcare.activity.Me_JingJiRenSetActivity;
import com.seldeto.medicalcare.activity.Me_details_InfoSetActivity;
import com.seldeto.medicalcare.activity.MeWorkLogTreatmentActivity;
import com.seldeto.medicalcare.activity.RegisterOnLineActivity;
import com.seldeto.medicalcare.activity.SearchContactActivity;
import com.seldeto.medicalcare.activity.WebContextActivity;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CalendarSlide;
import com.seldeto.medicalcare.activity.Me_Details_SchoolActivity;
import com.seldeto.medicalcare.activity.Me_details_hospitalSearchActivity;
import com.seldeto.medicalcare.activity.Me_details_doctorJobSetActivity;
import com.seldeto.medicalcare.activity.Me_details_doctorIdentificationActivity;
import com.seldeto.medicalcare.fragment.Me_DoctorIndenticationPassFra;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Account roles passed to logIn are 0 for a patient, 1 for a doctor and 2 for a broker, as the
 * helper comments and tests use them.
 */
public class DocJobsTest extends JobsTestBase {

    private static JsonElement data(String reply) {
        // Gson's JsonObject.get returns null when the reply has no "data" member. A reply that is
        // not a JSON object throws instead.
        return JsonParser.parseString(reply).getAsJsonObject().get("data");
    }

    private static String me() {
        // The logged-in user's id as held by the helper singleton. It is sent as doctorid, agentid
        // or curUserid in direct server calls.
        return HtkHelper.getInstance().getCurrentUsernID();
    }

    /** Opens the screen the given one just started (left queued, so its result can come back). */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Peeking leaves both the plain and the for-result records in place, so result can pop
        // them later and read the request code.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** The screen the user left hands its result back to the one that started it (by request code: several share a class). */
    private static void back(Activity from, Activity sub) {
        // Forwards whatever result code and intent the sub-screen set before finishing. The screen
        // that started it then reacts as if the user came back.
        result(from, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /** The screen the given one just started answers with the given data. */
    private static void answer(Activity from, Intent data) {
        result(from, Activity.RESULT_OK, data);
    }

    private static void result(Activity from, int code, Intent data) {
        // Pops the plain started-intent record that next only peeked. Without this, a later next
        // call would see the old screen again.
        shadowOf(from).getNextStartedActivity();
        // The for-result record carries the request code the screen chose. The screen's own switch
        // on that code picks which field the data fills.
        shadowOf(from).callOnActivityResult(shadowOf(from).getNextStartedActivityForResult().requestCode, code, data);
        // Gives the screen's follow-up work after onActivityResult a chance to run before the
        // caller asserts.
        settle();
    }

    /** A photo on the phone. */
    private static String photo(String name) throws IOException {
        // Writes a 40 by 30 solid blue JPEG at quality 90 into the app's files directory. A
        // repeated name overwrites the earlier file.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    /** The text of a list's rows, one row a line. */
    private static String rows(ListView l) {
        StringBuilder out = new StringBuilder();
        // The adapter is checked on every pass, so a list with no adapter yet yields an empty
        // string rather than throwing.
        for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
            // Each row is built fresh with no convertView, so the text reflects the adapter's
            // current data, not what was last drawn.
            texts(l.getAdapter().getView(i, null, l), out);
            out.append('\n');
        }
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        // EditText and Button extend TextView, so their text counts too. Only the view's own
        // visibility is checked, so a visible child of a hidden parent is still included.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the row whose text holds the given words. */
    private static void tapRow(ListView l, String words) {
        // Waiting first means the loop below finds the row. It clicks only the first row whose
        // text matches.
        waitUntil("row " + words, () -> rows(l).contains(words));
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            StringBuilder out = new StringBuilder();
            View row = l.getAdapter().getView(i, null, l);
            texts(row, out);
            if (out.toString().contains(words)) {
                // The row view is a fresh one not attached to the list. The item click listener
                // still gets the position and adapter id it needs.
                l.performItemClick(row, i, l.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
    }

    /** Me tab → "门诊预约": my practice places, as a logged-in doctor. */
    private static All_ListViewActivity myPlaces() {
        View me = AccJobsTest.meTab();
        // The outpatient entry on the Me tab starts the list of the doctor's practice places.
        me.findViewById(R.id.txt_hospital_outpatient).performClick();
        return next((Activity) me.getContext(), All_ListViewActivity.class);
    }

    /** Taps the weekly grid's cell (row 1 morning, 2 afternoon, 3 night; 0 Monday .. 6 Sunday). */
    private static void tapSlot(Activity a, int row, int day) {
        // Rows 1 and 2 pick their grids, and any other row number falls to the night grid.
        GridView g = a.findViewById(row == 1 ? R.id.vgv1 : row == 2 ? R.id.vgv2 : R.id.vgv3);
        // The day index serves as both position and id, with no view, so the grid's listener must
        // not rely on the clicked view.
        g.performItemClick(null, day, day);
        settle();
    }

    private static int slot(Activity a, int row, int day) {
        GridView g = a.findViewById(row == 1 ? R.id.vgv1 : row == 2 ? R.id.vgv2 : R.id.vgv3);
        // Each cell's item is a drawable resource id, dx_checkbox_on or dx_checkbox_off, which the
        // tests compare to see whether a slot is chosen.
        return (Integer) g.getAdapter().getItem(day);
    }

    /** Me tab → the verification screen, as a logged-in doctor. */
    private static Me_details_doctorIdentificationActivity verification() {
        View me = AccJobsTest.meTab();
        // The Me tab's identification entry starts the verification screen.
        me.findViewById(R.id.me_details_identification).performClick();
        return next((Activity) me.getContext(), Me_details_doctorIdentificationActivity.class);
    }

    @Test
    public void DOC_1_submitDoctorVerification() throws IOException {
        logIn(1);
        Me_details_doctorIdentificationActivity screen = submitted(photo("card.jpg"), photo("licence.jpg"));
        // Reads the stored verification record straight from the server, independent of what the
        // screen shows.
        JsonObject sqc = data(post("findDocSqcCustomByDoctorid", "doctorid", me())).getAsJsonObject();
        assertEquals("张医生", sqc.get("docName").getAsString());
        assertEquals("P2024001", sqc.get("practiceNum").getAsString());
        assertEquals(2, sqc.getAsJsonArray("attachmentList").size());
        // After submission the screen shows its under-review state.
        assertTrue(screenText(screen), screenText(screen).contains("认证审核中"));
        // turned down, the doctor edits the form; the first photo's file is lost on the server,
        // so no copy of it can be made
        String lost = sqc.getAsJsonArray("attachmentList").get(0).getAsJsonObject().get("url").getAsString();
        // Reads the stub server's private static backend and its fileDir path. The text after
        // "/files/" (7 characters) is the file's name under that directory, so "…/files/a.jpg"
        // deletes "a.jpg".
        Object backend = field(com.seldeto.medicalcare.server.StubServer.class, null, "backend");
        java.nio.file.Files.delete(((java.nio.file.Path) field(backend.getClass(), backend, "fileDir")).resolve(lost.substring(lost.indexOf("/files/") + 7)));
        // ispass 2 is the turned-down state that lets the doctor reopen the form.
        post("updateDocSqc", "doctorid", me(), "ispass", "2");
        android.support.v4.app.Fragment form = editForm();
        Me_details_doctorIdentificationActivity again = (Me_details_doctorIdentificationActivity) form.getActivity();
        // Copying runs in the background. Both attachments end up in the list: one copied, and the
        // lost one kept as its URL.
        waitUntil("local copies", () -> copies(form) == 2);
        GridView photos = form.getView().findViewById(R.id.vgv1);
        // a failed upload leaves the two photos with the add tile last
        String upload = UrlManager.INSERT_OR_UPDATE_DOCSQC;
        // Pointing the submit URL at another endpoint makes the upload fail. The finally block
        // restores the static so later steps and tests use the real one.
        UrlManager.INSERT_OR_UPDATE_DOCSQC = upload.replace("insertOrUpdateDocSqc", "uploadDown");
        try {
            again.findViewById(R.id.topbar_me_details_doctor_in).findViewById(R.id.btn_send).performClick();
            waitUntil("upload failed", () -> again.getString(R.string.topic_send_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            UrlManager.INSERT_OR_UPDATE_DOCSQC = upload;
        }
        // Two photos plus the add tile, whose item is the string "img", at index 2.
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals("img", photos.getAdapter().getItem(2));
        // the doctor deletes the second photo, then the first: each leaves the server
        for (int position : new int[]{1, 0}) {
            // Deleting position 1 first, then 0, keeps each index valid. After deleting position
            // p, the grid holds p photos plus the add tile, so its count is p + 1.
            photos.getOnItemLongClickListener().onItemLongClick(photos, null, position, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_ok).performClick();
            waitUntil("photo deleted", () -> photos.getAdapter().getCount() == position + 1);
            String left = post("findDocSqcCustomByDoctorid", "doctorid", me());
            // The server's list shrinks to p entries. The lost file's URL, which was entry 0, is
            // still there only after the first deletion, when p is 1.
            assertEquals(left, position, data(left).getAsJsonObject().getAsJsonArray("attachmentList").size());
            assertEquals(position == 1, left.contains(lost));
        }
        assertEquals(0, data(post("findDocSqcCustomByDoctorid", "doctorid", me())).getAsJsonObject().getAsJsonArray("attachmentList").size());
        // with only the add tile left, the form asks for a photo
        again.findViewById(R.id.topbar_me_details_doctor_in).findViewById(R.id.btn_send).performClick();
        waitUntil("asked for a photo", () -> again.getString(R.string.fra_me_details_tips_addimg).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The form's local copies of the server photos (a photo that can't be copied keeps its URL), made in the background. */
    private static int copies(Object form) {
        // The list size counts only entries already produced, which is why callers wait on it.
        return ((java.util.List<?>) field(form.getClass(), form, "bdurl")).size();
    }

    /**
     * Pass null as the object for a static field. Reflection failures become RuntimeExceptions so
     * the test stops at once.
     */
    private static Object field(Class<?> type, Object of, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Fills the verification form with these photos and submits it. */
    private static Me_details_doctorIdentificationActivity submitted(String... photos) {
        Me_details_doctorIdentificationActivity screen = verification();
        // The form is a fragment added after the activity starts, so its views appear later.
        waitUntil("form", () -> screen.findViewById(R.id.me_ids_name) != null);
        screen.findViewById(R.id.me_details_ids_choosephoto).performClick();
        // The dialog's choose button starts the image selector. It is answered with the "list"
        // extra of local paths, as the selector would return them.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose).performClick();
        assertEquals(Image_SelectorActivity.class.getName(), shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
        answer(screen, new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(photos))));
        // Each field tap starts an input screen, and answer supplies the value it would hand back
        // under "dataForInput".
        click(screen, R.id.me_ids_name);
        answer(screen, new Intent().putExtra("dataForInput", "张医生"));
        click(screen, R.id.me_jobid);
        answer(screen, new Intent().putExtra("dataForInput", "P2024001"));
        click(screen, R.id.me_jobname);
        // Job titles come back as a JSON array string with an id, in the shape the title picker
        // returns.
        answer(screen, new Intent().putExtra("list", "[\"主任医师\"]").putExtra("id", "j001"));
        screen.findViewById(R.id.topbar_me_details_doctor_in).findViewById(R.id.btn_send).performClick();
        // A completed submission replaces the form fragment in the container with the under-review
        // fragment.
        waitUntil("submitted", () -> screen.getSupportFragmentManager().findFragmentById(R.id.me_details_identi_view) instanceof Me_DoctorIndenticationPassFra);
        settle();
        return screen;
    }

    /** The form of a turned-down verification, opened again for editing. */
    private static android.support.v4.app.Fragment editForm() {
        Me_details_doctorIdentificationActivity again = verification();
        View edit = again.findViewById(R.id.topbar_me_mydoctor_detail).findViewById(R.id.btn_send);
        // The edit button on the detail top bar appears only once the record is turned down.
        waitUntil("turned down", () -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();
        settle();
        // After the edit tap, the container holds the editable form fragment.
        return again.getSupportFragmentManager().findFragmentById(R.id.me_details_identi_view);
    }

    @Test
    public void DOC_1_nineServerPhotosFillTheForm() throws IOException {
        logIn(1);
        // Nine photos, enough to fill every slot of the photo grid.
        String[] nine = new String[9];
        for (int i = 0; i < 9; i++) {
            nine[i] = photo("page" + i + ".jpg");
        }
        submitted(nine);
        post("updateDocSqc", "doctorid", me(), "ispass", "2");
        android.support.v4.app.Fragment form = editForm();
        GridView photos = form.getView().findViewById(R.id.vgv1);
        // With nine photos the grid shows no add tile, so its count stays at 9.
        waitUntil("photos", () -> photos.getAdapter() != null && photos.getAdapter().getCount() == 9);
        Dialog shown = ShadowDialog.getLatestDialog();
        // Tapping the last cell, which would be the add tile if there were room, opens no new
        // dialog. The latest dialog is still the same object.
        photos.performItemClick(null, 8, 0);
        assertTrue(ShadowDialog.getLatestDialog() == shown);
    }

    @Test
    public void DOC_2_managePracticePlaceAndClinicGrid() {
        logIn(1);
        All_ListViewActivity places = myPlaces();
        ListView list = places.findViewById(R.id.me_info_set_listview);
        // The doctor account starts with one practice place.
        waitUntil("my first place", () -> rows(list).contains("北京协和医院"));
        click(places, R.id.btn_send);
        Me_details_doctorJobSetActivity add = next(places, Me_details_doctorJobSetActivity.class);
        // Saving an empty form only shows the fill-everything toast.
        click(add, R.id.btn_send);
        assertEquals(add.getString(R.string.fra_me_job_setall), ShadowToast.getTextOfLatestToast());
        click(add, R.id.me_job_hospital);
        answer(add, new Intent().putExtra("hospitalid", "h002").putExtra("hospitalname", "北京大学第三医院").putExtra("place", "北京市海淀区"));
        click(add, R.id.me_job_div);
        answer(add, new Intent().putExtra("divid", "d002").putExtra("divname", "外科"));
        // Sunday morning on. Sunday night is tapped twice, so it toggles back off.
        tapSlot(add, 1, 6);
        tapSlot(add, 3, 6);
        tapSlot(add, 3, 6);
        click(add, R.id.btn_send);
        waitUntil("saved", add::isFinishing);
        // Handing the result back makes the places list reload and show the new place.
        back(places, add);
        tapRow(list, "北京大学第三医院");
        Me_details_doctorJobSetActivity edit = next(places, Me_details_doctorJobSetActivity.class);
        // The edit screen loads the week from the server, so the morning cell turns on only after
        // that load.
        waitUntil("grid", () -> slot(edit, 1, 6) == R.drawable.dx_checkbox_on);
        assertEquals(R.drawable.dx_checkbox_off, slot(edit, 3, 6));
        assertEquals("外科", ((TextView) edit.findViewById(R.id.me_details_job_divshow)).getText().toString());
        // Toggles whether the place is hidden; the server records this as ishide "1".
        click(edit, R.id.img_docplace_setvisible);
        tapSlot(edit, 2, 6);
        click(edit, R.id.btn_send);
        waitUntil("updated", edit::isFinishing);
        // The new place is the second entry in the doctor's list.
        JsonObject place = data(post("findDocPracticeplaceCustomListByDocid", "doctorid", me())).getAsJsonArray().get(1).getAsJsonObject();
        assertEquals("1", place.get("ishide").getAsString());
        String week = post("findDocClinicscheduleCustomListByDoctorid", "doctorid", me(), "practicePlaceid", place.get("id").getAsString());
        // The week keeps morning and afternoon on and no night slot on any day.
        assertTrue(week, week.contains("\"am\":\"1\",\"pm\":\"1\",\"night\":\"0\"") && !week.contains("\"night\":\"1"));
        back(places, edit);
        waitUntil("reloaded", () -> list.getAdapter().getCount() == 2);
        // Long-press on position 1, the added place, offers the delete button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.hea_comment_delbutton).performClick();
        waitUntil("deleted", () -> !rows(list).contains("北京大学第三医院"));
        assertEquals(1, data(post("findDocPracticeplaceCustomListByDocid", "doctorid", me())).getAsJsonArray().size());
        // a single clinic day on the server outlasts a reload of the week and a save
        String first = data(post("findDocPracticeplaceCustomListByDocid", "doctorid", me())).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString();
        // getDate(6) is the Sunday date of the calendar's current week, matching grid day 6.
        String sunday = new CalendarSlide(RuntimeEnvironment.getApplication()).getDate(6);
        // Each list is comma-terminated with one entry per date. Here one date has only the
        // afternoon on.
        post("insertOrUpdateDocClinicschedule", "doctorid", me(), "practiceplaceid", first, "visitdates", sunday + ",", "ams", "0,", "pms", "1,", "nights", "0,");
        tapRow(list, "北京协和医院");
        Me_details_doctorJobSetActivity one = next(places, Me_details_doctorJobSetActivity.class);
        waitUntil("one day", () -> slot(one, 2, 6) == R.drawable.dx_checkbox_on);
        CalendarSlide days = one.findViewById(R.id.calendarslide);
        ((ViewGroup) days.getChildAt(1)).getChildAt(days.getSelectDate().equals(days.getDate(0)) ? 1 : 0).performClick();
        // The reload shows a progress dialog; once it closes, the grid has been rebuilt from the
        // server.
        waitUntil("week reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(one, R.id.btn_send);
        waitUntil("saved again", one::isFinishing);
        String kept = post("findDocClinicscheduleCustomListByDoctorid", "doctorid", me(), "practicePlaceid", first);
        // The afternoon entry set directly on the server survives both the reload and the save.
        assertTrue(kept, kept.contains("\"pm\":\"1\""));
    }

    @Test
    public void DOC_3_pickHospitalDivisionAndJobTitles() {
        logIn(1);
        All_ListViewActivity places = myPlaces();
        click(places, R.id.btn_send);
        Me_details_doctorJobSetActivity add = next(places, Me_details_doctorJobSetActivity.class);
        // Choosing a division before a hospital is refused with a toast.
        click(add, R.id.me_job_div);
        assertEquals(add.getString(R.string.select_hospital), ShadowToast.getTextOfLatestToast());
        click(add, R.id.me_job_hospital);
        // The hospital pick runs through province, city, area and hospital-search screens, each
        // started by the previous one.
        All_ListViewActivity provinces = next(add, All_ListViewActivity.class);
        tapRow(provinces.findViewById(R.id.me_info_set_listview), "北京市");
        Me_Details_SchoolActivity cities = next(provinces, Me_Details_SchoolActivity.class);
        ListView cityList = cities.findViewById(R.id.me_info_set_listview);
        waitUntil("cities", () -> rows(cityList).contains("北京市"));
        // The city list's long-press returns false, so it does nothing there.
        assertFalse(cityList.getOnItemLongClickListener().onItemLongClick(cityList, null, 0, 0));
        tapRow(cityList, "北京市");
        All_ListViewActivity areas = next(cities, All_ListViewActivity.class);
        ListView areaList = areas.findViewById(R.id.me_info_set_listview);
        waitUntil("areas", () -> rows(areaList).contains("海淀区"));
        // Areas are only those of the chosen city.
        assertFalse(rows(areaList).contains("徐汇区"));
        tapRow(areaList, "东城区");
        Me_details_hospitalSearchActivity hospitals = next(areas, Me_details_hospitalSearchActivity.class);
        ListView hospitalList = hospitals.findViewById(R.id.me_details_hospital_listview);
        waitUntil("hospitals", () -> rows(hospitalList).contains("北京协和医院"));
        ((EditText) hospitals.findViewById(R.id.me_details_hospital_editor)).setText("第三");
        click(hospitals, R.id.me_details_hospital_img);
        // A search with no match in the chosen area shows the tips view.
        waitUntil("none by that name here", () -> hospitals.findViewById(R.id.appointment_tips).getVisibility() == View.VISIBLE);
        ((EditText) hospitals.findViewById(R.id.me_details_hospital_editor)).setText("协和");
        click(hospitals, R.id.me_details_hospital_img);
        tapRow(hospitalList, "北京协和医院");
        // Results go back in reverse order, each screen answering the one that started it, so the
        // hospital name reaches the add form.
        back(areas, hospitals);
        back(cities, areas);
        back(provinces, cities);
        back(add, provinces);
        assertEquals("北京协和医院", ((TextView) add.findViewById(R.id.me_details_job_hospitalshow)).getText().toString());
        click(add, R.id.me_job_div);
        All_ListViewActivity divisions = next(add, All_ListViewActivity.class);
        tapRow(divisions.findViewById(R.id.me_info_set_listview), "儿科");
        back(add, divisions);
        assertEquals("儿科", ((TextView) add.findViewById(R.id.me_details_job_divshow)).getText().toString());

        // The job-title picker is reached from the verification form.
        Me_details_doctorIdentificationActivity screen = verification();
        waitUntil("form", () -> screen.findViewById(R.id.me_jobname) != null);
        click(screen, R.id.me_jobname);
        All_ListViewActivity titles = next(screen, All_ListViewActivity.class);
        ListView titleList = titles.findViewById(R.id.me_info_set_listview);
        tapRow(titleList, "主任医师");
        // The title list allows several choices; each tap adds a title.
        tapRow(titleList, "教授");
        click(titles, R.id.btn_send);
        waitUntil("titles saved", titles::isFinishing);
        back(screen, titles);
        // Chosen titles are shown joined by a comma in tap order.
        assertTrue(screenText(screen), screenText(screen).contains("主任医师,教授"));
        String mine = post("findDocJobtitleByDoctorid", "doctorid", me());
        assertTrue(mine, mine.contains("主任医师") && mine.contains("教授") && !mine.contains("住院医师"));
    }

    @Test
    public void DOC_4_patientSeesClinicGridAndRegistersOnline() throws IOException {
        String phone = newPhone();
        // signUp with role 1 creates a doctor and returns the new account, whose id is read from
        // data.
        String doctor = data(signUp(1, phone, "123456")).getAsJsonObject().get("id").getAsString();
        // A new doctor's first practice place, whose clinic h001 and division d001 appear in the
        // booking URL below.
        JsonObject place = data(post("findDocPracticeplaceCustomListByDocid", "doctorid", doctor)).getAsJsonArray().get(0).getAsJsonObject();
        String sunday = new CalendarSlide(RuntimeEnvironment.getApplication()).getDate(6);
        post("insertOrUpdateDocClinicschedule", "doctorid", doctor, "practiceplaceid", place.get("id").getAsString(),
                "visitdates", sunday + ",", "ams", "0,", "pms", "1,", "nights", "0,");
        post("updateDocPracticeplace", "id", place.get("id").getAsString(), "isAdvanceSchedule", "1");   // the hospital opens booking
        logIn(0);
        // The patient reaches the doctor by searching the phone number from the add screen.
        MainAddActivity add = open(MainAddActivity.class, new Intent());
        click(add, R.id.ll_add_friend);
        SearchContactActivity search = next(add, SearchContactActivity.class);
        ((EditText) search.findViewById(R.id.bar_et_search)).setText(phone);
        click(search, R.id.search_item);
        // The search row shows a default name built from the phone's characters from index 7 on.
        tapRow(search.findViewById(R.id.list), "用户" + phone.substring(7));
        ContactDoctorDetailsActivity details = next(search, ContactDoctorDetailsActivity.class);
        click(details, R.id.rl_visitwork);
        All_ListViewActivity places = next(details, All_ListViewActivity.class);
        tapRow(places.findViewById(R.id.me_info_set_listview), "北京协和医院");
        Me_details_doctorJobSetActivity week = next(places, Me_details_doctorJobSetActivity.class);
        waitUntil("grid", () -> slot(week, 2, 6) == R.drawable.dx_checkbox_on);
        assertEquals(R.drawable.dx_checkbox_off, slot(week, 1, 6));
        // For a patient the grid is read-only: tapping leaves the morning cell off.
        tapSlot(week, 1, 6);
        assertEquals(R.drawable.dx_checkbox_off, slot(week, 1, 6));
        // The hide-place switch is not shown to a patient, and the send button reads as online
        // booking.
        assertEquals(View.GONE, week.findViewById(R.id.rel_docplace_setvisible).getVisibility());
        TextView book = week.findViewById(R.id.btn_send);
        assertEquals(week.getString(R.string.patient_online_appointment), book.getText().toString());
        book.performClick();
        // Booking starts the web page screen with a URL carrying the doctor, clinic and division
        // ids.
        Intent web = shadowOf(week).getNextStartedActivity();
        assertEquals(WebContextActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertTrue(url, url.contains("doctorid=" + doctor) && url.contains("clinicid=h001") && url.contains("divisionid=d001"));
        WebContextActivity page = open(WebContextActivity.class, web);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.progresswebview)).getLastLoadedUrl());
        // Fetches the same URL over HTTP and checks that the page lists the scheduled date and the
        // division name.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains(sunday + " 上午:") && html.contains("内科"));
        }
    }

    @Test
    public void DOC_5_doctorOpensOnlineRegistrationOfMyHospital() {
        logIn(1);
        View me = AccJobsTest.meTab();
        me.findViewById(R.id.rl_me_workLog_treatment).performClick();
        // The work-log entry starts the screen only after the hospital list loads, so this waits
        // for the queued intent.
        waitUntil("hospitals", () -> shadowOf((Activity) me.getContext()).peekNextStartedActivity().getComponent().getClassName().endsWith("MeWorkLogTreatmentActivity"));
        MeWorkLogTreatmentActivity page = next((Activity) me.getContext(), MeWorkLogTreatmentActivity.class);
        String url = ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.twv_me_worklog_treatment)).getUrl();
        // The page's web view loads the registration page for this doctor and the first clinic.
        assertTrue(url, url.startsWith(UrlManager.RTK_HTTP + "page/register.html?doctorid=" + me() + "&clinicid=h001"));
        click(page, R.id.iv_me_workLog_treatment);
        RegisterOnLineActivity qr = next(page, RegisterOnLineActivity.class);
        // The QR screen shows the division and has a QR image set.
        assertEquals("内科", ((TextView) qr.findViewById(R.id.tv_register_online_division)).getText().toString());
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_register_online_qrcode)).getDrawable());
        // with no practice place left, the empty list closes the screen with the error
        Activity main = (Activity) me.getContext();
        // Drains every started-intent record, so the wait below sees only the new start.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // Deletes the doctor's only practice place.
        post("deleteDocPracticeplace", "id", data(post("findDocPracticeplaceCustomListByDocid", "doctorid", me())).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsString());
        me.findViewById(R.id.rl_me_workLog_treatment).performClick();
        waitUntil("empty list", () -> shadowOf(main).peekNextStartedActivity() != null);
        // With an empty list the screen finishes at once and shows the failure toast.
        assertTrue(next(main, MeWorkLogTreatmentActivity.class).isFinishing());
        assertEquals("获取医院列表失败", ShadowToast.getTextOfLatestToast());
    }

    /** Types a value into the edit screen the given one just opened, saves it and hands it back. */
    private static void edit(Activity from, String value) {
        // The tapped field opens the shared text-input screen. Its saved value flows back through
        // back.
        Me_details_InfoSetActivity set = next(from, Me_details_InfoSetActivity.class);
        ((EditText) set.findViewById(R.id.me_details_infoset_edit)).setText(value);
        click(set, R.id.btn_send);
        waitUntil("saved " + value, set::isFinishing);
        back(from, set);
    }

    private static Me_JingJiRenSetActivity brokerScreen() {
        // The Me tab's cooperation entry opens the broker application screen.
        View me = AccJobsTest.meTab();
        me.findViewById(R.id.rl_me_hezuo).performClick();
        Me_JingJiRenSetActivity screen = next((Activity) me.getContext(), Me_JingJiRenSetActivity.class);
        // The screen loads the account's application state after it starts.
        settle();
        return screen;
    }

    @Test
    public void DOC_6_applyToBecomeBrokerAndSeeReview() {
        logIn(0);
        Me_JingJiRenSetActivity apply = brokerScreen();
        click(apply, R.id.btn_send);
        // A missing photo is the first check on send.
        assertEquals(apply.getString(R.string.fra_me_jingjiren_phototips), ShadowToast.getTextOfLatestToast());
        click(apply, R.id.me_jingjiren_avatar_set);
        // The avatar picker is answered with an uploaded file URL.
        answer(apply, new Intent().putExtra("url", "http://127.0.0.1/files/me.jpg"));
        click(apply, R.id.me_jingjiren_truename_set);
        edit(apply, "李经纪");
        click(apply, R.id.btn_send);
        // A missing ID card number is the next check.
        assertEquals(apply.getString(R.string.healthrecord_idcard_hint), ShadowToast.getTextOfLatestToast());
        click(apply, R.id.me_jingjiren_code_set);
        edit(apply, "11010519491231002X");
        click(apply, R.id.me_jingjiren_hezuo_set);
        answer(apply, new Intent().putExtra("data", "社区医疗合作社"));
        click(apply, R.id.btn_send);
        waitUntil("submitted", () -> apply.getString(R.string.submit_to_service_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful submit, the send button is no longer shown.
        assertFalse(apply.findViewById(R.id.btn_send).isShown());
        JsonObject mine = data(post("findAccountInfoById", "frienduserid", me(), "currentuserid", me())).getAsJsonObject();
        // status "1" is the pending application state.
        assertEquals("1", mine.get("status").getAsString());
        assertEquals("李经纪", mine.get("truename").getAsString());
        assertEquals("11010519491231002X", mine.get("identitycard").getAsString());

        post("updateAccountBaseInfo", "curUserid", me(), "status", "2", "auditremark", "资料齐全");   // the operator approves
        Me_JingJiRenSetActivity approved = brokerScreen();
        String shown = screenText(approved);
        // Once status is "2", the screen shows the approved text and not the rejection tips.
        assertTrue(shown, shown.contains(approved.getString(R.string.fra_me_jingjiren_hezuo_applysuccess)));
        assertFalse(shown, shown.contains(approved.getString(R.string.hezuo_applyfalse_tips)));
    }

    /** A doctor (signed up on another device) who named this broker in the verification form; returns the id. */
    private static String doctorOf(String broker, String name) {
        // Creates a separate doctor account, sets its nickname and stores a verification record
        // naming the broker. The record stays pending until its ispass is changed.
        String id = data(signUp(1, newPhone(), "123456")).getAsJsonObject().get("id").getAsString();
        post("updateAccountBaseInfo", "curUserid", id, "nickname", name);
        post("insertOrUpdateDocSqc", "doctorid", id, "agentid", broker, "docName", name, "practiceNum", "P" + name);
        return id;
    }

    /** A logged-in broker whose application the operator approved (seen on the review screen); opens the workroom. */
    private static Me_MyDoctorActivity workroom(String... doctors) {
        logIn(2);
        // Sets the broker's own application to approved. Opening the review screen then lets the
        // workroom entry work.
        post("updateAccountBaseInfo", "curUserid", me(), "status", "2");
        brokerScreen();
        // One doctor is approved; the rest named in the arguments stay pending.
        String approved = doctorOf(me(), "王医生");
        post("updateDocSqc", "doctorid", approved, "ispass", "1");
        for (String d : doctors) {
            doctorOf(me(), d);
        }
        View me = AccJobsTest.meTab();
        me.findViewById(R.id.rl_me_workroom).performClick();
        Me_MyDoctorActivity room = next((Activity) me.getContext(), Me_MyDoctorActivity.class);
        // The workroom list shows approved doctors, so it waits for the approved doctor's name.
        waitUntil("my doctors", () -> rows(room.findViewById(R.id.act_me_identification_listview)).contains("王医生"));
        return room;
    }

    @Test
    public void DOC_7_brokerSeesLinkedDoctorsAndPendingCount() {
        Me_MyDoctorActivity room = workroom("赵医生", "钱医生");
        ListView doctors = room.findViewById(R.id.act_me_identification_listview);
        // Only the approved doctor is listed; the two pending ones appear only as the badge count.
        assertEquals(1, doctors.getAdapter().getCount());
        waitUntil("pending", () -> "2".equals(((TextView) room.findViewById(R.id.unread_doctornums)).getText().toString()));
    }

    @Test
    public void DOC_8_brokerApprovesOneDoctorAndRejectsAnother() {
        Me_MyDoctorActivity room = workroom("赵医生", "钱医生");
        click(room, R.id.act_me_is_identification);
        Me_MyDoctorIdentficationActivity pending = next(room, Me_MyDoctorIdentficationActivity.class);
        ListView rows = pending.findViewById(R.id.me_info_set_listview);
        tapRow(rows, "赵医生");
        Me_MyDoctorGetIdentficationActivity review = next(pending, Me_MyDoctorGetIdentficationActivity.class);
        String zhao = review.getIntent().getStringExtra("id");
        click(review, R.id.btn_send);
        // The dialog's OK button approves the doctor and finishes the review screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_ok).performClick();
        waitUntil("approved", review::isFinishing);
        back(pending, review);
        // Once approved, the doctor leaves the pending list.
        assertFalse(rows(rows).contains("赵医生"));
        assertEquals(1, data(post("findDocSqcCustomByDoctorid", "doctorid", zhao)).getAsJsonObject().get("ispass").getAsInt());
        // Approval also makes the doctor one of the broker's chat contacts, which happens in the
        // background.
        waitUntil("befriended", () -> post("findAllChatContactListByCurrentUserId", "currentuserid", me()).contains(zhao));

        tapRow(rows, "钱医生");
        Me_MyDoctorGetIdentficationActivity reject = next(pending, Me_MyDoctorGetIdentficationActivity.class);
        String qian = reject.getIntent().getStringExtra("id");
        click(reject, R.id.btn_send);
        // Cancel in the dialog means reject. Without a written reason it only asks for one.
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_cancel).performClick();
        assertEquals(reject.getString(R.string.write_nopass_forwhy), ShadowToast.getTextOfLatestToast());
        ((EditText) reject.findViewById(R.id.me_details_editor)).setText("执业证照片不清晰");
        click(reject, R.id.btn_send);
        // With a reason entered, the second reject goes through.
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_cancel).performClick();
        waitUntil("rejected", reject::isFinishing);
        assertEquals(2, data(post("findDocSqcCustomByDoctorid", "doctorid", qian)).getAsJsonObject().get("ispass").getAsInt());
        settle();
        // A rejected doctor is not added as a contact.
        assertFalse(post("findAllChatContactListByCurrentUserId", "currentuserid", me()).contains(qian));
    }

    @Test
    public void DOC_9_brokerOpensLinkedDoctorsSlotAndProfile() {
        Me_MyDoctorActivity room = workroom();
        // The agent's approved list holds only the approved doctor, so entry 0 is that doctor.
        String doctor = JsonParser.parseString(post("findDoctorCustomListByAgentidAndIspass", "agentid", me())).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        String today = new CalendarSlide(RuntimeEnvironment.getApplication()).getSelectDate();
        // Fee settings for the doctor: a one-time fee of 22, which the slot screen must show.
        post("insertOrUpdateDocFeeset", "doctorid", doctor, "feeminute", "10", "onetimefee", "22", "overtimeoneminutefee", "2");
        // Creates a 09:00 to 10:00 slot for today, the calendar's selected date, and keeps its id.
        String slot = data(post("insertDocNetscheduleTime", "doctorid", doctor, "visitdate", today + " 00:00:00", "starttime", "09:00",
                "endtime", "10:00", "peoplecount", "2", "status", "1", "chargetype", "0")).getAsJsonObject().get("netscheduletimeid").getAsString();
        tapRow(room.findViewById(R.id.act_me_identification_listview), "王医生");
        Me_MyDoctorBespokeActivity week = next(room, Me_MyDoctorBespokeActivity.class);
        ListView slots = week.findViewById(R.id.me_mydoctor_listview);
        tapRow(slots, "09:00");
        Intent open = shadowOf(week).getNextStartedActivity();
        assertEquals(Me_VisitScheduleEditActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the slot row passes that slot's id to the schedule edit screen.
        assertEquals(slot, open.getStringExtra("visitdatetimeid"));
        Me_VisitScheduleEditActivity view = open(Me_VisitScheduleEditActivity.class, open);   // the doctor's fees, not the broker's
        // The fee text comes from the doctor's settings, with 22 as the one-time charge.
        waitUntil("fees", () -> text(view, R.id.txt_charge_tip).equals("22" + view.getString(R.string.onetime_charge_fee)));
        click(week, R.id.me_mydoctor_msg_item);
        waitUntil("profile", () -> shadowOf(week).peekNextStartedActivity() != null);
        Intent profile = shadowOf(week).getNextStartedActivity();
        assertEquals(ContactDoctorDetailsActivity.class.getName(), profile.getComponent().getClassName());
        // The message entry opens the doctor's profile with the doctor's id as userId.
        assertEquals(doctor, profile.getStringExtra("userId"));
    }
}
