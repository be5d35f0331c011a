/*
 * Builds a form row that assigns a teacher to a batch through three cascading spinners. Picking a
 * class filters allSubject by class code into selectedSubject; picking a subject filters allBatch
 * by subject code into selectedBatch; picking a batch stores its code in batchCode. Each filter
 * refills its list in place and sets a new adapter on the next spinner, whose selection then
 * starts the next step. A percentage field is shown only when isPercentage is set, and the joining
 * date starts as the current date and can be changed with a DatePicker dialog. Only the
 * five-argument constructor supplies the lists that the handlers read.
 */
package com.lanvavik.demoAdmin.CustomView;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.lanvavik.demoAdmin.Adapter.ClassAdapter;
import com.lanvavik.demoAdmin.Adapter.SubjectAdapter;
import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.util.ArrayList;

public class CustomTeacherBatchView extends LinearLayout {

    LinearLayout amountHolder;
    Context mContext;
    ArrayList<ClassModel> allClasses;
    ArrayList<SubjectModel> allSubject;
    ArrayList<SubjectModel> selectedSubject;
    ArrayList<BatchModel> allBatch;
    ArrayList<BatchModel> selectedBatch;
    /**
     * Read once in init to show or hide the amount row, so it has to be assigned before init runs.
     */
    boolean isPercentage;

    /**
     * Public, so callers can reach the field directly as well as through getPercentage.
     */
    public EditText feePercentage;
    AlertDialog dialog;

    ImageView close;
    CustomSubjectView.CloseClick closeClick;
    Spinner classSpinner;
    Spinner subjectSpinner;
    Spinner batchSpinner;
    TextView mJoiningDate;

    /**
     * The code of the last batch picked; the filters reset it to null when the chosen class or
     * subject yields no batch.
     */
    String batchCode;
    String classCode;
    String subjectCode;
    String joiningDate;
    DatePicker picker;
    String batchDescription;

    public CustomTeacherBatchView(Context context, ArrayList<ClassModel> allClasses, ArrayList<SubjectModel> allSubject, ArrayList<BatchModel> allBatch, boolean isPercentage) {
        super(context);

        // The fields are assigned before init because init reads allClasses and isPercentage right
        // away.
        this.allClasses = allClasses;
        this.allSubject = allSubject;
        this.allBatch = allBatch;
        this.isPercentage = isPercentage;
        mContext = context;
        init();
    }

    public CustomTeacherBatchView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CustomTeacherBatchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CustomTeacherBatchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.custom_teacher_batch_view, this);

        // The layout editor preview stops after inflation, so no lists, adapters or listeners are
        // needed there.
        if (isInEditMode()) {
            return;
        }

        classSpinner = (Spinner) findViewById(R.id.classSpinner);
        subjectSpinner = (Spinner) findViewById(R.id.subjectSpinner);
        batchSpinner = (Spinner) findViewById(R.id.batchSpinner);
        feePercentage = (EditText) findViewById(R.id.feePercentage);
        amountHolder = (LinearLayout) findViewById(R.id.amountHolder);
        mJoiningDate = (TextView) findViewById(R.id.joiningDate);
        mJoiningDate.setText(HelperFunction.getCurrentDate());
        if (!isPercentage) {
            amountHolder.setVisibility(GONE);
        } else {
            amountHolder.setVisibility(VISIBLE);
        }
        close = (ImageView) findViewById(R.id.close);

        // Both lists are created once and refilled in place by the filters; the adapters built on
        // them see each refill.
        selectedBatch = new ArrayList<>();
        selectedSubject = new ArrayList<>();
        // The class handler indexes allClasses by spinner position, which works because this
        // adapter is built on that list.
        ClassAdapter adapter = new ClassAdapter(mContext, allClasses);
        classSpinner.setAdapter(adapter);
        picker = new DatePicker(mContext);
        dialog = new AlertDialog.Builder(mContext)
                .setView(picker)
                .setPositiveButton("Pick", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // getMonth is zero-based, hence the +1; the parts are not zero-padded.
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

        // The listeners are in place before the spinners report their first selection, so the
        // first class already cascades into subjects and batches.
        setUpClassSpinner();
        setUpSubjectSpinner();
        setUpBatchSpinner();

        setUpCloseButtonListener();
        setUpJoiningDateListener();
    }

    private void setUpJoiningDateListener() {
        mJoiningDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        mJoiningDate.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    dialog.show();
                }
            }
        });
    }

    private void setUpClassSpinner() {
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the class code and immediately refilters the subjects, which replaces the
                // subject adapter and starts the next step of the cascade.
                ClassModel model = allClasses.get(i);
                classCode = model.getClassCode();
                filterSubject(classCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setUpSubjectSpinner() {
        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // With no subjects for the class, filterSubject has already cleared the batches.
                if (selectedSubject.size() == 0) {
                    return;
                }
                // i indexes selectedSubject because the subject adapter is built on that list.
                SubjectModel model = selectedSubject.get(i);
                subjectCode = model.getSubjectCode();
                filterBatch(subjectCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setUpBatchSpinner() {
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards against an empty batch list or no selection, so batchCode keeps the value
                // the filters left.
                if (selectedBatch.size() == 0 || i == -1) {
                    return;
                }
                // Each new batch selection overwrites batchCode.
                BatchModel model = selectedBatch.get(i);
                batchCode = model.getBatchCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * E.g. subjects with class codes A, B and A and a class code of A leave two subjects in
     * selectedSubject, in their original order.
     */
    private void filterSubject(String classCode) {
        int size = allSubject.size();
        selectedSubject.clear();
        for (int i = 0; i < size; i++) {
            SubjectModel model = allSubject.get(i);
            if (model.getClassCode().equals(classCode)) {
                selectedSubject.add(model);
            }
        }
        // With no subjects the subject spinner never reports a selection, so the batches have to
        // be cleared here rather than in filterBatch.
        if (selectedSubject.size() == 0) {
            HelperFunction.showToast(mContext, "No Subject For Selected Class");
            // No subject is left to pick a batch, so the previous class's batches are cleared.
            selectedBatch.clear();
            batchSpinner.setAdapter(new BatchAdapter(mContext, selectedBatch));
            batchCode = null;
        }
        // The adapter is set even when the list is empty, so the subject spinner then shows
        // nothing.
        SubjectAdapter adapter = new SubjectAdapter(mContext, selectedSubject);
        subjectSpinner.setAdapter(adapter);
    }

    /**
     * Same pattern as filterSubject, one level down: matching batches are kept in allBatch order.
     */
    private void filterBatch(String subjectCode) {
        int size = allBatch.size();
        selectedBatch.clear();
        for (int i = 0; i < size; i++) {
            BatchModel model = allBatch.get(i);
            if (model.getSubjectCode().equals(subjectCode)) {
                selectedBatch.add(model);
            }
        }
        // batchCode is reset only when no batch matches; otherwise it keeps its old value until
        // the batch handler stores the new first batch.
        if (selectedBatch.size() == 0) {
            HelperFunction.showToast(mContext, "No Batch For Selected Subject");
            batchCode = null;
        }
        BatchAdapter adapter = new BatchAdapter(mContext, selectedBatch);
        batchSpinner.setAdapter(adapter);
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
     * Takes the close callback type declared in CustomSubjectView; the close click calls it only
     * when it is non-null.
     */
    public void bindCloseListener(CustomSubjectView.CloseClick closeClick) {
        this.closeClick = closeClick;
    }

    /**
     * Null until a batch has been selected, and again when the chosen class or subject has no batch.
     */
    public String getBatchCode() {
        return batchCode;
    }

    public int getPercentage() {
        // Any parse failure, including an empty field, gives 0: "15" gives 15, while "" or "abc"
        // give 0.
        try {
            return Integer.parseInt(feePercentage.getText().toString());
        } catch (Exception e) {
            return 0;
        }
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
