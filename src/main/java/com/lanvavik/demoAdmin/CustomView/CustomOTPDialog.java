/*
 * Shows a dialog with an OTP input field, a verify button, a cancel image and a resend text, and
 * forwards each of these three clicks to a callback that the caller binds through the bind
 * methods. The click listeners are installed once, from the constructor, and read the callback
 * fields only at click time, so binding can happen before or after the dialog is shown. A click
 * with nothing bound does nothing. Verify hands over the typed text unchecked, and clearText
 * empties the field.
 */
package com.lanvavik.demoAdmin.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.demoAdmin.R;

public class CustomOTPDialog extends Dialog {

    LayoutInflater inflater;
    Context context;
    Button verifyButton;
    ImageView cancel;
    EditText mOTP;
    TextView resendOTP;
    Verify verify;
    Cancle cancle;
    ResendOTP resend;
    String otp = "";

    public CustomOTPDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // init needs the dialog set up by the super constructor, because it sets the content view
        // and looks up the child views.
        init();
    }

    private void init() {
        // The content view must be set before the findViewById calls below, because they search
        // this layout.
        setContentView(R.layout.custom_otp_dialog);
        verifyButton = (Button) findViewById(R.id.verify);
        cancel = (ImageView) findViewById(R.id.cancle);
        mOTP = (EditText) findViewById(R.id.otp);
        resendOTP = (TextView) findViewById(R.id.resendOTP);

        setUpVerifyListener();
        setUpCancelListener();
        setUpResnedListener();
    }

    private void setUpVerifyListener() {
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verify != null) {
                    // Passes the raw field text, which is an empty string if nothing was typed; no
                    // length or digit check happens here.
                    verify.onVerify(mOTP.getText().toString());
                }
            }
        });
    }

    private void setUpCancelListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancle != null) {
                    cancle.onCancel();
                }
            }
        });
    }

    private void setUpResnedListener() {
        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resend != null) {
                    resend.resendOTP();
                }
            }
        });
    }

    /**
     * Replaces any earlier callback; passing null makes verify clicks do nothing again.
     */
    public void bindVerifyListener(Verify verify) {
        this.verify = verify;
    }

    public void bindCancelButtonListener(Cancle cancle) {
        this.cancle = cancle;
    }

    public void bindResendListener(ResendOTP resend) {
        this.resend = resend;
    }

    public void clearText() {
        // Only changes the text; none of the bound callbacks are invoked.
        mOTP.setText("");
    }

    public interface Verify {
        void onVerify(String otp);
    }

    public interface Cancle {
        void onCancel();
    }

    public interface ResendOTP {
        void resendOTP();
    }
}
