/*
 * Builds a form row for defining a subject, with a name field, a batch fee field, a fee type
 * spinner and a close image that forwards clicks to a bound callback. The getters turn the raw
 * inputs into values: the name in upper case, the fee as an int with empty or placeholder text
 * read as 0, and the fee type as the spinner position. The setters fill the same controls when the
 * row is prefilled.
 */
package com.lanvavik.demoAdmin.CustomView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lanvavik.demoAdmin.R;

public class CustomSubjectView extends LinearLayout {

    Context mContext;
    EditText subjectName;
    EditText batchFee;
    Spinner feeType;
    ImageView close;
    CloseClick closeClick;

    public CustomSubjectView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomSubjectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CustomSubjectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.custom_subject_view, this);

        // The layout editor preview gets only the inflated layout; view lookups and the close
        // listener are skipped.
        if(isInEditMode()) {
            return;
        }

        subjectName = (EditText) findViewById(R.id.subjectName);
        batchFee = (EditText) findViewById(R.id.batchFee);
        feeType = (Spinner) findViewById(R.id.feeType);
        close = (ImageView) findViewById(R.id.close);

        setUpCloseButtonListener();
    }

    public void bindCloseListener(CloseClick closeClick) {
        this.closeClick = closeClick;
    }

    public String getSubjectName() {
        // toUpperCase uses the default locale, so the stored name is case-normalised before it
        // leaves the view.
        return subjectName.getText().toString().toUpperCase();
    }

    public int getBatchFee() {
        String fee = batchFee.getText().toString();
        // Empty text or the literal "Enter Amount" give 0; any other text that is not an integer
        // makes parseInt throw.
        return (fee.equals("") || fee.equals("Enter Amount")) ? 0 : Integer.parseInt(batchFee.getText().toString());
    }

    public int getFeeType() {
        // The spinner position is the fee type value, so the order of the spinner entries sets the
        // meaning; -1 is returned when nothing is selected.
        return feeType.getSelectedItemPosition();
    }

    public void setSubjectName(String subjectName) {
        this.subjectName.setText(subjectName);
    }

    public void setBatchFee(String batchFee) {
        this.batchFee.setText(batchFee);
    }

    public void setFeeType(int feeType) {
        // Values other than 0 and 1 are ignored and leave the current selection unchanged.
        if(feeType == 0 || feeType == 1)
            this.feeType.setSelection(feeType);
    }

    private void setUpCloseButtonListener() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback bound, a close click does nothing.
                if(closeClick != null) {
                    closeClick.onCloseClick();
                }
            }
        });
    }

    public interface CloseClick {
        void onCloseClick();
    }

}
