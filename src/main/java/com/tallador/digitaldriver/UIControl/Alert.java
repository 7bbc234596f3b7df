package com.tallador.digitaldriver.UIControl;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallador.digitaldriver.R;

/**
 * Yes/no prompt with a countdown line and a voice-hint row. The views exist from the constructor
 * on, so callers can fill them before show() and read them in their OnShowListener.
 */
public class Alert extends Dialog {
    private final TextView title;
    private final TextView message;
    private final TextView timer;
    private final LinearLayout textBody;
    private final Button positiveButton;
    private final Button negativeButton;

    public Alert(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);
        title = findViewById(R.id.alert_title);
        message = findViewById(R.id.alert_message);
        timer = findViewById(R.id.alert_timer);
        textBody = findViewById(R.id.alert_text_body);
        positiveButton = findViewById(R.id.alert_positive_btn);
        negativeButton = findViewById(R.id.alert_negative_btn);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    // The message marks the spoken answers with <b>.
    public void setMessage(String text) {
        message.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }

    public void setPositveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    public TextView getTextView() {
        return timer;
    }

    public LinearLayout getTextBodyView() {
        return textBody;
    }
}
