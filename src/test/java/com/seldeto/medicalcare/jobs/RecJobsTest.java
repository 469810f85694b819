/*
 * Exercises the patient's health-record features end to end under Robolectric: personal and
 * contact details, family contacts, the health log with text, photo, voice and video entries, and
 * the permissions that let doctors see the record or single log entries. Most tests start from
 * recordTab and move between screens with follow. Because results are not passed back on their own
 * here, each finished child's result is handed to its parent with back. Data that other users or
 * devices would create is seeded straight through post, upload or newUser. Each test then checks
 * the outcome both on screen and through a server query or the local database.
 */
package com.seldeto.medicalcare.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.AppointmentEmpowerSet;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.activity.EmPowerActivity;
import com.seldeto.medicalcare.activity.EmPowerSetActivity;
import com.seldeto.medicalcare.activity.FriendRecordActivity;
import com.seldeto.medicalcare.activity.FriendRecordBaseInfoActivity;
import com.seldeto.medicalcare.activity.FriendRecordLogActivity;
import com.seldeto.medicalcare.activity.HealthRecordBaseInfoActivity;
import com.seldeto.medicalcare.activity.HealthRecordBaseMsgActivity;
import com.seldeto.medicalcare.activity.HealthRecordContactWayActivity;
import com.seldeto.medicalcare.activity.HealthRecordFamilyContactsActivity;
import com.seldeto.medicalcare.activity.HealthRecordLogActivity;
import com.seldeto.medicalcare.activity.HealthRecordLogUpdateActivity;
import com.seldeto.medicalcare.activity.HealthRecordMoreActivity;
import com.seldeto.medicalcare.activity.HealthTopic_SendmsgActivity;
import com.seldeto.medicalcare.activity.Image_SelectorActivity;
import com.seldeto.medicalcare.activity.MainActivity;
import com.seldeto.medicalcare.activity.Me_details_InfoSetActivity;
import com.seldeto.medicalcare.activity.Me_detailsPowerSet;
import com.seldeto.medicalcare.activity.Me_details_SetActivity;
import com.seldeto.medicalcare.activity.VisitRecordActivity;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.Account;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

public class RecJobsTest extends JobsTestBase {

    /** Logs a patient in, starts the app again and opens the health-record tab; returns the main screen. */
    private static MainActivity recordTab() {
        // Role 0 is the patient; newUser(0) makes the other patients in these tests the same way.
        logIn(0);
        MainActivity main = startApp();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        // Clicking the tab at index 3 selects the health-record tab. Settling lets its fragment
        // attach before callers look it up by tag.
        settle();
        return main;
    }

    private static Fragment fragment(MainActivity main, String tag) {
        // FragmentManager returns null when no fragment carries the tag, so callers must only ask
        // after the tab has been shown.
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Hands a finished child's result back to the screen that started it. */
    private static void back(Activity child, Activity parent) {
        // Only a child that has called finish has a final result to hand over. Asserting this
        // catches a save that left the screen open.
        assertTrue(child.isFinishing());
        // receiveResult uses the child's starting intent to find the request the parent made, then
        // delivers the child's result code and data to the parent's onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Settling lets the parent finish reloading from the returned result before the test reads
        // its views.
        settle();
    }

    /** Signs another user up (as their own device would); returns the id and the nickname. */
    private static String[] newUser(int type) {
        String phone = newPhone();
        // The first "id" value made of word characters in the sign-up reply is taken as the new
        // account's id.
        Matcher m = Pattern.compile("\"id\":\"(\\w+)\"").matcher(signUp(type, phone, "123456"));
        assertTrue(m.find());
        // The second element is the default nickname: the fixed prefix plus the phone from index 7
        // on, the name a fresh account shows to others.
        return new String[]{m.group(1), "用户" + phone.substring(7)};
    }

    private static String me() {
        return HtkHelper.getInstance().getCurrentUsernID();
    }

    @Test
    public void REC_1_viewMyRecordSummary() {
        MainActivity main = recordTab();
        // The server record is changed before the summary is opened, so the summary has to load
        // these values rather than anything cached earlier.
        post("updatePatientInfo", "patientid", me(), "truename", "张三", "sex", "男", "birthday", "1990-5-6", "allergicdrug", "青霉素过敏");
        fragment(main, "healthrecord").getView().findViewById(R.id.rl_healthyrecord).performClick();
        HealthRecordBaseInfoActivity info = follow(main, HealthRecordBaseInfoActivity.class);
        // The expected age is the whole years between the birthday and today, so the assertion
        // holds on any day the test runs. The day before a birthday still counts one year fewer.
        int age = Period.between(LocalDate.of(1990, 5, 6), LocalDate.now()).getYears();
        // The summary joins name, sex and age with the enumeration comma; the wait covers the
        // asynchronous load.
        waitUntil("record", () -> text(info, R.id.txt_healthrecord_baseinfo).equals("张三、男、" + age));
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
        // The name editor returns the typed name as its result; the record screen only shows it
        // after back delivers that result.
        back(name, base);
        click(base, R.id.rl_healthrecord_sex);
        ShadowDialog.getLatestDialog().findViewById(R.id.me_details_sex_boy).performClick();
        click(base, R.id.rl_healthrecord_birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The chosen birthday is tomorrow's date thirty years back, so the thirtieth birthday is
        // still a day away and the shown age must be 29. Calendar.MONTH and updateDate both count
        // months from 0, so the month passes through unchanged.
        date.updateDate(tomorrow.get(Calendar.YEAR) - 30, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The birth row shows the age in brackets after the date, which makes the off-by-one-day
        // case visible.
        assertTrue(text(base, R.id.txt_healthrecord_birth), text(base, R.id.txt_healthrecord_birth).endsWith("(29)"));
        click(base, R.id.rl_healthrecord_birth);
        date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from 0, so 4 is May. The server later reports this date as
        // 1990-5-6, without zero padding.
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        click(base, R.id.bar_img_back);
        // Leaving by the back arrow is what sends the edits. The wait lets the screen close before
        // its result is handed back.
        waitUntil("saved", base::isFinishing);
        back(base, info);
        assertTrue(text(info, R.id.txt_healthrecord_baseinfo).startsWith("李四、男、"));
        String stored = post("findPatientCustomById", "patientid", me());
        // Both the name typed in the editor and the date picked in the dialog must have reached
        // the server, not only the screen.
        assertTrue(stored, stored.contains("\"truename\":\"李四\"") && stored.contains("\"birthday\":\"1990-5-6\""));

        click(info, R.id.rl_healthrecord_personal);
        Me_details_SetActivity history = follow(info, Me_details_SetActivity.class);
        ((EditText) history.findViewById(R.id.context)).setText("不吸烟");
        click(history, R.id.btn_send);
        // The history editor closes only after saving, so waiting on finishing orders the server
        // check after the save.
        waitUntil("saved", history::isFinishing);
        back(history, info);
        assertEquals("不吸烟", text(info, R.id.txt_healthrecord_personal));
        assertTrue(post("findPatientCustomById", "patientid", me()).contains("\"personalhistory\":\"不吸烟\""));
    }

    /** Opens my record summary from the record tab. */
    private static HealthRecordBaseInfoActivity myRecord() {
        MainActivity main = recordTab();
        fragment(main, "healthrecord").getView().findViewById(R.id.rl_healthyrecord).performClick();
        HealthRecordBaseInfoActivity info = follow(main, HealthRecordBaseInfoActivity.class);
        // A non-empty phone field shows that the record reply has been applied, since every
        // account has a phone from sign-up.
        waitUntil("record", () -> !text(info, R.id.txt_healthrecord_phone).isEmpty());
        return info;
    }

    /** Opens a one-field editor from a row, types the value and saves it back to the screen. */
    private static void editField(Activity screen, int row, Class<? extends Activity> editor, int field, String value) {
        click(screen, row);
        Activity edit = follow(screen, editor);
        ((TextView) edit.findViewById(field)).setText(value);
        click(edit, R.id.btn_send);
        // Waiting for the editor to close ensures its result has been set before back hands it to
        // the calling screen.
        waitUntil("saved", edit::isFinishing);
        back(edit, screen);
    }

    @Test
    public void REC_3_editIdCardNationAndMore() {
        HealthRecordBaseInfoActivity info = myRecord();
        click(info, R.id.rl_healthrecord_more);
        HealthRecordMoreActivity more = follow(info, HealthRecordMoreActivity.class);
        click(more, R.id.rl_healthrecord_idcard);
        Me_details_InfoSetActivity id = follow(more, Me_details_InfoSetActivity.class);
        ((EditText) id.findViewById(R.id.me_details_infoset_edit)).setText("110105199005060016");
        // This number differs from the one accepted below only in its final check digit. The
        // editor must refuse it with the invalid-ID toast and stay open.
        click(id, R.id.btn_send);
        assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(!id.isFinishing());
        // The refused editor is closed by hand before the same row is used again below.
        id.finish();
        editField(more, R.id.rl_healthrecord_idcard, Me_details_InfoSetActivity.class, R.id.me_details_infoset_edit, "110105199005060015");
        editField(more, R.id.rl_healthrecord_nation, Me_details_InfoSetActivity.class, R.id.me_details_infoset_edit, "汉族");
        editField(more, R.id.rl_healthrecord_occupation, Me_details_InfoSetActivity.class, R.id.me_details_infoset_edit, "教师");
        // Leaving the more-details screen by the back arrow uploads the three edited fields
        // together; the wait covers that upload.
        click(more, R.id.bar_img_back);
        waitUntil("uploaded", more::isFinishing);
        back(more, info);
        String stored = post("findPatientCustomById", "patientid", me());
        // None of the fields may still hold the not-set placeholder that an empty field shows.
        assertTrue(stored, stored.contains("\"identitycard\":\"110105199005060015\"") && stored.contains("\"nation\":\"汉族\"")
                && stored.contains("\"profession\":\"教师\"") && !stored.contains("未设置"));
    }

    @Test
    public void REC_4_editContactDetails() {
        HealthRecordBaseInfoActivity info = myRecord();
        // The phone is captured first so the test can later show that editing the other contact
        // fields leaves it unchanged.
        String phone = text(info, R.id.txt_healthrecord_phone);
        click(info, R.id.rl_healthrecord_phone);
        HealthRecordContactWayActivity way = follow(info, HealthRecordContactWayActivity.class);
        // A zip code that was never set shows the not-set placeholder.
        assertEquals("未设置", text(way, R.id.txt_healthrecord_zipcode));
        // The email uses its own input field inside the same one-field editor.
        editField(way, R.id.rl_healthrecord_emile, Me_details_InfoSetActivity.class, R.id.emil_edittext, "li@example.cn");
        editField(way, R.id.rl_healthrecord_zipcode, Me_details_InfoSetActivity.class, R.id.me_details_infoset_edit, "100080");
        // Both addresses are edited in the multi-line editor, unlike the one-field values above.
        editField(way, R.id.rl_healthrecord_home_address, Me_details_SetActivity.class, R.id.context, "北京市海淀区中关村");
        editField(way, R.id.rl_healthrecord_work_address, Me_details_SetActivity.class, R.id.context, "北京大学");
        click(way, R.id.bar_img_back);
        waitUntil("uploaded", way::isFinishing);
        back(way, info);
        assertEquals(phone, text(info, R.id.txt_healthrecord_phone));
        String stored = post("findPatientCustomById", "patientid", me());
        assertTrue(stored, stored.contains("\"email\":\"li@example.cn\"") && stored.contains("\"postcode\":\"100080\"")
                && stored.contains("\"address\":\"北京市海淀区中关村\"") && stored.contains("\"workaddress\":\"北京大学\""));
    }

    @Test
    public void REC_5_addEditDeleteFamilyContact() {
        HealthRecordBaseInfoActivity info = myRecord();
        click(info, R.id.rl_healthrecord_phone);
        HealthRecordContactWayActivity way = follow(info, HealthRecordContactWayActivity.class);
        click(way, R.id.rl_healthrecord_familycontacts);
        HealthRecordFamilyContactsActivity add = follow(way, HealthRecordFamilyContactsActivity.class);
        // Saving with an empty name is refused with the name tip, and the screen stays open.
        click(add, R.id.btn_send);
        assertEquals(add.getString(R.string.healthrecord_name_tips), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.me_details_nameEditor)).setText("王五");
        click(add, R.id.me_details_relationEditor);
        // The relation is picked from a dialog rather than typed.
        ShadowDialog.getLatestDialog().findViewById(R.id.parents).performClick();
        ((EditText) add.findViewById(R.id.me_details_phoneEditor)).setText("13912345678");
        click(add, R.id.btn_send);
        waitUntil("added", add::isFinishing);
        back(add, way);
        ListView list = way.findViewById(R.id.lv_familycontacts_list);
        // The contact list is rebuilt from the returned result, so exactly one row must appear
        // right after back.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(post("findPatientCustomById", "patientid", me()).contains("\"username\":\"王五\""));

        // Clicking a freshly inflated row at position 0 reopens the same editor prefilled with
        // that contact, this time for an update.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        HealthRecordFamilyContactsActivity edit = follow(way, HealthRecordFamilyContactsActivity.class);
        assertEquals("王五", text(edit, R.id.me_details_nameEditor));
        ((EditText) edit.findViewById(R.id.me_details_nameEditor)).setText("王六");
        click(edit, R.id.btn_send);
        waitUntil("updated", edit::isFinishing);
        back(edit, way);
        // screenText is used here because the list row is rebuilt after the update rather than
        // read by id.
        assertTrue(screenText(way).contains("王六"));
        assertTrue(post("findPatientCustomById", "patientid", me()).contains("\"username\":\"王六\""));

        // Calling the list's long-click listener directly acts as a long press on row 0. This
        // opens a dialog whose delete button removes the contact.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.hea_comment_delbutton).performClick();
        waitUntil("deleted", () -> list.getAdapter().getCount() == 0);
        // The server's family list for the patient must be empty, not just the screen.
        assertTrue(post("findPatientCustomById", "patientid", me()).contains("\"patientKinsfolkList\":[]"));
    }

    /** Opens my health log from the record tab. */
    private static HealthRecordLogActivity myLog(MainActivity main) {
        fragment(main, "healthrecord").getView().findViewById(R.id.rl_healtylog).performClick();
        return follow(main, HealthRecordLogActivity.class);
    }

    /** The row the log list shows for entry i (header row left out). */
    private static View logRow(Activity log, int i) {
        ListView list = log.findViewById(R.id.xListView);
        // Position i + 1 skips the list's one header row, so entry 0 is adapter position 1.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static int logCount(Activity log) {
        ListView list = log.findViewById(R.id.xListView);
        // Before an adapter is set the count is 0. Otherwise header and footer rows are
        // subtracted: three entries with one header and one footer give an adapter count of 5 and
        // a result of 3.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A multipart POST with one file straight to the stand-in (what the patient's other device would send); an existing path sends that file. */
    private static String upload(String action, String file, String... keyValues) throws IOException {
        // The boundary takes the current nanosecond time so that it is unlikely to appear inside
        // any field value.
        String b = "----rec" + System.nanoTime();
        // The address is the server base from the medicalcare.server system property, followed by
        // /app/, the action name and ".action".
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("medicalcare.server") + "/app/" + action + ".action").openConnection();
        // Turning on output makes HttpURLConnection send a POST with a body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        StringBuilder body = new StringBuilder();
        // keyValues must come in name-then-value pairs; each pair becomes its own text part before
        // the file part.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(keyValues[i]).append("\"\r\n\r\n")
                    .append(keyValues[i + 1]).append("\r\n");
        }
        // The file part is always named "file", and its filename is the last segment of the given
        // path.
        body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(new File(file).getName())
                .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            // A path that exists sends that file's bytes. Any other name sends a short fixed text
            // body instead, so a test can name a voice or video file without having one on disk.
            o.write(new File(file).exists() ? Files.readAllBytes(new File(file).toPath()) : "#!AMR\n".getBytes(StandardCharsets.UTF_8));
            // The closing boundary carries two trailing dashes to end the multipart body.
            o.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response is what completes the request; an HTTP error status makes
        // getInputStream throw an IOException.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void REC_6_browseMyHealthLogAndPlayVoice() throws IOException {
        MainActivity main = recordTab();
        post("insertPatientHealthlog", "userid", me(), "context", "今天血压正常");
        // The voice entry carries a length of 12 and is named with the .amr extension, which the
        // URL search below relies on.
        upload("insertPatientHealthlog", "voice.amr", "userid", me(), "context", "语音日志", "voicelength", "12", "isFileUpload", "fileUpload");
        upload("insertPatientHealthlog", "clip.mp4", "userid", me(), "context", "视频日志", "isFileUpload", "fileUpload");
        // The first stored url ending in .amr is taken as the voice entry's file.
        Matcher url = Pattern.compile("\"url\":\"([^\"]+\\.amr)\"").matcher(post("findHealthlogListByPatientid", "patientid", me()));
        assertTrue(url.find());
        // Registering that URL with Robolectric's MediaPlayer shadow gives it a 12000 ms duration,
        // so the player can prepare and start when the icon is clicked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url.group(1)), new ShadowMediaPlayer.MediaInfo(12000, 0));
        HealthRecordLogActivity first = myLog(main);
        // The first opening fetches the three entries from the server; closing it lets the second
        // opening be served from the local copy.
        waitUntil("log", () -> logCount(first) == 3);
        first.finish();
        HealthRecordLogActivity log = myLog(main);   // opened again: the log comes from the local copy
        waitUntil("log", () -> logCount(log) == 3);
        View voice = null;
        for (int i = 0; i < 3; i++) {
            View row = logRow(log, i);
            // Each row's kind is read from which media panel is visible: the voice panel, the
            // video panel, or neither for plain text.
            if (row.findViewById(R.id.rl_healthrecord_log_soundview).getVisibility() == View.VISIBLE) {
                voice = row.findViewById(R.id.iv_healthrecord_log_sound);
                // The voice length of 12 is shown as the number followed by a double quote.
                assertEquals("12\"", ((TextView) row.findViewById(R.id.tv_healthrecord_log_soundtime)).getText().toString());
            } else if (row.findViewById(R.id.rl_healthrecord_log_videoview).getVisibility() != View.VISIBLE) {
                assertEquals("今天血压正常", ((TextView) row.findViewById(R.id.tv_healthrecord_log_context)).getText().toString());
            }
        }
        log.click(voice);
        settle();
        // An AnimationDrawable background on the icon is the visible sign that playback started.
        assertTrue(voice.getBackground() instanceof AnimationDrawable);
    }

    /** A photo taken earlier, in the phone's picture library. */
    private static String photo() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The photo file is written into the app's private files folder.
        File f = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40 by 30 bitmap filled with red is compressed as JPEG at quality 90, which gives
            // the picker a real image to list.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        inGallery(f.getAbsolutePath());
        // The storage permissions are granted so the picker and the upload can read the photo.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return f.getAbsolutePath();
    }

    @Test
    public void REC_7_addHealthLogEntryWithPhoto() throws IOException {
        MainActivity main = recordTab();
        String path = photo();
        HealthRecordLogActivity log = myLog(main);
        click(log, R.id.btn_send);
        HealthTopic_SendmsgActivity write = follow(log, HealthTopic_SendmsgActivity.class);
        click(write, R.id.btn_send);
        // Sending with no text is refused with the content-required toast.
        assertEquals(write.getString(R.string.healthrecord_context_nonull), ShadowToast.getTextOfLatestToast());
        GridView grid = write.findViewById(R.id.topic_gridview);
        // With no photos yet, item 0 is the add tile; clicking it opens the dialog that offers
        // choosing a picture.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose).performClick();
        Image_SelectorActivity picker = follow(write, Image_SelectorActivity.class);
        GridView pictures = picker.findViewById(R.id.vgv);
        // The picker must list exactly the one photo created above; the wait covers the
        // asynchronous scan.
        waitUntil("pictures", () -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1);
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.root).performClick();
        // Confirming in the picker finishes it with the chosen path as its result, which back
        // passes to the writing screen.
        click(picker, R.id.appear_send);
        back(picker, write);
        ((EditText) write.findViewById(R.id.appear_context)).setText("头痛两天");
        click(write, R.id.btn_send);
        waitUntil("uploaded", write::isFinishing);
        back(write, log);
        // The log screen reloads from the returned result and shows the new entry as its only row.
        assertEquals(1, logCount(log));
        assertEquals("头痛两天", ((TextView) logRow(log, 0).findViewById(R.id.tv_healthrecord_log_context)).getText().toString());
        String stored = post("findHealthlogListByPatientid", "patientid", me());
        // The stored entry must carry a .jpg file as well as the text.
        assertTrue(stored, stored.contains("头痛两天") && stored.contains(".jpg"));

        // Recording needs the audio permission; without it the voice button cannot record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every media source reports 5000 ms, so whatever file the recorder produces has a known
        // length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        click(log, R.id.btn_send);
        HealthTopic_SendmsgActivity voice = follow(log, HealthTopic_SendmsgActivity.class);
        ((GridView) voice.findViewById(R.id.topic_gridview)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_voice).performClick();
        View record = ShadowDialog.getLatestDialog().findViewById(R.id.soundbutton);
        // A press followed by a release on the sound button records one clip.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        click(voice, R.id.btn_send);
        waitUntil("uploaded", voice::isFinishing);
        back(voice, log);
        // The new voice entry appears first, so row 0 must show the voice panel.
        assertEquals(View.VISIBLE, logRow(log, 0).findViewById(R.id.rl_healthrecord_log_soundview).getVisibility());
        stored = post("findHealthlogListByPatientid", "patientid", me());
        assertTrue(stored, stored.contains(".amr\""));
    }

    @Test
    public void REC_9_deleteHealthLogEntry() {
        MainActivity main = recordTab();
        post("insertPatientHealthlog", "userid", me(), "context", "第一条");
        post("insertPatientHealthlog", "userid", me(), "context", "第二条");
        HealthRecordLogActivity log = myLog(main);
        waitUntil("log", () -> logCount(log) == 2);
        String first = ((TextView) logRow(log, 0).findViewById(R.id.tv_healthrecord_log_context)).getText().toString();
        // No list order is assumed: whichever text row 0 shows is the one deleted, and the other
        // text must survive.
        String second = first.equals("第一条") ? "第二条" : "第一条";
        log.click(logRow(log, 0).findViewById(R.id.tv_healthrecord_log_deletebutton));
        // Deleting asks for confirmation; the OK button in that dialog performs the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_msg_ok).performClick();
        waitUntil("deleted", () -> logCount(log) == 1);
        String stored = post("findHealthlogListByPatientid", "patientid", me());
        assertTrue(stored, stored.contains(second) && !stored.contains(first));
        assertEquals(second, ((TextView) logRow(log, 0).findViewById(R.id.tv_healthrecord_log_context)).getText().toString());
    }

    /** Picks a date in the date dialog that the given view opens. */
    private static void pickDate(Activity a, int id, Calendar day) {
        click(a, id);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and updateDate both count months from 0, so the month passes through
        // unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void REC_10_letAllDoctorsSeeMyRecordForAMonth() {
        MainActivity main = recordTab();
        fragment(main, "healthrecord").getView().findViewById(R.id.rl_record_empower).performClick();
        EmPowerActivity power = follow(main, EmPowerActivity.class);
        click(power, R.id.rl_healthyrecord);
        EmPowerSetActivity set = follow(power, EmPowerSetActivity.class);
        // Turning on the all-doctors switch opens the window where the period is chosen.
        click(set, R.id.switch_btn_alldoctor);
        AppointmentEmpowerSet window = follow(set, AppointmentEmpowerSet.class);
        Calendar day = Calendar.getInstance();
        pickDate(window, R.id.starttime, day);
        pickDate(window, R.id.endtime, day);
        click(window, R.id.btn_send);
        // A period that starts and ends on the same day is refused with the time-error toast.
        assertEquals(window.getString(R.string.time_error_tips), ShadowToast.getTextOfLatestToast());
        day.add(Calendar.DAY_OF_MONTH, 30);
        // An end 30 days after the start is accepted, and the window closes with the chosen period
        // as its result.
        pickDate(window, R.id.endtime, day);
        click(window, R.id.btn_send);
        back(window, set);
        // The settings screen saves the permission only when its own send button is pressed.
        click(set, R.id.btn_send);
        waitUntil("saved", set::isFinishing);
        // The doctor signs up only after the save, so the permission must also cover doctors who
        // did not exist when it was granted.
        String patient = me(), doctor = newUser(1)[0];
        String seen = post("findPatientHealthrecordAuthorityInfo", "currentUserid", doctor, "patientid", patient, "recordtype", "0");
        // A true flag means the server lets this doctor see the patient's record, type 0.
        assertTrue(seen, seen.contains("\"flag\":true"));
    }

    @Test
    public void REC_12_defaultPermissionChosenOnScreen() {
        MainActivity main = recordTab();
        fragment(main, "healthrecord").getView().findViewById(R.id.rl_record_empower).performClick();
        EmPowerActivity power = follow(main, EmPowerActivity.class);
        click(power, R.id.rl_healty_defaultpower);
        Me_detailsPowerSet set = follow(power, Me_detailsPowerSet.class);
        click(set, R.id.iv_power_default);
        click(set, R.id.ll_defaultpower_time);
        // The first choice in the time dialog sets the three-day period.
        ShadowDialog.getLatestDialog().findViewById(R.id.regist_other).performClick();
        assertEquals(set.getString(R.string.comm_threeday), text(set, R.id.tv_power_default));
        click(set, R.id.ll_defaultpower_time);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_seven).performClick();
        assertEquals("一周", text(set, R.id.tv_power_default));
        click(set, R.id.btn_send);
        // Saving the default finishes the screen at once, without waiting on any reply.
        assertTrue(set.isFinishing());
        Me_detailsPowerSet again = open(Me_detailsPowerSet.class, new Intent());
        // A fresh screen shows the one-week period chosen before, so the choice has been kept.
        assertEquals("一周", text(again, R.id.tv_power_default));
        click(again, R.id.iv_power_default);   // the kept switch is on: one tap turns it off
        click(again, R.id.btn_send);
        // The kept default is read from the local database as switch state, start date and end
        // date. After the switch is turned off the state is "0", and the end lies seven days after
        // the start for the one-week choice.
        String[] kept = DBManager.getInstance().getDefaultPower(me());
        assertEquals("0", kept[0]);
        assertEquals(LocalDate.parse(kept[1]).plusDays(7), LocalDate.parse(kept[2]));
    }

    @Test
    public void REC_13_seeWhoViewedMyRecord() {
        MainActivity main = recordTab();
        String[] doctor = newUser(1);
        // The visit is recorded directly, as if the doctor had opened the record on their own
        // device.
        post("insertPatientHealrecordVisitrecord", "userid", doctor[0], "patientid", me());
        fragment(main, "healthrecord").getView().findViewById(R.id.rl_visit_record).performClick();
        VisitRecordActivity visits = follow(main, VisitRecordActivity.class);
        ListView list = visits.findViewById(R.id.me_appointment_listview);
        waitUntil("visits", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The row at position 1 is the one clicked; it must be a row layout and not a plain text
        // view.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(row instanceof android.view.ViewGroup);
        while (shadowOf(visits).getNextStartedActivity() != null) {
            // screens started before (the app's own restart after login) are not this click's
        }
        // The id and position passed match the row taken from position 1.
        list.performItemClick(row, 1, 1);
        // Peeking does not consume the intent, so getNextStartedActivity below still returns it.
        waitUntil("visitor", () -> shadowOf(visits).peekNextStartedActivity() != null);
        Intent open = shadowOf(visits).getNextStartedActivity();
        assertEquals(ContactDoctorDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The visitor's details screen is opened for the doctor who made the visit.
        assertEquals(doctor[0], open.getStringExtra("userId"));
        String mine = post("findPatientHealrecordVisitrecordList", "userid", me(), "type", "0");
        // The server's visit list names the visitor by the nickname newUser returned.
        assertTrue(mine, mine.contains(doctor[1]));
    }

    @Test
    public void REC_14_doctorViewsPermittedRecordAndLog() {
        // The second patient never grants anything, which is used at the end to check the refusal.
        String[] patient = newUser(0), other = newUser(0);
        post("updatePatientInfo", "patientid", patient[0], "truename", "赵七", "sex", "女");
        // Record type 0 is the whole health record, opened here to all doctors and not marked
        // private.
        post("insertOrUpdateHealthrecordAuthority", "patientid", patient[0], "recordtype", "0", "isauthorityalldoctor", "1", "isprivary", "0");
        Matcher log = Pattern.compile("\"id\":\"(\\w+)\"").matcher(post("insertPatientHealthlog", "userid", patient[0], "context", "复查结果良好"));
        assertTrue(log.find());
        // Record type 1 with the log entry's id as the object opens that single entry to all
        // doctors.
        post("insertOrUpdateHealthrecordAuthority", "patientid", patient[0], "objectid", log.group(1), "recordtype", "1", "isauthorityalldoctor", "1", "isprivary", "0");
        logIn(1);
        // The account's data object is turned into an Account and passed as the "date" extra that
        // the details screen reads.
        Account account = new Gson().fromJson(JsonParser.parseString(post("findAccountInfoById", "frienduserid", patient[0]))
                .getAsJsonObject().get("data"), Account.class);
        ContactPatientDetailsActivity details = open(ContactPatientDetailsActivity.class,
                new Intent().putExtra("userId", patient[0]).putExtra("type", "1").putExtra("date", account));
        click(details, R.id.rl_recordlog_item);
        FriendRecordActivity record = follow(details, FriendRecordActivity.class);
        click(record, R.id.rl_healthyrecord);
        FriendRecordBaseInfoActivity info = follow(record, FriendRecordBaseInfoActivity.class);
        // The null check lets the wait keep polling until the record layout exists and shows the
        // permitted name and sex.
        waitUntil("record", () -> info.findViewById(R.id.txt_healthrecord_baseinfo) != null
                && text(info, R.id.txt_healthrecord_baseinfo).startsWith("赵七、女"));
        // Opening a permitted record logs a visit under the patient, and that visit must carry
        // this doctor's id.
        waitUntil("visit logged", () -> post("findPatientHealrecordVisitrecordList", "userid", patient[0], "type", "0").contains(me()));
        click(record, R.id.rl_healtylog);
        FriendRecordLogActivity logs = follow(record, FriendRecordLogActivity.class);
        // Only the single permitted entry exists, so exactly one row must load.
        waitUntil("log", () -> logCount(logs) == 1);
        assertEquals("复查结果良好", ((TextView) logRow(logs, 0).findViewById(R.id.tv_healthrecord_log_context)).getText().toString());

        // Opening the record of a patient who granted nothing shows the no-permission panel rather
        // than any data.
        FriendRecordBaseInfoActivity refused = open(FriendRecordBaseInfoActivity.class, new Intent().putExtra("userid", other[0]));
        waitUntil("refused", () -> refused.findViewById(R.id.rl_power).getVisibility() == View.VISIBLE);
        assertTrue(screenText(refused).contains(refused.getString(R.string.no_visitpower)));
    }

    @Test
    public void REC_11_letAllDoctorsSeeSomeLogEntries() {
        MainActivity main = recordTab();
        String[] ids = new String[3];
        // The three entries are created in order, and their ids are kept so each one's permission
        // can be checked at the end.
        for (int i = 0; i < 3; i++) {
            Matcher m = Pattern.compile("\"id\":\"(\\w+)\"").matcher(post("insertPatientHealthlog", "userid", me(), "context", "日志" + i));
            assertTrue(m.find());
            ids[i] = m.group(1);
        }
        fragment(main, "healthrecord").getView().findViewById(R.id.rl_record_empower).performClick();
        EmPowerActivity power = follow(main, EmPowerActivity.class);
        click(power, R.id.rl_healtylog);
        HealthRecordLogActivity log = follow(power, HealthRecordLogActivity.class);
        waitUntil("log", () -> logCount(log) == 3);
        ListView list = log.findViewById(R.id.xListView);
        // List position 3 holds entry 2, because of the header row; the id passed is the same
        // number.
        list.performItemClick(logRow(log, 2), 3, 3);
        // A tap outside selection mode starts a settings screen for that one entry, with type 4
        // and the entry's id as objid.
        Intent one = shadowOf(log).getNextStartedActivity();
        assertEquals(4, one.getIntExtra("type", 0));
        String single = one.getStringExtra("objid");

        // The send button switches the list into selection mode; the taps below select entries 0
        // and 1 at list positions 1 and 2.
        click(log, R.id.btn_send);
        list.performItemClick(logRow(log, 0), 1, 1);
        list.performItemClick(logRow(log, 1), 2, 2);
        // With entries selected, a second press opens the permission settings for just those
        // entries.
        click(log, R.id.btn_send);
        EmPowerSetActivity set = follow(log, EmPowerSetActivity.class);
        click(set, R.id.switch_btn_alldoctor);
        AppointmentEmpowerSet window = follow(set, AppointmentEmpowerSet.class);
        Calendar day = Calendar.getInstance();
        pickDate(window, R.id.starttime, day);
        day.add(Calendar.DAY_OF_MONTH, 7);
        pickDate(window, R.id.endtime, day);
        click(window, R.id.btn_send);
        back(window, set);
        click(set, R.id.btn_send);
        waitUntil("saved", set::isFinishing);
        for (String id : ids) {
            String a = post("findHealthrecordAuthority", "objectid", id);
            // Each of the three ids must be open to all doctors exactly when it is not the entry
            // the single tap opened. Here that means entries 0 and 1 yes, entry 2 no.
            assertEquals(a, !id.equals(single), a.contains("\"isauthorityalldoctor\":\"1\""));
        }
    }

    @Test
    public void REC_8_editHealthLogEntry() throws IOException {
        MainActivity main = recordTab();
        // The photo is uploaded with a real JPEG file so the edit screen has an image to download
        // and copy.
        upload("insertPatientHealthlog", photo(), "userid", me(), "context", "咳嗽", "isFileUpload", "fileUpload");
        HealthRecordLogActivity first = myLog(main);
        waitUntil("log", () -> logCount(first) == 1);
        first.finish();
        HealthRecordLogActivity log = myLog(main);   // opened again: the log comes from the local copy
        waitUntil("log", () -> logCount(log) == 1);
        log.click(logRow(log, 0).findViewById(R.id.tv_healthrecord_log_context));
        HealthRecordLogUpdateActivity edit = follow(log, HealthRecordLogUpdateActivity.class);
        assertEquals("咳嗽", text(edit, R.id.appear_context));
        assertEquals(2, ((GridView) edit.findViewById(R.id.topic_gridview)).getAdapter().getCount());   // the photo and the add button
        // Opening the entry for editing copies its photo into the app's external images folder,
        // one file for one photo.
        File copies = edit.getExternalFilesDir("images");
        waitUntil("photo copied", () -> copies.list() != null && copies.list().length == 1);
        // a failed save keeps the photo and the add button for another try
        GridView grid = edit.findViewById(R.id.topic_gridview);
        String update = com.seldeto.medicalcare.utils.UrlManager.UPDATE_PATIENTHEALTHLOG_BY_ID;
        // The update address is pointed at another action for one save, so the server rejects it.
        // The finally block restores it even if the wait fails, so later requests use the proper
        // action.
        com.seldeto.medicalcare.utils.UrlManager.UPDATE_PATIENTHEALTHLOG_BY_ID = update.replace("updatePatientHealthlogByid", "uploadDown");
        try {
            click(edit, R.id.btn_send);
            waitUntil("save failed", () -> edit.getString(R.string.comm_power_update_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            com.seldeto.medicalcare.utils.UrlManager.UPDATE_PATIENTHEALTHLOG_BY_ID = update;
        }
        // After the failed save the grid still holds the photo's URL and the "img" marker of the
        // add tile, ready for another try.
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(String.valueOf(grid.getAdapter().getItem(0)).startsWith("http"));
        assertEquals("img", grid.getAdapter().getItem(1));
        ((EditText) edit.findViewById(R.id.appear_context)).setText("咳嗽已好转");
        click(edit, R.id.btn_send);
        waitUntil("saved", edit::isFinishing);
        back(edit, log);
        assertEquals("咳嗽已好转", ((TextView) logRow(log, 0).findViewById(R.id.tv_healthrecord_log_context)).getText().toString());
        String stored = post("findHealthlogListByPatientid", "patientid", me());
        assertTrue(stored, stored.contains("咳嗽已好转"));
        // Splitting on the healthlogid key and subtracting one counts the stored entries. Exactly
        // one shows that the edit changed the entry rather than adding a second one.
        assertEquals(stored, 1, stored.split("\"healthlogid\"").length - 1);
    }
}
