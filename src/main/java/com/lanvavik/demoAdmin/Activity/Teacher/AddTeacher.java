/*
 * Collects a new teacher's details on one Android screen, loads the center's classes, subjects and
 * teacherless batches from a remote database, and saves the teacher together with the chosen
 * batches. On start, LoadDetails fills allClasses, allSubject and allBatch in the background. It
 * then hands off to dismissDialog, which prunes those lists with filterData and inserts the first
 * batch row into mBatchHolder through addBatch. Pressing submit runs validate, then UploadImage,
 * which first uploads the chosen photo to Cloudinary when localImagePath is set and only then
 * starts UploadTeacher. UploadTeacher writes the teacher, login and batch rows over two JDBC
 * connections, commits both, passes a welcome message with the generated password to
 * HelperFunction.SendSms, and reopens this screen. The form fields, the shared ProgressDialog
 * field and localImagePath carry state between these UI callbacks and background tasks.
 */
package com.lanvavik.demoAdmin.Activity.Teacher;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;
import com.lanvavik.demoAdmin.CustomView.CustomSubjectView;
import com.lanvavik.demoAdmin.CustomView.CustomTeacherBatchView;
import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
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

/**
 * Keeps all form and loading state in fields, because the AsyncTasks, the upload callbacks and the
 * dialog listeners read and write it across separate callbacks.
 */
public class AddTeacher extends AppCompatActivity {
    /**
     * The center's classes, subjects and unassigned batches. LoadDetails replaces these lists, and
     * filterData prunes them before they are handed to each CustomTeacherBatchView.
     */
    ArrayList<ClassModel> allClasses;
    ArrayList<SubjectModel> allSubject;
    ArrayList<BatchModel> allBatch;
    /**
     * LoadDetails sets isClassDetailLoaded to false while loading and to true once the task ends,
     * whether or not it succeeded.
     */
    boolean isClassDetailLoaded = false;
    boolean isSubjectLoaded = false;
    boolean isBatchDetailLoaded = false;
    /**
     * Progress dialog shared by LoadDetails, the submit path and UploadTeacher. The submit click
     * swaps in a new instance, and later steps reach it only through this field.
     */
    ProgressDialog dialog;
    Map<String, String> cloudinaryMap;
    //view
    LinearLayout mBatchHolder;
    ImageView addBtn;
    Button submitButton;
    EditText mTeacherName, mPhoneNo, mEmailId, mMonthlyPayment;
    Spinner mTeacherPaymentType;
    LinearLayout mMonthlyPaymentLayout;
    ImageView mTeacherImage;
    TextView mJoiningDate;
    //values
    String teacherName, phoneNo, mailId, joiningDate;
    /**
     * The batch rows collected from mBatchHolder by validate; UploadTeacher reads them on its
     * background thread.
     */
    ArrayList<CustomTeacherBatchView> batches;
    /**
     * payType is the spinner position: 0 means percentage pay, and any other position means a
     * fixed amount held in monthly.
     */
    int payType, monthly;
    /**
     * Passed to each new CustomTeacherBatchView. The spinner listener flips it and clears the
     * existing rows, so the rows on screen share one pay mode.
     */
    boolean isPercentage = true;
    /**
     * Remote URL from a successful Cloudinary upload, stored in the TEACHER row; it stays null
     * when no photo was chosen.
     */
    String imagePath = null;
    /**
     * Content URI of the picked or captured photo. Null means no photo, and both UploadImage and
     * the image dialog's third button branch on it.
     */
    Uri localImagePath = null;
    Dialog imageDialog;
    ImageView dialogTeacherImage, dialogClose;
    Button dialogGallery, dialogCamera, dialogCancle, dialogOk;
    //Joining Date
    AlertDialog jdialog;
    /**
     * Date picker shown inside jdialog. Its month is zero-based, hence the +1 when the date text
     * is built.
     */
    DatePicker picker;
    int percentage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teacher);
        // init must run first, because the listeners bound below and LoadDetails all use the
        // views, lists and dialogs it creates.
        init();
        // Loading starts before the listeners are bound. Its successful completion adds the first
        // batch row.
        new LoadDetails().execute();
        getSupportActionBar().setTitle("Add Teacher");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setUpAddButton();
        setUpTeacherPaymentSpinner();
        setUpSubmitButton();
        setUpTeacherImageClickListener();
        setUpJoiningDateListener();
    }


    private void init() {
        mTeacherName = findViewById(R.id.teacherName);
        mPhoneNo = findViewById(R.id.phoneNo);
        mEmailId = findViewById(R.id.teacherEmailId);
        mTeacherPaymentType = findViewById(R.id.payType);
        mMonthlyPayment = findViewById(R.id.monthlyPayment);
        mBatchHolder = findViewById(R.id.batchHolder);
        addBtn = findViewById(R.id.addBtn);
        submitButton = findViewById(R.id.submit);
        mTeacherImage = findViewById(R.id.teacherImage);
        mJoiningDate = findViewById(R.id.joiningDate);
        mMonthlyPaymentLayout = findViewById(R.id.monthlyPaymentHolder);
        dialog = new ProgressDialog(this);

        allClasses = new ArrayList<>();
        allSubject = new ArrayList<>();
        allBatch = new ArrayList<>();
        initDialog();
        // Defaults the joining date to today, so validate never reads an empty date field.
        mJoiningDate.setText(HelperFunction.getCurrentDate());

        picker = new DatePicker(getApplicationContext());
        jdialog = new AlertDialog.Builder(this).setView(picker).setPositiveButton("Pick", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Builds an unpadded year-month-day string; for example, picker month 2 and day 5
                // become "<year>-3-5".
                String date = picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth();
                mJoiningDate.setText(date);
                dialog.dismiss();
            }
        }).setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        }).create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up arrow and just closes this screen. R.id.home is
        // the menu's own item and restarts HomeScreen as the root of a fresh task.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.home:
                Intent intent = new Intent(this, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.info:
                HelperFunction.showErrorDialog(this, "Information", getResources().getString(R.string.add_teacher_screen));
                break;
        }
        return true;
    }

    private void setUpJoiningDateListener() {
        mJoiningDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jdialog.show();
            }
        });
    }

    private void setUpAddButton() {
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBatch();
            }
        });
    }

    private void setUpTeacherPaymentSpinner() {
        mTeacherPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is percentage pay: the monthly field is hidden. In both branches
                // existing batch rows are removed, so the user adds rows again in the new mode.
                payType = i;
                if (i == 0) {
                    mMonthlyPaymentLayout.setVisibility(View.GONE);
                    mBatchHolder.removeAllViews();
                    isPercentage = true;
                } else {
                    mMonthlyPaymentLayout.setVisibility(View.VISIBLE);
                    mBatchHolder.removeAllViews();
                    isPercentage = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void requestPermission() {
        // Request code 1 is answered in onRequestPermissionsResult by opening the gallery.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. For code 1 that is storage read; for code 3 it
        // is the camera, the first entry requested in setUpCamera.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        } else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The picked image comes back to onActivityResult under request code 2.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the gallery pick, whose result URI is used directly. Code 4 is the camera,
        // which returns a thumbnail Bitmap in the extras; getImageUri stores that Bitmap in
        // MediaStore to obtain a URI.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                localImagePath = data.getData();
            }
        }
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                localImagePath = getImageUri(getApplicationContext(),photo);
            }
        }
        // Refreshes both the dialog preview and the form image from localImagePath, using the
        // person drawable as the placeholder.
        Picasso.get().load(localImagePath).placeholder(R.drawable.person).into(dialogTeacherImage);
        Picasso.get().load(localImagePath).placeholder(R.drawable.person).into(mTeacherImage);
    }

    /**
     * Runs only after LoadDetails succeeds: it hides the loading dialog, prunes the lists, then
     * adds the first batch row, which needs the pruned lists.
     */
    private void dismissDialog() {
        dialog.dismiss();
        filterData();
        addBatch();
    }

    /**
     * Narrows the loaded lists to usable choices in three passes. First it gathers the subject
     * codes of every unassigned batch. Then it drops subjects outside that set while recording the
     * class codes of the subjects kept. Finally it drops classes whose code was not recorded.
     */
    private void filterData() {
        int size = allBatch.size();
        ArrayList<String> subjectCode = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            subjectCode.add(allBatch.get(i).getSubjectCode());
        }
        // keep only subjects that have an unassigned batch
        size = allSubject.size();
        ArrayList<String> classCodes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (!subjectCode.contains(allSubject.get(i).getSubjectCode())) {
                // Removal shifts later items left, so size and i are both decremented and the same
                // index is checked again. For example, with subjects [A,B,C] and only C having a
                // batch, A is removed at i=0, then B moves to index 0 and is checked next.
                allSubject.remove(i);
                size--;
                i--;
            } else {
                classCodes.add(allSubject.get(i).getClassCode());
            }
        }

        // keep only classes that still have such a subject
        size = allClasses.size();
        for (int i = 0; i < size; i++) {
            if (!classCodes.contains(allClasses.get(i).getClassCode())) {
                // Same shift-and-recheck pattern as the subject loop; a class survives only if one
                // of the kept subjects points to it.
                allClasses.remove(i);
                size--;
                i--;
            }
        }

    }

    private void addBatch() {
        // With no unassigned batch loaded, only an error dialog is shown and no row is added.
        if (allBatch.size() == 0) {
            HelperFunction.showErrorDialog(this, "No Batch Available", "All batches have teacher assigned. \nPlease make new batch,or update any batch information");
            return;
        }
        // Each row receives the shared lists and the current pay mode, so it offers only the
        // pruned classes, subjects and batches.
        final CustomTeacherBatchView batchView = new CustomTeacherBatchView(this, allClasses, allSubject, allBatch, isPercentage);

        batchView.bindCloseListener(new CustomSubjectView.CloseClick() {
            @Override
            public void onCloseClick() {
                int index = mBatchHolder.getChildCount();
                // Closing a row removes that exact view, so validate no longer collects it.
                mBatchHolder.removeView(batchView);
            }
        });
        // Index 0 puts the newest row at the top of the holder.
        mBatchHolder.addView(batchView, 0);
    }

    /**
     * Copies every input into fields for UploadTeacher and returns false if any check fails. All
     * checks run, so each bad field gets its own error, and focus ends on the last failing one.
     */
    private boolean validate() {
        teacherName = mTeacherName.getText().toString();
        phoneNo = mPhoneNo.getText().toString();
        mailId = mEmailId.getText().toString();
        joiningDate = mJoiningDate.getText().toString();
        boolean isOK = true;
        int count;
        batches = new ArrayList<>();

        count = mBatchHolder.getChildCount();
        for (int i = 0; i < count; i++) {
            CustomTeacherBatchView batch = (CustomTeacherBatchView) mBatchHolder.getChildAt(i);
            batches.add(batch);
        }

        if (!HelperFunction.isValidString(teacherName)) {
            isOK = false;
            mTeacherName.requestFocus();
            mTeacherName.setError("Please Enter Teacher Name");
        }

        // The phone number must be exactly 10 characters long; HelperFunction.isValidString
        // decides the other conditions.
        if (!HelperFunction.isValidString(phoneNo) || phoneNo.length() != 10) {
            isOK = false;
            mPhoneNo.requestFocus();
            mPhoneNo.setError("Please Enter 10 digit phone number");
        }
        if (!HelperFunction.isValidString(mailId)) {
            isOK = false;
            mEmailId.requestFocus();
            mEmailId.setError("Please Enter email id");
        }
        // payType is re-read from the spinner, so the saved value matches the visible selection.
        payType = mTeacherPaymentType.getSelectedItemPosition();
        if (payType == 0) {
            monthly = 0;
        } else {
            try {
                // A blank or non-numeric amount throws NumberFormatException and fails the check;
                // monthly then keeps its previous value.
                monthly = Integer.parseInt(mMonthlyPayment.getText().toString());
            } catch (NumberFormatException e) {
                isOK = false;
                mMonthlyPayment.requestFocus();
                mMonthlyPayment.setError("Please Enter Teacher Payment");
            }
        }
        // The list is rebuilt here to hold exactly the current rows; this is the batch list
        // UploadTeacher saves.
        batches.clear();
        count = mBatchHolder.getChildCount();
        for (int i = 0; i < count; i++) {
            CustomTeacherBatchView batch = (CustomTeacherBatchView) mBatchHolder.getChildAt(i);
            batches.add(batch);
            // In percentage mode, a row with percentage 0 fails the check. In monthly mode,
            // percentages are not checked and are later saved as 0.
            if(batch.getPercentage()==0 && payType ==0){
                isOK = false;
                batch.feePercentage.requestFocus();
                HelperFunction.showToast(this,"Please Specify Percentage for every batch");
            }
        }
        return isOK;
    }

    private void setUpSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    // A fresh ProgressDialog replaces the shared one before uploading. The upload
                    // callbacks and UploadTeacher use this instance through the dialog field.
                    dialog = new ProgressDialog(AddTeacher.this);
                    dialog.setMessage("Uploading Image");
                    dialog.setTitle("Please Wait");
                    dialog.show();
                    UploadImage();
                }
            }
        });
    }

    /**
     * Chains the image upload ahead of the database save, so the TEACHER row can store the remote
     * URL.
     */
    private void UploadImage() {
        // without a selected image the teacher is saved directly
        if (localImagePath != null) {
            // Unsigned Cloudinary upload that uses Session.IMAGEFOLDER as the upload preset; the
            // callbacks below decide the next step.
            MediaManager.get().upload(localImagePath)
                    .unsigned(Session.IMAGEFOLDER)
                    .callback(new UploadCallback() {
                        @Override
                        public void onStart(String requestId) {
                            Toast.makeText(AddTeacher.this, "Uploading Image", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onProgress(String requestId, long bytes, long totalBytes) {

                        }

                        @Override
                        public void onSuccess(String requestId, Map resultData) {
                            Toast.makeText(AddTeacher.this, "Uploading Image : Completed", Toast.LENGTH_SHORT).show();

                            // The "url" entry of Cloudinary's result map becomes imagePath, and
                            // only then is the teacher saved.
                            imagePath = (String) resultData.get("url");
                            new UploadTeacher().execute();
                        }

                        @Override
                        public void onError(String requestId, ErrorInfo error) {
                            // On failure the progress dialog closes and no teacher is saved;
                            // pressing submit again retries from validation.
                            dialog.dismiss();
                            Toast.makeText(AddTeacher.this, "Uploading Image : Failed", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onReschedule(String requestId, ErrorInfo error) {

                        }
                    }).dispatch();
        } else {
            // With no photo, imagePath stays null and goes into the TEACHER row as is.
            new UploadTeacher().execute();
        }
    }

    private void setUpTeacherImageClickListener() {
        mTeacherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog.setCancelable(false);
                imageDialog.show();
                // The third button reads "Remove Image" only when a photo is set; in both cases
                // its handler clears localImagePath.
                if(localImagePath == null){
                    dialogCancle.setText("Cancle");
                }
                else {
                    dialogCancle.setText("Remove Image");
                }
            }
        });
    }

    /**
     * Builds the full-screen image chooser once, from init, and wires its five buttons.
     * onActivityResult and the click handlers reuse the views looked up here.
     */
    private void initDialog() {
        imageDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        imageDialog.setContentView(R.layout.dialog_teacher_image_select);
        dialogTeacherImage = imageDialog.findViewById(R.id.dialogTeacherImage);
        dialogGallery = imageDialog.findViewById(R.id.dialogGallery);
        dialogCamera = imageDialog.findViewById(R.id.dialogCamera);
        dialogCancle = imageDialog.findViewById(R.id.dialogCancle);
        dialogOk = imageDialog.findViewById(R.id.dialogSubmit);
        dialogClose = imageDialog.findViewById(R.id.close);
        setUpDialogGallery();
        setUpCamera();
        setUpCancle();
        setUpOk();
        setUpCloseButton();
    }

    private void setUpCloseButton() {
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog.dismiss();
            }
        });
    }

    private void setUpCancle() {
        dialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the chosen photo and restores the placeholder in both image views, so
                // UploadImage will skip the upload.
                localImagePath = null;
                dialogTeacherImage.setImageResource(R.drawable.person);
                mTeacherImage.setImageResource(R.drawable.person);
                imageDialog.dismiss();
            }
        });
    }

    private void setUpDialogGallery() {
        dialogGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without read permission, it asks first; onRequestPermissionsResult opens the
                // gallery if the permission is granted.
                if (!HelperFunction.checkStorageReadPermission(AddTeacher.this)) {
                    requestPermission();
                } else {
                    openGallery();
                }
            }
        });
    }

    private void setUpCamera() {
        dialogCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for camera and storage permissions under request code 3;
                // onRequestPermissionsResult opens the camera if the first one is granted.
                if (!HelperFunction.checkCameraPermission(AddTeacher.this)) {
                    ActivityCompat.requestPermissions(AddTeacher.this, new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            3);
                } else {
                    openCamera();
                }
            }
        });
    }

    private void openCamera() {
        // Request code 4 is handled in onActivityResult, which reads the thumbnail Bitmap from the
        // "data" extra.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, 4);
    }

    private void setUpOk() {
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the chooser and keeps the chosen photo in localImagePath.
                imageDialog.dismiss();
            }
        });
    }

    /**
     * Inserts the Bitmap into the device's MediaStore images with the title "Title" and parses the
     * returned string into the content URI of the new entry.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Saves the validated teacher on a background thread. It reads the fields set by validate and
     * UploadImage, and errors are shown on the UI thread in onPostExecute.
     */
    private class UploadTeacher extends AsyncTask<Void, Integer, Boolean> {
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setCancelable(false) keeps back presses from closing the dialog while rows are
            // written.
            dialog.setCancelable(false);
            dialog.setTitle("Please Wait");
            dialog.setMessage("Uploading Teacher Details");
            dialog.show();
            int count = mBatchHolder.getChildCount();
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            dialog.dismiss();
            if (!bool) {
                HelperFunction.showErrorDialog(AddTeacher.this, "Error : " + errorCode, error);
                return;
            }
            // On success, this screen is started anew and the current one finished, which gives an
            // empty form with freshly loaded batches.
            Intent intent = new Intent(AddTeacher.this, AddTeacher.class);
            startActivity(intent);
            finish();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // con serves the center's tables and loginCon the shared login table. Both run with
            // auto-commit off, so their writes stay pending until the commits after the batch
            // loop.
            Connection con = null, loginCon = null;
            try {
                con = Database.getConnection();
                con.setAutoCommit(false);
                loginCon = LoginDatabase.getConnection();
                loginCon.setAutoCommit(false);
                //Get next teacher number
                PreparedStatement ps1 = con.prepareStatement("select max(no) from TEACHER");
                ResultSet maxno = ps1.executeQuery();
                // max(no) returns one row even on an empty table, and SQL NULL reads as 0 through
                // getInt, so the first teacher gets 1; a stored max of 41 gives 42.
                int no = 1;
                if (maxno.next()) {
                    no = maxno.getInt(1);
                    no += 1;
                }
                // Code is "T", then the center code, then no padded to three digits; center code
                // C1 with no 42 gives "TC1042". Numbers above 999 print in full.
                String teacherCode = "T" + Session.getSession().getCenterCode() + String.format("%03d", no);

                PreparedStatement pps = con.prepareStatement("insert into TEACHER (no,teacherCode,teacherName,phoneNo,emailId,imagePath,payType,monthly,createdBy,centercode,lastPaymentDate,joiningDate,paidTill) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
                pps.setInt(1, no);
                pps.setString(2, teacherCode);
                pps.setString(3, teacherName);
                pps.setString(4, phoneNo);
                pps.setString(5, mailId);
                pps.setString(6, imagePath);
                pps.setInt(7, payType);
                pps.setInt(8, monthly);
                pps.setString(9, Session.getSession().getPhoneNo());
                pps.setString(10, Session.getSession().getCenterCode());
                pps.setString(11, joiningDate);
                // The joining date also seeds lastPaymentDate and paidTill.
                pps.setString(12, joiningDate);
                pps.setString(13, joiningDate);
                pps.execute();
                LocalDatabaseConnection.InsertLog(AddTeacher.this, " new teacher " + teacherName + " is added");

                // nextInt(9999) yields 0 to 9998, so the password is the decimal text of a number
                // from 1000 to 10998.
                String pass = "" + (1000 + new SecureRandom().nextInt(9999));

                // The phone number serves as the user name in both TEACHERLOGIN and the login
                // table.
                PreparedStatement ps3 = con.prepareStatement("insert into TEACHERLOGIN (phoneNo,password,teacherCode) values (?,?,?)");
                ps3.setString(1, phoneNo);
                ps3.setString(2, pass);
                ps3.setString(3, teacherCode);
                ps3.execute();

                // The login row records the database name from DatabaseCredentials, userType 2 and
                // the center code, with deleted set to 0.
                pps = loginCon.prepareStatement("insert into " + LoginDatabase.loginTable + "(userName,password,deleted,db,userType,centerCode) values (?,?,?,?,?,?)");
                pps.setString(1, phoneNo);
                pps.setString(2, pass);
                pps.setInt(3, 0);
                pps.setString(4, DatabaseCredentials.getDatabase());
                pps.setInt(5, 2);
                pps.setString(6, Session.getSession().getCenterCode());
                pps.execute();


                //upload teacher batch detail;
                PreparedStatement pps1 = con.prepareStatement("insert into TEACHERBATCH (teacherCode,batchCode,deleted,percentage,centercode,joiningDate,lastPaid) values(?,?,?,?,?,?,?)");
                PreparedStatement pps2 = con.prepareStatement("update BATCH set teacherCode = ? where batchCode = ?");
                PreparedStatement pps3a = con.prepareStatement("insert into TEACHERPAYMENT (teacherCode,amount,balance,centerCode,paidOn) values (?,?,?,?,?)");
                for (int i = 0; i < batches.size(); i++) {
                    CustomTeacherBatchView batch = batches.get(i);
                    int percentage = 0;
                    // Monthly-paid teachers store percentage 0 for every batch.
                    if (payType == 0) {
                        percentage = batch.getPercentage();
                    }

                    String batchCode = batch.getBatchCode();
                    pps1.clearParameters();
                    pps1.setString(1, teacherCode);
                    pps1.setString(2, batchCode);
                    pps1.setInt(3, 0);
                    pps1.setInt(4, percentage);
                    pps1.setString(5, Session.getSession().getCenterCode());
                    pps1.setString(6, batch.getJoiningDate());
                    pps1.setString(7, batch.getJoiningDate());
                    pps1.execute();

                    // Writes this teacher's code onto the batch, so the unassigned-batch query in
                    // LoadDetails no longer returns it.
                    pps2.clearParameters();
                    pps2.setString(1, teacherCode);
                    pps2.setString(2, batchCode);
                    pps2.execute();

                    // Adds a payment row with zero amount and zero balance, dated at the batch's
                    // joining date.
                    pps3a.clearParameters();
                    pps3a.setString(1, teacherCode);
                    pps3a.setInt(2, 0);
                    pps3a.setInt(3, 0);
                    pps3a.setString(4, Session.getSession().getCenterCode());
                    pps3a.setString(5, batch.getJoiningDate());
                    pps3a.execute();
                }
                // Both commits come after every row is written, with con committed first.
                con.commit();
                loginCon.commit();
                // The welcome message with the user id and password is sent only after both
                // commits succeed.
                HelperFunction.SendSms(AddTeacher.this, null, phoneNo, "Welcome " + teacherName + ". Your Credential for login are \nuser id " + phoneNo + "\nPassword : " + pass);
            } catch (SQLException e) {
                // The message and vendor code are kept for onPostExecute's error dialog, and each
                // connection that was opened is rolled back.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    if (con != null) {
                        con.rollback();
                    }
                    if (loginCon != null) {
                        loginCon.rollback();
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
     * Loads the center's active classes, subjects and unassigned batches. onPostExecute then calls
     * dismissDialog on success or shows the SQL error.
     */
    private class LoadDetails extends AsyncTask<Void, Void, Boolean> {
        String error;
        int errorId;
        Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setTitle("Please Wait");
            dialog.setMessage("Loading Batch");
            dialog.show();
            isClassDetailLoaded = false;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            // Set before the result check, so the flag means the task finished, not that it
            // succeeded.
            isClassDetailLoaded = true;
            if (!bool) {
                dialog.dismiss();
                HelperFunction.showErrorDialog(AddTeacher.this, "Error : " + errorId, error);
                return;
            }
            dismissDialog();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            dialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The fresh lists are assigned on the background thread and replace those from init;
            // the UI thread reads them only after onPostExecute.
            allClasses = new ArrayList<>();
            allSubject = new ArrayList<>();
            allBatch = new ArrayList<>();
            try {
                Connection con = Database.getConnection();
                // getAll class
                PreparedStatement ps = con.prepareStatement("select c.classCode,c.className from CLASS c where c.centerCode = ? and c.deleted = 0");
                ps.setString(1, Session.getSession().getCenterCode());
                ResultSet classSet = ps.executeQuery();
                while (classSet.next()) {
                    String classCode = classSet.getString(1);
                    String className = classSet.getString(2);
                    ClassModel model = new ClassModel();
                    model.setClassCode(classCode);
                    model.setClassName(className);
                    allClasses.add(model);
                }

                // get all subject
                PreparedStatement ps1 = con.prepareStatement("select subjectName,subjectCode,classCode, centerCode from SUBJECT where centerCode = ? and deleted = 0");
                ps1.setString(1, Session.getSession().getCenterCode());
                ResultSet subjectSet = ps1.executeQuery();
                while (subjectSet.next()) {
                    String subjectName = subjectSet.getString(1);
                    String subjectCode = subjectSet.getString(2);
                    String classCode = subjectSet.getString(3);
                    SubjectModel model = new SubjectModel();
                    model.setSubjectName(subjectName);
                    model.setSubjectCode(subjectCode);
                    model.setClassCode(classCode);
                    allSubject.add(model);
                }

                // getAllBatch
                PreparedStatement ps2 = con.prepareStatement("select batchCode,batchDescription,subjectCode from BATCH where centerCode = ? and (teacherCode = 'NA' OR TEACHERCODE IS  NULL) and deleted = 0");
                ps2.setString(1, Session.getSession().getCenterCode());
                ResultSet resultSet = ps2.executeQuery();
                while (resultSet.next()) {
                    String batchCode = resultSet.getString(1);
                    String batchDescription = resultSet.getString(2);
                    String subjectCode = resultSet.getString(3);
                    BatchModel model = new BatchModel();
                    model.setBatchCode(batchCode);
                    model.setBatchDescription(batchDescription);
                    model.setSubjectCode(subjectCode);
                    allBatch.add(model);
                }
            } catch (SQLException e) {
                // Any SQL failure stops the whole load, so the lists may be partly filled;
                // onPostExecute then shows only the error and adds no row.
                this.error = e.getMessage();
                this.errorId = e.getErrorCode();
                return false;
            }
            return true;
        }
    }

}
