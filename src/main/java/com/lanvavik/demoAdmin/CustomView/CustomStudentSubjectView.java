/*
 * Builds a form row that assigns one subject and one of its batches to a student, and derives the
 * fee and discount from the chosen subject. Picking a subject copies its batch fee and fee type
 * into the row, fills the fee field, and narrows selectedBatch to that subject's batches in
 * batches, which then back the batch spinner. A text watcher on the fee field compares the entered
 * fee with the batch fee and keeps the discount label, the reason field's visibility and
 * hasDiscount in step. The joining date starts as the current date and can be replaced through a
 * DatePicker dialog. Only the three-argument constructor supplies the subject and batch lists that
 * the selection handler reads.
 */
package com.lanvavik.demoAdmin.CustomView;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Adapter.BatchAdapter;
import com.lanvavik.demoAdmin.Adapter.SubjectAdapter;
import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.util.ArrayList;

public class CustomStudentSubjectView extends LinearLayout {

    Context mContext;
    Spinner subjectSpinner;
    Spinner batchSpinner;
    TextView batchFees;
    TextView mFeeType;
    TextView discount;
    EditText discountReason;
    TextView mJoiningDate;
    EditText fees;
    ImageView close;
    CustomBatchDayView.CloseClick closeClick;
    /**
     * Written only by the fee text watcher; true exactly when the entered fee is below batchFee.
     */
    boolean hasDiscount = false;
    /**
     * Copied from the selected subject, so it stays 0 until the first subject selection.
     */
    int batchFee;
    int sFee;
    /**
     * 0 is labelled per month; any other value is labelled as a package.
     */
    int feeType;
    DatePicker picker;
    AlertDialog dialog;

    /**
     * Filtered copy of selectedBatch for the current subject; its order matches the batch
     * spinner's positions, which getBatchCode relies on.
     */
    ArrayList<BatchModel> batches = new ArrayList<>();
    ArrayList<SubjectModel> selectedSubject;
    ArrayList<BatchModel> selectedBatch;

    BatchAdapter batchAdapter;

    public CustomStudentSubjectView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomStudentSubjectView(Context context, ArrayList<SubjectModel> selectedSubject, ArrayList<BatchModel> selectedBatch) {
        super(context);
        this.selectedSubject = selectedSubject;
        this.selectedBatch = selectedBatch;
        mContext = context;
        init();
    }

    public CustomStudentSubjectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CustomStudentSubjectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.custom_student_subject_view, this);

        // In the layout editor preview only the inflated layout is shown, with no view lookups,
        // listeners or adapters.
        if (isInEditMode()) {
            return;
        }

        subjectSpinner = (Spinner) findViewById(R.id.subjectSpinner);
        batchSpinner = (Spinner) findViewById(R.id.batchSpinner);
        batchFees = (TextView) findViewById(R.id.batchFee);
        fees = (EditText) findViewById(R.id.fees);
        discount = (TextView) findViewById(R.id.discountAmount);
        close = (ImageView) findViewById(R.id.close);
        mFeeType = (TextView) findViewById(R.id.feeType);
        discountReason = (EditText) findViewById(R.id.discountReason);
        mJoiningDate = (TextView) findViewById(R.id.joiningDate);
        // The picker and its dialog are built once and reused, so reopening the dialog shows the
        // last picked date.
        picker = new DatePicker(mContext);
        dialog = new AlertDialog.Builder(mContext)
                .setView(picker)
                .setPositiveButton("Pick", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // getMonth is zero-based, hence the +1; month and day are not zero-padded,
                        // so a single-digit month or day gives a single digit.
                        String date = picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth();
                        mJoiningDate.setText(date);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                })
                .create();


        setUpCloseButtonListener();
        // The listeners are attached before the adapters are set, so the spinner's initial
        // selection already runs the subject handler and fills the fee and the batches.
        setUpSubjectSpinner();
        setUpBatchSpinner();
        setUpBatchFeeTextListner();
        setUpJoiningDateListener();

        SubjectAdapter adapter = new SubjectAdapter(mContext, selectedSubject);
        subjectSpinner.setAdapter(adapter);

        // The unfiltered batch list is shown only until the first subject selection replaces this
        // adapter with one built on batches.
        batchAdapter = new BatchAdapter(mContext, selectedBatch);
        batchSpinner.setAdapter(batchAdapter);

        mJoiningDate.setText(HelperFunction.getCurrentDate());
    }

    private void setUpJoiningDateListener() {
        mJoiningDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        // The dialog opens on focus as well as on click, so reaching the field without a tap also
        // brings up the picker.
        mJoiningDate.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    dialog.show();
                }
            }
        });
    }

    private void setUpBatchSpinner() {

    }

    private void setUpSubjectSpinner() {
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes selectedSubject because the subject adapter is built on that same
                // list.
                SubjectModel model = selectedSubject.get(i);
                batchFee = model.getBatchFee();
                feeType = model.getFeeType();
                if(feeType == 0) {
                    batchFees.setText(batchFee + "/ Per Month");
                    mFeeType.setText("/ Per Month");
                } else {
                    batchFees.setText(batchFee + "/ Package");
                    mFeeType.setText("/ Package");
                }
                // Setting this text fires the fee watcher, which compares it with the new
                // batchFee, finds a discount of 0 and clears the reason field.
                fees.setText(batchFee + "");
                String code = model.getSubjectCode();
                int size = selectedBatch.size();
                // The list is cleared and refilled in place, and a fresh adapter is then set; the
                // batchAdapter field keeps the original adapter.
                batches.clear();
                for(int idx = 0; idx < size; idx++) {
                    BatchModel mModel = selectedBatch.get(idx);
                    if(mModel.getSubjectCode().equals(code)) {
                        batches.add(mModel);
                    }
                }
                BatchAdapter adapter = new BatchAdapter(mContext, batches);
                batchSpinner.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public int getFeeType() {
        return feeType;
    }

    private void setUpBatchFeeTextListner() {
        fees.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String fee = charSequence.toString();
                // With an empty field the whole batch fee is shown as the discount, e.g. batchFee
                // 500 shows 500, while hasDiscount stays false.
                if (fee.equals("")) {
                    discount.setText(batchFee + "");
                    discountReason.setVisibility(GONE);
                    hasDiscount = false;
                } else {
                    // Text that is not a plain integer makes parseInt throw here.
                    int userFee = Integer.parseInt(fee);
                    int mDiscount = batchFee - userFee;
                    // A fee above the batch fee is reset to the batch fee; that setText calls this
                    // watcher again, and the equal case then sets the discount to 0. E.g. batchFee
                    // 500 and typed 600 gives -100, the text is reset to 500, and the discount
                    // shows 0.
                    if (mDiscount < 0) {
                        fees.setText(batchFee + "");
                        discountReason.setVisibility(GONE);
                        hasDiscount = false;
                    } else if (mDiscount > 0) {
                        discount.setText(mDiscount + "");
                        discountReason.setVisibility(VISIBLE);
                        hasDiscount = true;
                    } else if (mDiscount == 0) {
                        discount.setText("0");
                        discountReason.setText("");
                        discountReason.setVisibility(GONE);
                        hasDiscount = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setUpCloseButtonListener() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeClick != null) {
                    closeClick.onCloseClick();
                }
            }
        });
    }

    /**
     * Takes the close callback type declared in CustomBatchDayView; the close click calls it only
     * when it is non-null.
     */
    public void bindCloseListener(CustomBatchDayView.CloseClick closeClick) {
        this.closeClick = closeClick;
    }

    public boolean hadDiscount() {
        return hasDiscount;
    }

    public String getDiscountReason() {
        return discountReason.getText().toString();
    }

    public void setDiscountError(String error) {
    }

    public void setDiscountErrorEnabled(boolean enabled) {
    }

    public String getBatchCode() {
        // -1 means the spinner has no selection, for example when the current subject has no
        // batches.
        if(batchSpinner.getSelectedItemPosition() == -1) {
            return null;
        }
        // Indexes batches, so the position must come from the adapter that the subject handler
        // built on that list.
        BatchModel model = batches.get(batchSpinner.getSelectedItemPosition());
        return model.getBatchCode();
    }

    public int getBatchFee() {
        return batchFee;
    }

    /**
     * An empty field gives 0, as the text watcher shows it (the whole batch fee as discount).
     */
    public int getFee() {
        String fee = fees.getText().toString();
        return fee.equals("") ? 0 : Integer.parseInt(fee);
    }

    public int getDiscount() {
        // E.g. batchFee 500 with fee 350 gives 150; an empty fee field gives the whole batch fee.
        return batchFee - getFee();
    }

    public String getJoiningDate() {
        // Returns the text as displayed, either the initial current date or the picker's unpadded
        // year-month-day form.
        return mJoiningDate.getText().toString();
    }

    public interface CloseClick {
        void onCloseClick();
    }
}
