/*
 * Modal dialog with a title, a message and one confirm button that forwards to the given listener;
 * back presses and outside taps do not close it. With a listener it stays open until that listener
 * dismisses it, and without one it shows a toast and closes itself.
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

public class CustomInfromationDialog extends Dialog{
    Button mConfirmButton;
    String title,message;
    TextView mTitle,mMessage;
    LayoutInflater inflater;
    Context context;
    /**
     * Public and read when the button is tapped, so it may be replaced after construction.
     */
    public OnDialogConfirmationListener confirmListener;
    public CustomInfromationDialog(Context context,String title,String message,OnDialogConfirmationListener confirmListener) {
        super(context);
        this.title=title;
        this.message=message;
        this.confirmListener=confirmListener;
        this.context=context;
        inflater=LayoutInflater.from(context);
        init();
    }
    private void init(){
        setContentView(R.layout.custom_information_dialog);
        mConfirmButton=(Button)findViewById(R.id.confirm);
        mTitle=(TextView)findViewById(R.id.title);
        mMessage=(TextView)findViewById(R.id.message);
        setCancelable(false);
        // Because of the string concatenation, a null title or message is shown as the text null.
        mTitle.setText(""+title);
        mMessage.setText(""+message);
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

    public interface OnDialogConfirmationListener{
        void onDialogConfirm();
    }
}
