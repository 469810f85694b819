/*
 * Shows short Android toasts from a string, from a string resource, or from a list of denied
 * runtime permissions. The list variant maps each permission to its group label, then reuses the
 * string overload for each label.
 */
package com.seldeto.medicalcare.utils;

import android.Manifest;
import android.content.Context;
import android.widget.Toast;

import com.seldeto.medicalcare.R;

import java.util.ArrayList;
import java.util.List;

public class ToastUtil {

    /**
     * Every overload uses LENGTH_SHORT, and msg is shown exactly as given.
     */
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT)
                .show();
    }
    /**
     * resId goes straight to Toast.makeText, so it must be a string resource id.
     */
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Labels are not merged: denying both READ_CALENDAR and WRITE_CALENDAR adds the calendar label
     * twice and shows two toasts. Permissions without a case add nothing, an empty list shows
     * nothing, and a null entry throws NullPointerException from the string switch.
     */
    public static void show(Context context, List<String> deniedPermissions) {
        List<String> msgList = new ArrayList<>();
        for (String permission : deniedPermissions) {
            // Fall-through puts several permissions under one label; for example, any of the seven
            // phone-related permissions yields permission_phone.
            switch (permission) {
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                    msgList.add(context.getResources()
                            .getText(R.string.permission_calendar)
                            .toString());
                    break;
                case Manifest.permission.CAMERA:
                    msgList.add(context.getResources()
                            .getText(R.string.permission_camera)
                            .toString());
                    break;
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                case Manifest.permission.GET_ACCOUNTS:
                    msgList.add(context.getResources()
                            .getText(R.string.permission_contacts)
                            .toString());
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    msgList.add(context.getResources()
                            .getText(R.string.permission_location)
                            .toString());
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    msgList.add(context.getResources()
                            .getText(R.string.permission_microphone)
                            .toString());
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.CALL_PHONE:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.WRITE_CALL_LOG:
                case Manifest.permission.USE_SIP:
                case Manifest.permission.PROCESS_OUTGOING_CALLS:
                case Manifest.permission.ADD_VOICEMAIL:
                    msgList.add(context.getResources()
                            .getText(R.string.permission_phone)
                            .toString());
                    break;
                case Manifest.permission.BODY_SENSORS:
                    msgList.add(context.getResources()
                            .getText(R.string.permission_sensors)
                            .toString());
                    break;
                case Manifest.permission.SEND_SMS:
                case Manifest.permission.RECEIVE_SMS:
                case Manifest.permission.READ_SMS:
                case Manifest.permission.RECEIVE_WAP_PUSH:
                case Manifest.permission.RECEIVE_MMS:
                    msgList.add(context.getResources()
                            .getText(R.string.permission_sms)
                            .toString());
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    msgList.add(context.getResources()
                            .getText(R.string.permission_storage)
                            .toString());
                    break;
            }
        }
        // Labels are collected first, so the toasts follow the order of deniedPermissions. Each
        // toast reads the label, a colon, then the comm_deniedpermission text.
        for (String msg : msgList) {
            show(context,
                    msg + ":" + context.getResources()
                            .getText(R.string.comm_deniedpermission));
        }
    }
}
