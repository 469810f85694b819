/*
 * Builds the chat input bar from R.layout.chat_primary_menu. It turns clicks and touches into
 * calls on the listener inherited from BaseChatPrimaryMenu; that listener may be null, so every
 * call checks it first. Two modes share the row: keyboard mode shows the text box and face button,
 * and voice mode swaps them for the hold-to-talk button. Typing drives the send/more toggle
 * through the TextWatcher. The emoticon panel edits the text at the cursor through the two
 * emoticon event methods.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.utils.SmileUtils;

/**
 * 聊天输入菜单: 文字输入框和发送键; 切到语音时显示“按住 说话”; 表情和更多键打开下方的面板。
 * 发送键只在有文字时出现，否则显示更多键。
 */
public class ChatPrimaryMenu extends BaseChatPrimaryMenu implements View.OnClickListener {

    private EditText editText;
    private View buttonSetModeVoice;
    private View buttonSetModeKeyboard;
    private View buttonPressToSpeak;
    private View buttonFace;
    private View buttonMore;
    private View buttonSend;

    public ChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.chat_primary_menu, this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
        buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
        buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
        buttonFace = findViewById(R.id.btn_face);
        buttonMore = findViewById(R.id.btn_more);
        buttonSend = findViewById(R.id.btn_send);
        buttonSetModeVoice.setOnClickListener(this);
        buttonSetModeKeyboard.setOnClickListener(this);
        buttonFace.setOnClickListener(this);
        buttonMore.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
        editText.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText("") done after sending, so the send
                // button goes away as soon as the box is empty.
                showSendOrMore();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        buttonPressToSpeak.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The whole touch stream goes to the listener; with no listener this returns false
                // and the press is not consumed.
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            String content = editText.getText().toString();
            // Only the length is checked, so text made only of spaces is still sent; with no
            // listener the text stays in the box.
            if (content.length() > 0 && listener != null) {
                // Cleared before the callback; the TextWatcher then swaps the send button back to
                // the more button.
                editText.setText("");
                listener.onSendBtnClicked(content);
            }
        } else if (id == R.id.btn_set_mode_voice) {
            setModeVoice(true);
            if (listener != null) listener.onToggleVoiceBtnClicked();
        } else if (id == R.id.btn_set_mode_keyboard) {
            setModeVoice(false);
        } else if (id == R.id.btn_more) {
            // Leaves voice mode before asking for the extend panel, so the text box is visible
            // again when the panel opens.
            setModeVoice(false);
            if (listener != null) listener.onToggleExtendClicked();
        } else if (id == R.id.btn_face) {
            if (listener != null) listener.onToggleEmojiconClicked();
        } else if (id == R.id.et_sendmessage) {
            if (listener != null) listener.onEditTextClicked();
        }
    }

    private void setModeVoice(boolean voice) {
        if (voice) {
            hideKeyboard();
        }
        buttonSetModeVoice.setVisibility(voice ? View.GONE : View.VISIBLE);
        buttonSetModeKeyboard.setVisibility(voice ? View.VISIBLE : View.GONE);
        buttonPressToSpeak.setVisibility(voice ? View.VISIBLE : View.GONE);
        editText.setVisibility(voice ? View.GONE : View.VISIBLE);
        buttonFace.setVisibility(voice ? View.GONE : View.VISIBLE);
        // In voice mode the more button shows whatever the text holds, since the text box is
        // hidden; going back to keyboard mode recomputes the choice from the current text.
        if (voice) {
            buttonSend.setVisibility(View.GONE);
            buttonMore.setVisibility(View.VISIBLE);
        } else {
            showSendOrMore();
        }
    }

    private void showSendOrMore() {
        boolean empty = editText.getText().length() == 0;
        buttonSend.setVisibility(empty ? View.GONE : View.VISIBLE);
        buttonMore.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onEmoticonInputEvent(CharSequence emojiContent) {
        // getSelectionStart() is -1 when the box has no cursor, and then the emoticon goes to the
        // end; with a selected range it is inserted at the range start and the selected text is
        // kept.
        int start = editText.getSelectionStart();
        if (start < 0) {
            editText.getText().append(emojiContent);
        } else {
            editText.getText().insert(start, emojiContent);
        }
    }

    /**
     * Deletes the character before the cursor, or the whole emoticon such as "[大笑]" when the
     * text before the cursor ends with one.
     */
    @Override
    public void onEmoticonDeleteEvent() {
        Editable text = editText.getText();
        // Without a cursor the deletion works back from the end of the text.
        int end = editText.getSelectionStart() < 0 ? text.length() : editText.getSelectionStart();
        if (end == 0) {
            return;
        }
        int start = end - 1;
        String before = text.subSequence(0, end).toString();
        int open = before.lastIndexOf('[');
        // Example: before = "hi[大笑]" (length 6) gives open = 2; if SmileUtils knows "[大笑]", the
        // range 2..6 is deleted, otherwise only the "]" at 5..6.
        if (before.endsWith("]") && open >= 0 && SmileUtils.containsKey(before.substring(open))) {
            start = open;
        }
        text.delete(start, end);
    }

    @Override
    public void onExtendMenuContainerHide() {
        // No button of this menu reflects the open panel, so there is nothing to reset.
    }
}
