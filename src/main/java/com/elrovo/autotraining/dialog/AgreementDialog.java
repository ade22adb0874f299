package com.elrovo.autotraining.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrovo.autotraining.R;

/**
 * Agreement prompt with a title, a text whose link spans are clickable, and two buttons. A button
 * click closes the dialog and goes to the listener with the button's view.
 */
public class AgreementDialog extends Dialog {

    /**
     * The plain contentText is shown only when content is null.
     */
    public AgreementDialog(Context context, CharSequence content, String contentText, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        TextView contentView = findViewById(R.id.tv_content);
        contentView.setText(content != null ? content : contentText);
        // Spans only receive clicks through a link movement method.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public AgreementDialog setBtnText(String confirmText, String cancelText) {
        ((TextView) findViewById(R.id.tv_btn_confirm)).setText(confirmText);
        ((TextView) findViewById(R.id.tv_btn_cancel)).setText(cancelText);
        return this;
    }

    public AgreementDialog setOnClickListener(final View.OnClickListener listener) {
        View.OnClickListener closing = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        };
        findViewById(R.id.tv_btn_confirm).setOnClickListener(closing);
        findViewById(R.id.tv_btn_cancel).setOnClickListener(closing);
        return this;
    }
}
