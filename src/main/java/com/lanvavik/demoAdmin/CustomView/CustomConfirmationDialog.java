/*
 * Modal dialog with a title and message plus cancel and confirm buttons, each forwarding to a
 * listener given at construction. When a listener is present the dialog does not dismiss itself,
 * so that listener must call dismiss. When a listener is null, a toast is shown and the dialog
 * closes. Back presses and outside taps do not close it.
 */
package com.lanvavik.demoAdmin.CustomView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.demoAdmin.R;

public class CustomConfirmationDialog extends Dialog{
    Button mCancleButton,mConfirmButton;
    String title,message;
    TextView mTitle,mMessage;
    LayoutInflater inflater;
    Context context;
    /**
     * Public and read at tap time, so either listener can be replaced after construction.
     */
    public OnDialogCancleListener cancleListener;
    public OnDialogConfirmationListener confirmListener;
    public CustomConfirmationDialog(Context context,String title,String message,OnDialogCancleListener cancleListener,OnDialogConfirmationListener confirmListener) {
        super(context);
        this.title=title;
        this.message=message;
        this.cancleListener=cancleListener;
        this.confirmListener=confirmListener;
        this.context=context;
        inflater=LayoutInflater.from(context);
        init();
    }
    private void init(){
        setContentView(R.layout.custom_confirmation);
        mCancleButton=(Button)findViewById(R.id.cancle);
        mConfirmButton=(Button)findViewById(R.id.confirm);
        mTitle=(TextView)findViewById(R.id.title);
        mMessage=(TextView)findViewById(R.id.message);
        setCancelable(false);
        // Because of the concatenation with an empty string, a null title or message is shown as
        // the text null.
        mTitle.setText(""+title);
        mMessage.setText(""+message);
        mCancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cancleListener!=null) cancleListener.onDialogCancle();
                else {
                    Toast.makeText(context,"you haven't attached cancle listener",Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(confirmListener!=null) confirmListener.onDialogConfirm();
                else{
                    Toast.makeText(context,"you haven't attached confirm listener",Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });

    }
    public interface OnDialogCancleListener{
        void onDialogCancle();
    }
    public interface OnDialogConfirmationListener{
        void onDialogConfirm();
    }
}
