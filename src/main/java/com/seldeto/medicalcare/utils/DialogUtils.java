/*
 * Inflates dialog layouts and reports the user's choice through a ValueCallBack<Boolean>.
 * showDialog shows a message with either a single confirm button or a confirm/cancel row.
 * showEditDialog shows a text field and reports whether the typed text equals an expected value.
 * Each button press calls back once and then dismisses the dialog; closing it by touching outside
 * dismisses it without any callback.
 */
package com.seldeto.medicalcare.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;

public class DialogUtils {

    /**
     * messageTip and tip are string resource ids passed to setText(int). A non-null btText
     * relabels both confirm buttons, and the cancel label stays as the layout defines it.
     */
    public static void showDialog(final Context context, int messageTip, int tip, String btText, boolean single, final ValueCallBack<Boolean> callBack) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.dialog_comm, null);

        AlertDialog.Builder Builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = Builder.create();
        // The dialog is shown before its window content is replaced, because an AlertDialog
        // installs its own content when it is first shown, which would overwrite a view set
        // earlier.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);// 点之外关闭

        dialog.getWindow().setContentView(view);
        final Button cancelButton = (Button) view.findViewById(R.id.dialog_cancel);
        final Button okButton = (Button) view.findViewById(R.id.dialog_ok);
        final Button okButton2 = (Button) view.findViewById(R.id.dialog_ok_one);
        LinearLayout lin_bt = (LinearLayout) view.findViewById(R.id.lin_bt);
        final TextView message_about = (TextView) view.findViewById(R.id.dialog_text_about);
        TextView message = (TextView) view.findViewById(R.id.dialog_text);
        // single chooses which confirm control is visible: dialog_ok_one alone, or the lin_bt row.
        if (single) {
            okButton2.setVisibility(View.VISIBLE);
            lin_bt.setVisibility(View.GONE);
        } else {
            okButton2.setVisibility(View.GONE);
            lin_bt.setVisibility(View.VISIBLE);
        }
        if(btText != null) {
            okButton2.setText(btText);
            okButton.setText(btText);
        }
        message.setText(messageTip);
        message_about.setText(tip);
        message_about.setTextColor(context.getResources().getColor(R.color.black));
        // Both confirm buttons report true and cancel reports false; each one dismisses the dialog
        // after the callback.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onSuccess(true);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onSuccess(false);
                dialog.dismiss();
            }
        });
        okButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onSuccess(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * stringId is a string resource for the prompt. A plain Dialog with the LoginDialogStyle theme
     * holds the content at full width and wrapped height.
     */
    public static void showEditDialog(final Context context, int stringId, final Object value, final ValueCallBack<Boolean> callBack) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_edit_comm, null);
        TextView message = (TextView) contentView.findViewById(R.id.dialog_text);
        final EditText health_editor = (EditText) contentView.findViewById(R.id.health_editor);
        Button ok = (Button) contentView.findViewById(R.id.edit_dialog_ok);
        Button cancle = (Button) contentView.findViewById(R.id.edit_dialog_cancel);
        final Dialog editDialog = new Dialog(context, R.style.LoginDialogStyle);
        message.setText(stringId);
        editDialog.addContentView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        editDialog.setCanceledOnTouchOutside(true);// 点之外关闭
        editDialog.show();
       cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.onSuccess(false);
                editDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // The check is value.equals(text), so only a String equal to the typed text gives
                 // true; an Integer 5 with typed "5" gives false. A null value accepts any input,
                 // including empty.
                 if(value!=null) {
                     if (value.equals(health_editor.getText().toString())) {
                         callBack.onSuccess(true);
                     } else {
                         callBack.onSuccess(false);
                     }
                 }else{
                     callBack.onSuccess(true);
                 }

                 editDialog.dismiss();
             }
         });


        // Tapping the field makes it focusable, gives it focus and asks InputMethodManager to show
        // the soft keyboard for it.
        health_editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                health_editor.setFocusable(true);
                health_editor.setFocusableInTouchMode(true);
                health_editor.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) health_editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(health_editor, 0);
            }
        });

    }

}
