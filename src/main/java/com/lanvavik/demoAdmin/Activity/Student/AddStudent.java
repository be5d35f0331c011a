/*
 * Screen for enrolling a new student: it collects personal details, an optional photo and one or
 * more subject/batch rows, then saves them across two databases. On start, LoadDetails fetches the
 * center's classes, subjects and batches in the background, prunes the ones that cannot be
 * enrolled in, and fills the class spinner. Picking a class narrows the subjects and batches and
 * seeds one enrolment row. Submitting runs validate(), then UploadImage() uploads any chosen photo
 * and hands off to UploadData, which writes the student, its batch rows and a login account, then
 * texts the credentials. A RegisterStudentModel passed in the intent prefills the form and has its
 * registration row marked once saving succeeds.
 */
package com.lanvavik.demoAdmin.Activity.Student;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.ClassAdapter;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.CustomView.CustomBatchDayView;
import com.lanvavik.demoAdmin.CustomView.CustomInfromationDialog;
import com.lanvavik.demoAdmin.CustomView.CustomStudentSubjectView;
import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.RegisterStudentModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
import com.lanvavik.demoAdmin.ServerConnection.RegistrationDatabase;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

public class AddStudent extends AppCompatActivity {

    EditText mStudentName;
    EditText mStudentPhoneNo;
    EditText mFatherName;
    EditText mFatherPhonNo;
    ImageView mAddBtn;
    LinearLayout mBatchHolder;
    Button mSubmit;
    EditText mCardNo;
    Spinner mClassSpinner;
    ImageView mStudentImage;
    Button dialogCancle;
    Button dialogOk;
    Button dialogGallery;
    Button dialogCamera;
    ImageView dialogClose;
    ImageView dialogTeacherImage;
    Dialog imageDialog;
    /**
     * Uri of the photo picked from the gallery or captured by the camera; null means no photo is
     * chosen, which makes UploadImage skip the upload.
     */
    Uri localImagePath;
    ProgressDialog dialog;
    /**
     * Remote URL set by a successful image upload; UploadData stores it in the STUDENT row.
     */
    String imagePath;
    /**
     * Snapshot of the form taken by validate(); UploadData reads these fields rather than the
     * EditTexts, so validate() must run before every upload.
     */
    String studentName,studentPhoneNo,fatherName,fatherPhoneNo,cardNo,className;
    ArrayList<ClassModel> allClasses;
    ArrayList<SubjectModel>allSubjects;
    ArrayList<BatchModel>allBatches;
    CustomInfromationDialog informationDialog;
    /**
     * Code of the class currently selected in the spinner, written into the STUDENT row.
     */
    String classCode;
    /**
     * Enrolment rows gathered by the latest validate() call, in on-screen order; UploadData
     * inserts one STUDENTBATCH row for each entry.
     */
    ArrayList<CustomStudentSubjectView> allStudnetBatch = new ArrayList<>();
    /**
     * Registration record passed in as the "student" extra; when present it prefills the form,
     * gives the student code an "SR" prefix, and is marked in the registration database after
     * saving.
     */
    RegisterStudentModel model;
    /**
     * Connection settings for the registration database, read from the intent and used only when
     * model is non-null.
     */
    String host,db,user,pass;
    InputMethodManager inputManager;




    /**
     * Wires up views, the photo dialog and the listeners before LoadDetails starts, so the spinner
     * listener is in place when the adapter is later set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
            getSupportActionBar().setTitle("Add Student");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
        initDialog();
        setUpStudentImageClickListener();
        setUpClassSpinner();
        setUpSubmitButton();
        setUpAddButton();
        // Runs in the background; the intent extras below are read right after it starts, and
        // UploadData, which needs them, can only run once the user submits.
        new LoadDetails().execute();

        Intent i = getIntent();
        // Cast from the serializable extra; null when the screen is opened without a registration
        // record.
        model = (RegisterStudentModel) i.getSerializableExtra("student");
        host = i.getStringExtra("host");
        db = i.getStringExtra("db");
        user = i.getStringExtra("user");
        pass = i.getStringExtra("pass");

        if(model != null){
            mStudentName.setText(model.getStudentName());
            mStudentPhoneNo.setText(model.getStudentPhone());
            mFatherName.setText(model.getFatherName());
            mFatherPhonNo.setText(model.getFatherPhone());
        }

    }

    private void init(){
        this.mStudentName = (EditText)findViewById(R.id.studentName);
        this.mStudentPhoneNo = (EditText)findViewById(R.id.studentPhoneNo);
        this.mFatherName = (EditText)findViewById(R.id.fatherName);
        this.mFatherPhonNo = (EditText)findViewById(R.id.fatherPhoneNo);
        this.mAddBtn = (ImageView)findViewById(R.id.addBtn);
        this.mBatchHolder = (LinearLayout) findViewById(R.id.batchHolder);
        this.mSubmit = (Button)findViewById(R.id.submit);
        this.mCardNo = (EditText)findViewById(R.id.cardNo);
        this.inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mClassSpinner = (Spinner)findViewById(R.id.classSpinner);
        this.mStudentImage = (ImageView) findViewById(R.id.studentImage);
        dialog = new ProgressDialog(this);
        this.allClasses = new ArrayList<>();
        this.allSubjects = new ArrayList<>();
        this.allBatches = new ArrayList<>();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action-bar Up arrow, which only closes this screen. R.id.home
        // is the app's own menu item, which returns to HomeScreen.
        switch (item.getItemId()){
            case android.R.id.home :
                finish();
                break;
            // The NEW_TASK and CLEAR_TASK flags drop every activity in the back stack, so Back
            // from HomeScreen cannot return here.
            case R.id.home :
                Intent i = new Intent(AddStudent.this,HomeScreen.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                return true;
            case R.id.info :
                HelperFunction.showErrorDialog(AddStudent.this,"Information",
                        this.getResources().getString(R.string.add_student_screen));
                break;
        }
        return true;
    }

    private void setUpAddButton(){
        this.mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBatch();
            }
        });
    }

    private void setUpClassSpinner(){
        this.mClassSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the class removes all existing enrolment rows, because their subject
                // and batch lists belonged to the previous class.
                mBatchHolder.removeAllViews();
                ClassModel c = allClasses.get(position);
                classCode = c.getClassCode();
                filterData(c.getClassCode());
                // Adds one fresh row built from the lists filterData(String) has just produced, so
                // a selected class always starts with one row.
                addBatch();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setUpStudentImageClickListener(){
        this.mStudentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can only be left through its own buttons. The cancel button is
                // relabelled to show whether pressing it will clear an existing photo.
                imageDialog.setCancelable(false);
                imageDialog.show();

                if(localImagePath == null){
                    dialogCancle.setText("Cancle");
                }else{
                    dialogCancle.setText("Remove Image");
                }
            }
        });
    }

    private void addBatch(){
        // Uses selectedSubject and selectedBatch from the most recent filterData(String) call, so
        // the row only offers the currently selected class's subjects and batches.
        final CustomStudentSubjectView c = new CustomStudentSubjectView(this,selectedSubject,selectedBatch);
        c.bindCloseListener(new CustomBatchDayView.CloseClick() {
            @Override
            public void onCloseClick() {
                mBatchHolder.removeView(c);
            }
        });
        // Index 0 puts each new row at the top of the holder. Each row's close listener removes
        // exactly that row.
        mBatchHolder.addView(c,0);

    }

    /**
     * Subset of allSubjects and allBatches for the selected class, rebuilt each time a class is
     * picked.
     */
    ArrayList<SubjectModel> selectedSubject;
    ArrayList<BatchModel> selectedBatch;

    private void filterData(String selectedClassCode){
        // First collects the class's subjects and their codes, then keeps batches whose subject
        // code is among those codes. For example, class K with subjects S1 and S2 keeps batches of
        // S1 and S2 and drops a batch of S3.
        selectedSubject = new ArrayList<>();
        selectedBatch = new ArrayList<>();
        int size = allSubjects.size();
        ArrayList<String> al = new ArrayList<>();
        for(int i = 0; i < size; i++){
            if(allSubjects.get(i).getClassCode().equals(selectedClassCode)){
                selectedSubject.add(allSubjects.get(i));
                al.add(allSubjects.get(i).getSubjectCode());
            }
        }
        for(int i = 0; i < allBatches.size(); i++){
            BatchModel m = allBatches.get(i);
            if(al.contains(m.getSubjectCode())){
                selectedBatch.add(m);
            }
        }

    }

    private void setUpSubmitButton(){
        this.mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image upload, and through it the data upload, starts only when validate()
                // passes.
                if(validate()){
                    UploadImage();
                }else{
                    return;
                }
            }
        });
    }

    private boolean validate(){
        // Reads every field into the activity's fields, even when validation fails, so later code
        // always sees the latest input.
        studentName = this.mStudentName.getText().toString();
        studentPhoneNo = this.mStudentPhoneNo.getText().toString();
        fatherName = this.mFatherName.getText().toString();
        fatherPhoneNo = this.mFatherPhonNo.getText().toString();
        cardNo = mCardNo.getText().toString();
        // Takes the class name from the spinner position; this relies on the spinner adapter being
        // built from allClasses.
        className = allClasses.get(mClassSpinner.getSelectedItemPosition()).getClassName();
        boolean valid = true;
        if (!HelperFunction.isValidString(studentName)){
            valid = false;
        }
        if (!HelperFunction.isValidString(studentPhoneNo)){
            valid = false;
        }
        if (!HelperFunction.isValidString(fatherName)){
            valid = false;
        }
        if (!HelperFunction.isValidString(fatherPhoneNo)){
            valid = false;
        }
        // Both phone numbers must be exactly 10 characters long, on top of passing isValidString.
        if(studentPhoneNo.length() != 10){
            valid = false;
        }
        if(fatherPhoneNo.length() != 10){
            valid = false;
        }

        int size = mBatchHolder.getChildCount();
        // Rebuilt on each call, so rows removed since the last submit are not uploaded.
        allStudnetBatch.clear();
        for(int i = 0; i < size; i++){
            CustomStudentSubjectView c = (CustomStudentSubjectView)mBatchHolder.getChildAt(i);
            // A row with a discount must have a non-empty reason. A row without a discount must
            // have a batch selected. As written, the batch check runs only in the else branch.
            if(c.hadDiscount()){
                String discountReason = c.getDiscountReason();
                if(discountReason == null || discountReason.equals("")){
                    valid = false;
                    HelperFunction.showToast(this,"Please specify discount reason");
                    c.setDiscountError(this.toString());
                    c.setDiscountError("Please specify discout reason");
                }
            }else{
                if(c.getBatchCode() == null){
                    HelperFunction.showToast(this,"Please select batch");
                    valid = false;
                }
            }
            // Every row is collected, valid or not; the list is only used when the whole form is
            // valid.
            this.allStudnetBatch.add(c);
        }

        return valid;

    }

    private void UploadImage(){
        // With a photo, the upload is dispatched as an unsigned upload using Session.IMAGEFOLDER
        // as the preset. Only its success callback starts UploadData, so a failed upload saves
        // nothing.
        if(localImagePath != null) {
            dialog.setMessage("Uploading Image");
            dialog.setTitle("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
            MediaManager.get().upload(localImagePath).unsigned(Session.IMAGEFOLDER).callback(new UploadCallback() {
                @Override
                public void onStart(String requestId) {

                }

                @Override
                public void onProgress(String requestId, long bytes, long totalBytes) {

                }

                @Override
                public void onSuccess(String requestId, Map resultData) {
                    // The result map's "url" entry becomes imagePath before UploadData reads it.
                    imagePath = (String) resultData.get("url");
                    dialog.dismiss();
                    new UploadData().execute();
                }

                @Override
                public void onError(String requestId, ErrorInfo error) {
                    dialog.dismiss();
                    // On error the progress dialog is closed and the upload's description is
                    // shown. The form stays filled so the user can retry.
                    HelperFunction.showErrorDialog(AddStudent.this,"Error",error.getDescription());
                }

                @Override
                public void onReschedule(String requestId, ErrorInfo error) {

                }
            }).dispatch();
        }else{
            // Without a photo, imagePath keeps its current value, which is null unless an earlier
            // upload in this activity set it.
            dialog.dismiss();
            new UploadData().execute();
        }
    }

    private void initDialog() {
        // Full-screen photo chooser built once and reused for every tap on the student image.
        imageDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        // inflate the desired layout
        imageDialog.setContentView(R.layout.dialog_teacher_image_select);
        dialogTeacherImage = (ImageView) imageDialog.findViewById(R.id.dialogTeacherImage);
        dialogGallery = (Button) imageDialog.findViewById(R.id.dialogGallery);
        dialogCamera = (Button) imageDialog.findViewById(R.id.dialogCamera);
        dialogCancle = (Button) imageDialog.findViewById(R.id.dialogCancle);
        dialogOk = (Button) imageDialog.findViewById(R.id.dialogSubmit);
        dialogClose = (ImageView)imageDialog.findViewById(R.id.close);

        setUpDialogGallery();
        setUpCloseButton();
        setUpCamera();
        setUpCancle();
        setUpOk();
    }

    private void setUpCloseButton(){
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });
    }

    private void setUpDialogGallery() {
        dialogGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 ties the permission answer back to the gallery in
                // onRequestPermissionsResult.
                if (!HelperFunction.checkStorageReadPermission(AddStudent.this)) {
                    requestPermission();
                } else {
                    openGallery();
                }
            }
        });
    }

    // Keeps only subjects that have a batch and classes that have such a subject
    private void filterData(){
        // Collects the subject code of every batch, so subjects without any batch can be found.
        int size = allBatches.size();
        ArrayList<String> subjectCodes = new ArrayList<>();
        for(int i = 0; i < size; i++){
            subjectCodes.add(allBatches.get(i).getSubjectCode());
        }
        size = allSubjects.size();
        ArrayList<String>classCode = new ArrayList<>();
        // After remove(i), both size and i step back so the element that shifted into slot i is
        // checked next. For example, with [A,B,C] and B lacking a batch, B is removed at i=1, i
        // becomes 0, then the loop advances to check C at index 1.
        for(int i = 0; i< size; i++){
            if(!subjectCodes.contains(allSubjects.get(i).getSubjectCode())){
                allSubjects.remove(i);
                size--;
                i--;
            }else{
                classCode.add(allSubjects.get(i).getClassCode());
            }
        }

        // Second pass: drops classes that have none of the remaining subjects, using the same
        // remove and step-back pattern.
        size = allClasses.size();
        for(int i = 0; i < size; i++){
            if(!classCode.contains(allClasses.get(i).getClassCode())){
                allClasses.remove(i);
                size--;
                i--;
            }
        }

    }

    private void setUpCamera() {
        dialogCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 routes the permission answer to openCamera. Storage permissions
                // are requested together with the camera permission.
                if (!HelperFunction.checkCameraPermission(AddStudent.this)) {
                    ActivityCompat.requestPermissions(AddStudent.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 3);
                } else {
                    openCamera();
                }
            }
        });
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 4 marks a camera result in onActivityResult.
        startActivityForResult(intent, 4);
    }

    private void setUpCancle() {
        dialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the chosen photo and resets both image views to the default person
                // drawable, so the next submit skips the upload.
                localImagePath = null;
                imageDialog.dismiss();
                dialogTeacherImage.setImageResource(R.drawable.person);
                mStudentImage.setImageResource(R.drawable.person);
            }
        });
    }

    private void setUpOk() {
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });
    }


    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked: for code 1 that is read storage, and for code 3
        // it is the camera.
        if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else if (requestCode == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * Saves the bitmap into the MediaStore and returns the content Uri of the saved image, so a
     * camera capture can be uploaded like a gallery pick.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        // insertImage returns the new item's Uri as a string, which Uri.parse turns back into a
        // Uri.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is a gallery pick and code 4 is a camera capture. Any other code, or a cancelled
        // result, leaves localImagePath unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            localImagePath = data.getData();
        }

        if (requestCode == 4 && resultCode == RESULT_OK) {
            // The capture intent's "data" extra holds only the returned bitmap, which is saved
            // through getImageUri to get an uploadable Uri.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            localImagePath = getImageUri(getApplicationContext(), photo);
        }

        // Runs after every result, reloading both the dialog preview and the form image from
        // whatever localImagePath now holds.
        Picasso.get().load(localImagePath).placeholder(R.drawable.person).into(dialogTeacherImage);
        Picasso.get().load(localImagePath).placeholder(R.drawable.person).into(mStudentImage);

    }

    /**
     * Writes the validated student in the background and reports success or the SQL error back on
     * the UI thread.
     */
    private class UploadData extends AsyncTask<Void,Integer,Boolean>{

        String error;int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Please Wait");
            dialog.setMessage("Uploading Student Data");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // A failure shows the SQL error code and message. A success reopens this screen with a
            // fresh intent that has no extras, giving an empty form without a registration record.
            if(!aBoolean){
                HelperFunction.showErrorDialog(AddStudent.this,"Error : "+errorCode,error);
            }else{
                Intent i = new Intent(AddStudent.this,AddStudent.class);
                AddStudent.this.startActivity(i);
                AddStudent.this.finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Two connections, each with auto-commit off: the main database gets the student rows
            // and the login database gets the counter and the account. Both are committed only
            // after every statement has run.
            Connection connection = null;
            Connection mCon = null;
            try {
                connection = Database.getConnection();
                connection.setAutoCommit(false);
                mCon = LoginDatabase.getConnection();
                mCon.setAutoCommit(false);

                // The next number is the center's highest count plus one. The aggregate always
                // returns one row; when there is no count yet, getInt reads SQL NULL as 0, so
                // count becomes 1.
                PreparedStatement st = mCon.prepareStatement("select max(count) from allstudent where centerCode = ?");
                st.setString(1, Session.getSession().getCenterCode());
                ResultSet rs = st.executeQuery();
                int count = 1;
                if (rs.next()) {
                    count  = rs.getInt(1) + 1 ;
                }

                // The code is a two-letter prefix, then the center code, then the count padded to
                // three digits. For example, center "C1" with count 7 gives "SSC1007", or
                // "SRC1007" when a registration record is present.
                String studentCode = "";
                if(model != null){
                    studentCode = "SR"+ Session.getSession().getCenterCode() + String.format("%03d", count);
                }else{
                    studentCode = "SS"+ Session.getSession().getCenterCode() + String.format("%03d", count);
                }


                String query = "insert into STUDENT (no,studentCode,studentName,fatherName,sphoneNo,fphoneNo,imagePath,className,centercode,classCode,studentCard) values(?,?,?,?,?,?,?,?,?,?,?)";
                st = connection.prepareStatement(query);
                st.setInt(1, count);
                st.setString(2, studentCode);
                st.setString(3, studentName);
                st.setString(4, fatherName);
                st.setString(5, studentPhoneNo);
                st.setString(6, fatherPhoneNo);
                st.setString(7, imagePath);
                st.setString(8, className);
                st.setString(9, Session.getSession().getCenterCode());
                st.setString(10, classCode);
                st.setString(11, cardNo);
                st.execute();

                // One statement is prepared and reused for every enrolment row. The next payment
                // date is 15 days after joiningDate, paidTill also starts at joiningDate, and
                // advance is always 'N'.
                query = "insert into STUDENTBATCH (studentcode,batchCode,fee,batchFee,discount,discountreason,balance,FEETYPE,NEXTPAYMENTDATE,centercode,joiningDate,paidTill,advance) " +
                        "values(?,?,?,?,?,?,?,?,date_add(?,interval 15 DAY),?,?,?,'N')";
                st = connection.prepareStatement(query);

                for(int i = 0; i < allStudnetBatch.size(); i++){
                    CustomStudentSubjectView v = allStudnetBatch.get(i);
                    String batchCode = v.getBatchCode();
                    int fee = v.getFee();
                    int batchFee = v.getBatchFee();
                    int discount = v.getDiscount();
                    String discountReason = v.getDiscountReason();
                    int feeType = v.getFeeType();
                    String joiningDate = v.getJoiningDate();
                    st.clearParameters();
                    st.setString(1,studentCode);
                    st.setString(2,batchCode);
                    st.setInt(3,fee);
                    st.setInt(4,batchFee);
                    st.setInt(5,discount);
                    st.setString(6,discountReason);
                    // The balance starts at 0 when feeType is 0, and at the row's fee otherwise.
                    if(feeType == 0){
                        st.setInt(7,0);
                    }else{
                        st.setInt(7, fee);
                    }
                    st.setInt(8,feeType);
                    // joiningDate fills three parameters: the base for the next payment date,
                    // joiningDate itself and paidTill.
                    st.setString(9,joiningDate);
                    st.setString(10, Session.getSession().getCenterCode());
                    st.setString(11,joiningDate);
                    st.setString(12,joiningDate);
                    st.execute();
                    // A local log entry is written for each enrolled batch. It is separate from
                    // the two transactions, so a later rollback does not remove it.
                    LocalDatabaseConnection.InsertLog(AddStudent.this," "+studentName
                            +" joined  subject "+ v.getBatchCode());
                }

                // nextInt(8999) yields 0 to 8998, so the login password is a number from 1000 to
                // 9998.
                String password = (new SecureRandom().nextInt(8999) + 1000) + "";

                LocalDatabaseConnection.InsertLog(AddStudent.this," New student "+studentName
                        +"is added in "+className);

                // The count is incremented in the same login-database transaction that inserts the
                // account, so a rollback leaves both unchanged.
                st = mCon.prepareStatement("update allstudent set count = count+1 where centerCode = ?");
                st.setString(1, Session.getSession().getCenterCode());
                st.execute();
                // The student code is the user name. Usertype 3 and the current database name are
                // stored so the account maps to this center's data.
                st = mCon.prepareStatement("insert into " + LoginDatabase.loginTable + " (userName,password,db,usertype,centercode) values(?,?,?,3,?)");
                st.setString(1, studentCode);
                st.setString(2, password);
                st.setString(3, DatabaseCredentials.getDatabase());
                st.setString(4, Session.getSession().getCenterCode());
                st.execute();

                // Marks the source registration row with deleted = 2. This uses a separate
                // connection, not one of the two transactions committed below.
                if(model != null) {
                    Connection con = RegistrationDatabase.getConnection(host, db, user, pass);
                    PreparedStatement st1 = con.prepareStatement("update register set deleted = 2 where no = ?");
                    st1.setInt(1, model.getNo());
                    st1.execute();
                }

                // The main database commits before the login database. The text messages are sent
                // only after both commits have succeeded.
                connection.commit();
                mCon.commit();

                String msg = "Welcome "+ studentName +", To Maple Grove Learning Academy.\nYour Credentials Are : \n" +
                        "User id "+studentCode+" \nPassword : "+password+".\n" +
                        "Download Student App from Google Play.";

                // The same credentials message is sent to the student's number and to the father's
                // number.
                HelperFunction.SendSms(AddStudent.this,connection,studentPhoneNo,msg);
                HelperFunction.SendSms(AddStudent.this,connection,fatherPhoneNo,msg);

            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();

                // Undoes any uncommitted work on whichever connections were opened. A failure
                // during the rollback still reports false, and error keeps the original SQL
                // message.
                try {
                    if (connection != null) {
                        connection.rollback();
                    }
                    if (mCon != null) {
                        mCon.rollback();
                    }
                } catch (SQLException e1) {
                    return false;
                }

                return false;
            }

            return true;
        }
    }
    /**
     * Loads the center's classes, subjects and batches. If any of them is empty, it shows an
     * information dialog whose confirmation closes the activity.
     */
    private class LoadDetails extends AsyncTask<Void,Void,Boolean> implements CustomInfromationDialog.OnDialogConfirmationListener{

        Context mContext;
        String error;int errorId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Please Wait");
            dialog.setMessage("Loading Batch");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // Emptiness is checked in the order classes, batches, subjects, and only the first
            // empty list is reported.
            if(!aBoolean){
                HelperFunction.showErrorDialog(AddStudent.this,"Error : "+errorId,error);
            }else{
                // The size checks run before pruning, so the counts here are of everything loaded
                // for the center.
                if(allClasses.size() < 1){
                    informationDialog = new CustomInfromationDialog(AddStudent.this,"No Class Found",
                            "Please Add Class Before Add Student",this);
                    informationDialog.show();
                }else if(allBatches.size() < 1){
                    informationDialog = new CustomInfromationDialog(AddStudent.this,"No Batch Found",
                            "Please Add Batch Before Add Student",this);
                    informationDialog.show();
                }else if(allSubjects.size() < 1){
                    informationDialog = new CustomInfromationDialog(AddStudent.this,"No Subject Found",
                            "Please Add Subject Before Add Student",this);
                    informationDialog.show();
                }else{
                    // Pruning happens before the adapter is built, so the spinner lists only
                    // classes that have a subject with a batch. Setting the adapter triggers the
                    // spinner's first selection, which seeds an enrolment row.
                    filterData();
                    ClassAdapter adapter = new ClassAdapter(AddStudent.this, allClasses);
                    mClassSpinner.setAdapter(adapter);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // New lists replace the ones created in init(). onPostExecute and the spinner code
            // then read these.
            allClasses = new ArrayList<>();
            allSubjects = new ArrayList<>();
            allBatches = new ArrayList<>();

            try{
                Connection conn = Database.getConnection();
                // Each of the three queries is limited to the session's center and to rows with
                // deleted = 0.
                String query = "select c.classCode,c.className from CLASS c where c.centerCode = ? and deleted = 0";
                PreparedStatement st = conn.prepareStatement(query);
                st.setString(1, Session.getSession().getCenterCode());
                ResultSet rs = st.executeQuery();

                while(rs.next()){
                    String classCode = rs.getString(1);
                    String className = rs.getString(2);
                    ClassModel model = new ClassModel();
                    model.setClassCode(classCode);
                    model.setClassName(className);
                    allClasses.add(model);
                }

                query = "select subjectName,subjectCode,classCode,batchFee,feeType from SUBJECT where centerCode = ? and deleted = 0";
                st = conn.prepareStatement(query);
                st.setString(1, Session.getSession().getCenterCode());
                rs = st.executeQuery();

                while(rs.next()){
                    String subName = rs.getString(1);
                    String subCode = rs.getString(2);
                    String classCode = rs.getString(3);
                    int batchFee = rs.getInt(4);
                    int feeType = rs.getInt(5);
                    SubjectModel model = new SubjectModel();
                    model.setSubjectName(subName);
                    model.setSubjectCode(subCode);
                    model.setClassCode(classCode);
                    model.setBatchFee(batchFee);
                    model.setFeeType(feeType);
                    allSubjects.add(model);
                }
                // The right outer join keeps batches that have no matching teacher; their teacher
                // name comes back null.
                query = "select b.batchCode,b.batchDescription,b.subjectCode,t.teacherName from TEACHER t right OUTER JOIN BATCH b  ON t.teachercode = b.teacherCode where b.centerCode = ? and b.deleted = 0";
                st = conn.prepareStatement(query);
                st.setString(1, Session.getSession().getCenterCode());
                rs = st.executeQuery();

                while(rs.next()){
                    String batchCode = rs.getString(1);
                    String batchDiscription = rs.getString(2);
                    String subjectCode = rs.getString(3);
                    String teacherName = rs.getString(4);
                    // A missing teacher is shown as "NA".
                    if(teacherName == null){
                        teacherName = "NA";
                    }
                    BatchModel model = new BatchModel();
                    model.setBatchCode(batchCode);
                    // The description shown for a batch starts with the teacher name in
                    // parentheses. For example, "(NA)   Morning" for a batch with no teacher.
                    model.setBatchDescription("("+teacherName+")   "+batchDiscription);
                    model.setSubjectCode(subjectCode);
                    // The teacher name, not the code, is stored here as the code stands.
                    model.setTeacherCode(teacherName);

                    allBatches.add(model);
                }

            }catch (SQLException ex){
                error = ex.getMessage();
                errorId = ex.getErrorCode();
                return false;
            }

            return true;
        }

        /**
         * Called when an information dialog about missing classes, batches or subjects is
         * confirmed; the screen closes because there is nothing to enrol in.
         */
        @Override
        public void onDialogConfirm() {
            AddStudent.this.finish();
        }
    }

}
