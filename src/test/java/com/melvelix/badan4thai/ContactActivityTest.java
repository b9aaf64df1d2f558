/*
 * Drives the contact screen under Robolectric against the in-process service. Each test opens the
 * screen through start(), which waits for the phone-list request. It then reads the built rows,
 * the Realm cache and the latest dialog through the private helpers. The tests cover dialling a
 * single number or one picked from a group, the mail chooser, the cache being kept, replaced or
 * dropped, a refused call permission, and the suggestion form's send, refusal, failure,
 * cancellation on leaving and field checks. Tests that repoint the service property restore it in
 * finally, so later tests in the class reach the replacement service again.
 */
package com.melvelix.badan4thai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import db.PhoneNumber;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ContactActivityTest extends BadanTestBase {

    /**
     * Expected row texts: the name line followed by one line per number, so the drilling group's
     * three numbers make it the row that opens a number list.
     */
    private static final String OFFICE = "ศูนย์บริการข้อมูลน้ำบาดาล\nโทร : 02-000-0100";
    private static final String DRILLING = "ฝ่ายบริการเจาะบ่อน้ำบาดาล\nโทร : 02-000-0201\nโทร : 02-000-0202\nโทร : 02-000-0203";

    /** Opens the screen and lets its /contact request finish. */
    private static ContactActivity start() throws Exception {
        // setup() runs create, start and resume, which starts the request. The wait polls
        // servicePhone's task status while idling the main looper, so the rows are built before
        // the test reads them.
        final ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        waitUntil(() -> activity.servicePhone.getStatus() == AsyncTask.Status.FINISHED);
        return activity;
    }

    /**
     * Returns the first text of each row in order, or an empty list when layout_phone is hidden,
     * which is how a dropped cache shows up.
     */
    private static List<String> rows(ContactActivity activity) {
        List<String> rows = new ArrayList<>();
        if (activity.layout_phone.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < activity.layout_phone.getChildCount(); i++) {
                // Each row holds a group whose first child is the text view; a change to the row
                // layout breaks these casts.
                View group = ((ViewGroup) activity.layout_phone.getChildAt(i)).getChildAt(0);
                rows.add(((TextView) ((ViewGroup) group).getChildAt(0)).getText().toString());
            }
        }
        return rows;
    }

    /**
     * Reads the cached contact replies straight from the default Realm; the size checks expect the
     * screen to keep at most one.
     */
    private static RealmResults<PhoneNumber> cache() {
        return Realm.getInstance(RuntimeEnvironment.getApplication()).where(PhoneNumber.class).findAll();
    }

    /**
     * Fails unless the latest dialog shows exactly this message; the cast throws when the latest
     * dialog is not an AlertDialog.
     */
    private static AlertDialog dialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /**
     * Idling the main looper lets work the button posts, such as the call or the permission
     * request, run before the caller checks for it.
     */
    private static void confirm(String message) {
        dialog(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void groupsCallAndTheAddressMailsFromTheServiceReply() throws Exception {
        // Granted up front so the confirmed call starts at once instead of asking for the
        // permission, which refusingThePhonePermissionMakesNoCall covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ContactActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Arrays.asList(OFFICE, DRILLING), rows(activity));
        assertEquals("กรมทรัพยากรน้ำบาดาล", activity.text_title.getText().toString());
        assertEquals("อีเมล : info@badan.example", activity.text_head_detail2.getText().toString());
        assertEquals(1, cache().size());

        // The first row has one number, so a click goes straight to the confirm dialog.
        activity.layout_phone.getChildAt(0).performClick();
        confirm("โทร 02-000-0100 ใช่หรือไม่");
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02-000-0100", call.getDataString());

        // The second row has three numbers, so a click opens a list dialog first; item position 1
        // picks the second number.
        activity.layout_phone.getChildAt(1).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        confirm("โทร 02-000-0202 ใช่หรือไม่");
        // The number picked from the list is dialled with its dashes removed, while the single
        // number above keeps them.
        assertEquals("tel:020000202", shadow.getNextStartedActivity().getDataString());

        // The mail goes out through a chooser that wraps the SEND intent carrying the address.
        activity.layout_address.performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@badan.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void cacheIsShownKeptWhenUnchangedAndDroppedWhenBad() throws Exception {
        start();
        // The first start fills the cache; its row and stored reply are kept to compare with after
        // later starts.
        PhoneNumber saved = cache().get(0);
        String reply = saved.getJsons();

        // unchanged reply: the cached rows stay and nothing is saved again
        ContactActivity again = start();
        assertEquals(Arrays.asList(OFFICE, DRILLING), rows(again));
        assertEquals(1, cache().size());
        // The very same object shows the row was neither deleted nor written again.
        assertSame(saved, cache().get(0));

        // a broken cache is replaced by the reply
        saved.setJsons("{\"contact\":");
        assertEquals(Arrays.asList(OFFICE, DRILLING), rows(start()));
        assertEquals(1, cache().size());
        assertEquals(reply, cache().get(0).getJsons());

        // a reply that is not the contact JSON drops the cache and hides the list
        System.setProperty("badan.service", service.base() + "/badanProvince?x=");
        try {
            ContactActivity bad = start();
            assertEquals(View.GONE, bad.layout_phone.getVisibility());
            assertEquals(0, cache().size());
        } finally {
            System.setProperty("badan.service", service.base());
        }
    }

    @Test
    public void refusingThePhonePermissionMakesNoCall() throws Exception {
        ContactActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        activity.layout_phone.getChildAt(0).performClick();
        confirm("โทร 02-000-0100 ใช่หรือไม่");
        // Without a grant, confirming asks for CALL_PHONE instead of dialling.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadow.getNextStartedActivity(); // the permission dialog
        // Feeds a denial back by hand with request code 123; no call may follow.
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void suggestionIsSentItsAnswerShownAndTheFormCleared() throws Exception {
        final ContactActivity activity = start();
        // Counted first because the service keeps suggestions from earlier tests in the class.
        int before = service.suggestions().size();
        activity.editText_name.setText("สมชาย ใจดี");
        activity.editText_email.setText("somchai@example.com");
        activity.editText_head.setText("บ่อน้ำ");
        activity.editText_suggust.setText("ขอข้อมูลเพิ่ม");
        activity.send_button.performClick();
        // Waits for the reply dialog, which appears once the send finishes.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertEquals(before + 1, service.suggestions().size());
        Map<String, String> sent = service.suggestions().get(before);
        assertEquals("สมชาย ใจดี", sent.get("FullName"));
        assertEquals("somchai@example.com", sent.get("Email"));
        // The phone field was left alone, so it is sent as an empty value rather than left out.
        assertEquals("", sent.get("Tel"));
        assertEquals("บ่อน้ำ", sent.get("Topic"));
        assertEquals("ขอข้อมูลเพิ่ม", sent.get("Message"));
        // TypeDevice is a fixed value the screen sends along with the form.
        assertEquals("2", sent.get("TypeDevice"));
        dialog("ได้รับข้อเสนอแนะของท่านแล้ว ขอบคุณค่ะ");
        for (TextView field : new TextView[]{activity.editText_name, activity.editText_email,
                activity.editText_tel, activity.editText_head, activity.editText_suggust}) {
            assertEquals("", field.getText().toString());
        }
    }

    @Test
    public void refusedSuggestionKeepsTheForm() throws Exception {
        final ContactActivity activity = start();
        int before = service.suggestions().size();
        // A name of only spaces is not stopped by a field error the way an empty one is; the send
        // ends in a dialog and the service records nothing.
        activity.editText_name.setText("  ");
        activity.editText_head.setText("บ่อน้ำ");
        activity.editText_suggust.setText("ขอข้อมูลเพิ่ม");
        activity.send_button.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertEquals(before, service.suggestions().size());
        dialog("กรุณากรอกชื่อ-นามสกุล");
        assertEquals("บ่อน้ำ", activity.editText_head.getText().toString());
        assertEquals("ขอข้อมูลเพิ่ม", activity.editText_suggust.getText().toString());

        // no server at all: the dialog still says the send failed
        System.setProperty("badan.service", NOWHERE);
        try {
            activity.send_button.performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            dialog("ส่งข้อเสนอแนะไม่สำเร็จ");
        } finally {
            System.setProperty("badan.service", service.base());
        }
    }

    @Test
    public void leavingDuringASendClosesTheSendingDialog() throws Exception {
        ActivityController<ContactActivity> controller = Robolectric.buildActivity(ContactActivity.class).setup();
        ContactActivity activity = controller.get();
        activity.editText_name.setText("สมชาย ใจดี");
        activity.editText_head.setText("บ่อน้ำ");
        activity.editText_suggust.setText("ขอข้อมูลเพิ่ม");
        activity.send_button.performClick();
        // The sending dialog shows at once, before the request has run.
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue(sending.isShowing());
        // finishRequests lets the request complete after the screen has stopped; the reply
        // handling must then close the dialog rather than leave it showing.
        controller.pause().stop();
        finishRequests();
        assertFalse(sending.isShowing());
    }

    @Test
    public void eachRequiredFieldLeftEmptyStopsTheSendWithItsError() throws Exception {
        ContactActivity activity = start();
        // Fields are checked in the order name, topic, suggestion, and each click reports only the
        // first empty one; email and phone are not required.
        activity.send_button.performClick();
        assertEquals(activity.getString(R.string.PleaseCompleteYourName), activity.editText_name.getError().toString());
        activity.editText_name.setText("สมชาย ใจดี");
        activity.send_button.performClick();
        assertEquals(activity.getString(R.string.PleaseCompleteTheTopic), activity.editText_head.getError().toString());
        activity.editText_head.setText("บ่อน้ำ");
        activity.send_button.performClick();
        assertEquals(activity.getString(R.string.PleaseCompleteYourSuggestion), activity.editText_suggust.getError().toString());
        // Field errors alone stop the send, so no dialog has been shown at all.
        assertNull(ShadowDialog.getLatestDialog()); // no "sending" dialog
    }
}
