/*
 * Lets an operator pick a student, edit that student's details and photo, or soft-delete the
 * student, all against a remote SQL database. On start the screen launches the student search, and
 * its result, handled in onActivityResult, seeds studentModel and starts LoadStudent, which fills
 * the form. Update, photo upload, photo removal and delete each run as an AsyncTask that shares
 * the one ProgressDialog and keys its SQL on studentModel's student code. Photos come from the
 * gallery or camera, are uploaded through the Cloudinary MediaManager, and the returned URL is
 * then written back by a separate task.
 */
package com.lanvavik.demoAdmin.Activity.Student;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.CustomView.CustomConfirmationDialog;
import com.lanvavik.demoAdmin.Models.StudentModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Besides being the screen, the activity is the cancel and confirm listener for
 * confirmationDialog, so onDialogCancle and onDialogConfirm near the end belong to that dialog
 * only.
 */
public class UpdateStudent extends AppCompatActivity implements CustomConfirmationDialog.OnDialogCancleListener , CustomConfirmationDialog.OnDialogConfirmationListener{

    LinearLayout mContent,mSearch;
    LinearLayout mSearchHolder;

    EditText mStudentName , mStudentPhone , mFatherName , mFatherPhone ,mCardNo;
    ImageView mStudentImage;

    Button mUpdate,mUpdateBatch,mDeleteButton, viewTransaction;


    CheckBox sms;
    ProgressDialog dialog;

   Dialog imageDialog;
   ImageView dialogTeacherImage;
   Button dialogGallery , dialogCamera,dialogCancle ,dialogOk;
    ImageView dialogClose;

    /**
     * Uri of the photo picked (request 2) or captured (request 4). Cancel in the image dialog sets
     * it to null, and UploadImage() does nothing but dismiss the progress dialog while it is null.
     */
    Uri localImagePath;
    /**
     * Remote URL set by the upload's onSuccess callback and then written to the database by the
     * UploadImage task.
     */
    String imagePath;

    CustomConfirmationDialog deleteConfirmationDialog;
    /**
     * Working copy of the selected student. Its fields come partly from the search result and
     * partly from LoadStudent, and its studentCode is the key for every update and delete on this
     * screen.
     */
    StudentModel studentModel = new StudentModel();
    /**
     * Raw object returned by the search screen. LoadStudent queries by its code rather than by
     * studentModel's.
     */
    StudentModel searchedStudent;

    CustomConfirmationDialog confirmationDialog;

    /**
     * Snapshot of the form taken by validate() and read on a background thread by
     * UpdateStudentInfo. cardNo is also assigned by LoadStudent, so until the next validate() it
     * holds the card number loaded from the database.
     */
    String studentName, studentPhone, fatherName,fatherPhone,cardNo;
    int v_sms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_student);
        // The search opens at once with request code 100, so the edit form is only reached after a
        // student is chosen and onActivityResult loads it.
        Intent intent = new Intent(UpdateStudent.this, com.lanvavik.demoAdmin.Activity.Student.StudentSearch.class);

        startActivityForResult(intent, 100);


        // init() must run before the setUp* calls because they attach listeners to the views it
        // looks up. initDialog() builds the imageDialog that the photo click shows.
        init();
        initDialog();

       getSupportActionBar().setTitle("Update Student");
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);

       setUpSearchListener();
       setUpUpdateListener();
       setUpUpdateBatchListener();
       setUpDeleteButton();
       setUpTransactionButton();
    }

    private void setUpTransactionButton() {
        viewTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(UpdateStudent.this , StudentTransaction.class);
                // The student code travels under the key "teacher code" and the name under
                // "student". The receiving screen must read exactly these keys.
                mIntent.putExtra("teacher code",studentModel.getStudentCode());
                mIntent.putExtra("student",studentModel.getStudentName());
                startActivity(mIntent);

            }
        });
    }

    private void setUpDeleteButton() {
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirmationDialog.show();
            }
        });
    }

    private void init() {

        mSearchHolder = (LinearLayout) findViewById(R.id.searchHolder);
        mStudentName = (EditText) findViewById(R.id.studentName);
        mStudentPhone = (EditText) findViewById(R.id.studentPhoneNo);
        mFatherName = (EditText) findViewById(R.id.fatherName);
        mFatherPhone = (EditText) findViewById(R.id.fatherPhoneNo);
        mStudentImage = (ImageView) findViewById(R.id.studentImage);
        mUpdate = (Button) findViewById(R.id.update);
        mUpdateBatch=(Button)findViewById(R.id.updateBatch);
        dialog = new ProgressDialog(this);
        mContent = (LinearLayout) findViewById(R.id.content);
        mSearch = (LinearLayout) findViewById(R.id.searchContent);
        sms = (CheckBox) findViewById(R.id.sms);
        mDeleteButton = (Button) findViewById(R.id.deleteStudent);
        viewTransaction = (Button) findViewById(R.id.viewTransactio);
        mCardNo =(EditText)findViewById(R.id.cardNo);

        // Registers this activity as both listeners, so its onDialogCancle and onDialogConfirm
        // handle this dialog. The delete button uses deleteConfirmationDialog instead.
        confirmationDialog = new CustomConfirmationDialog(this, "Confirmation", "Do you want to remove teacher", this, this);

        // The edit form stays hidden and the search prompt shows until LoadStudent succeeds.
        mContent.setVisibility(View.GONE);
        mSearch.setVisibility(View.VISIBLE);

        mStudentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.show();
            }
        });

        // This dialog has its own anonymous listeners. Confirming starts RemoveStudent and then
        // dismisses the dialog, while the task's own progress dialog takes over.
        deleteConfirmationDialog = new CustomConfirmationDialog(UpdateStudent.this, "Delete Student", "Do you want to delete student details. You can restore back  from deleted student tab in Student", new CustomConfirmationDialog.OnDialogCancleListener() {
            @Override
            public void onDialogCancle() {

                deleteConfirmationDialog.dismiss();
            }
        }, new CustomConfirmationDialog.OnDialogConfirmationListener() {
            @Override
            public void onDialogConfirm() {
                new RemoveStudent().execute();

                deleteConfirmationDialog.dismiss();

            }
        });


    }

    private void setUpSearchListener() {

        mSearchHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reuses request code 100, so picking another student goes through the same load
                // path and overwrites studentModel.
                Intent intent = new Intent(UpdateStudent.this, com.lanvavik.demoAdmin.Activity.Student.StudentSearch.class);
                startActivityForResult(intent, 100);
            }


        });
    }

    private void setUpUpdateListener () {

        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });
    }

    private void setUpUpdateBatchListener () {

        mUpdateBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(UpdateStudent.this,com.lanvavik.demoAdmin.Activity.Student.UpdateStudentBatch.class);
                // The whole model is handed over as an extra, so the batch screen sees whatever
                // fields LoadStudent last filled.
                mIntent.putExtra("student",studentModel);
                startActivity(mIntent);
            }
        });
    }

    /**
     * Copies every field into the shared snapshot, then runs all four checks without stopping
     * early, so each bad field gets its own error. The update task starts only if none failed. The
     * card number is not checked and may be empty.
     */
    private void validate() {
          boolean go = true;
          studentName= mStudentName.getText().toString();
          studentPhone = mStudentPhone.getText().toString();
          fatherName = mFatherName.getText().toString();
          fatherPhone = mFatherPhone.getText().toString();
          cardNo = mCardNo.getText().toString();
          // A checked box is stored as 0, an unchecked one as 1
          if (sms.isChecked()) {
             v_sms = 0;
          } else {
              v_sms = 1;
          }

          // Only this check moves focus. For example, a father phone of "98765" (length 5) is
          // flagged and focused, and a blank student name on the same pass is still flagged.
          if (!HelperFunction.isValidString(fatherPhone) || fatherPhone.length()!=10) {
            mFatherPhone.setError("Please enter valid 10 digit phone number");
            mFatherPhone.requestFocus();
            go = false;
        }

        if (!HelperFunction.isValidString(fatherName)) {
            mFatherName.setError("Please enter father name");
            go = false;
        }

        if (!HelperFunction.isValidString(studentPhone) || studentPhone.length()!=10) {
            mStudentPhone.setError("Please enter valid 10 digit phone number");
            go = false;
        }

        if (!HelperFunction.isValidString(studentName)) {
            mStudentName.setError("Please enter student name");
            go = false;
        }
        if (go) {
            new UpdateStudentInfo().execute();
        }


    }

    /**
     * Soft-deletes the student by setting deleted = 1 in the student row, in the student's batch
     * rows and in the login table, using two connections. On success the screen closes.
     */
    private class RemoveStudent  extends AsyncTask<Void , Void , Boolean> {
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Removing Teacher Details");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // The toast text and progress message say "Teacher", but the rows changed are the
            // student's.
            if (!aBoolean) {
                HelperFunction.showErrorDialog(UpdateStudent.this, "Error", error);
            } else {
                Toast.makeText(UpdateStudent.this, "Teacher Record Deleted",Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection connection = null;
            Connection  loginConnection=null;
            try {
                connection = Database.getConnection();
                // Auto-commit is turned off on both connections so that the three updates are
                // committed together, or rolled back on failure.
                connection.setAutoCommit(false);
                loginConnection = LoginDatabase.getConnection();
                loginConnection.setAutoCommit(false);
                // Rows are flagged rather than removed, which lets a deleted student be restored
                // elsewhere in the app.
                PreparedStatement statement = connection.prepareStatement("" +
                        "update STUDENT set deleted    = 1 where  studentCode = ?");
                statement.setString(1, studentModel.getStudentCode());
                statement.execute();

                statement = connection.prepareStatement("" +
                        "update STUDENTBATCH set deleted = 1 where studentCode = ?");
                statement.setString(1, studentModel.getStudentCode());
                statement.execute();

                // The login row is matched on userName equal to the student code, so the student's
                // login name must be the student code for this update to hit it.
                statement = loginConnection.prepareStatement("" +
                        "update "+LoginDatabase.loginTable+" set deleted = 1 where userName  = ?");
                statement.setString(1, studentModel.getStudentCode());
                statement.execute();

                // The main database is committed before the login database.
                connection.commit();
                loginConnection.commit();
            } catch (SQLException e) {

                // The driver message is kept first. If both rollbacks succeed it is replaced by
                // the generic message; if a rollback throws, the driver message is what the user
                // sees.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    if (connection != null) {
                        connection.rollback();
                    }
                    if (loginConnection != null) {
                        loginConnection.rollback();
                    }
                    error ="Database Error. Please Contact Developer";
                    return false;
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }

                return false;
            }
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow (android.R.id.home) just closes this screen, while the app's own
        // R.id.home clears the task and restarts HomeScreen. Every item reports as handled, since
        // the method always returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.home:
                Intent intent = new Intent(this, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;

            case R.id.info: {
                HelperFunction.showErrorDialog(this, "Information", getResources().getString(R.string.update_student_sceen));

                break;
            }
        }
        return true;


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A search result copies the basic fields into studentModel, starts LoadStudent for the
        // rest, and returns early so the photo refresh below is skipped.
        if ((requestCode==100)&&(resultCode==RESULT_OK)) {

            searchedStudent = (StudentModel) data.getSerializableExtra("student");
             studentModel.setStudentCode(searchedStudent.getStudentCode());
                      studentModel.setStudentName(searchedStudent.getStudentName());
                      studentModel.setFatherName(searchedStudent.getFatherName());
                      studentModel.setfPhoneNo(searchedStudent.getfPhoneNo());
                      studentModel.setClassCode(searchedStudent.getClassCode());

             new LoadStudent().execute();
             return;
        }
        // A gallery pick returns the content Uri directly.
        if (requestCode == 2 && resultCode == RESULT_OK) {

            localImagePath = data.getData();
        }
        // The camera is started without an output file, so it returns only a thumbnail bitmap in
        // the "data" extra. That bitmap is saved to the media store to get a Uri.
        if (requestCode == 4 && resultCode == RESULT_OK){
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            localImagePath = getImageUri(getApplicationContext(), photo);
        }
        // Any other result, including a cancelled pick, falls through here and shows the current
        // localImagePath in both the form and the image dialog.
        Picasso.get().load(localImagePath).placeholder(R.drawable.person).into(mStudentImage);
        Picasso.get().load(localImagePath).placeholder(R.drawable.person).into(dialogTeacherImage);

    }

    /**
     * Fetches phone, photo, class, SMS flag and card for the searched student, limited to the
     * session's center, then shows the form. A miss or SQL error keeps the search prompt visible
     * and shows the error.
     */
    private class LoadStudent  extends AsyncTask<Void , Void , Boolean> {
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           dialog.setMessage("Loading Student Detail");
            dialog.setTitle("Please Wait");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            dialog.dismiss();
            if (!aBoolean) {
                mContent.setVisibility(View.GONE);
                mSearch.setVisibility(View.VISIBLE);
                HelperFunction.showErrorDialog(UpdateStudent.this, "Error", error);
            } else {
                mContent.setVisibility(View.VISIBLE);
                mSearch.setVisibility(View.GONE);
                mStudentName.setText(studentModel.getStudentName());
                mStudentPhone.setText(studentModel.getsPhoneNo());
                mFatherName.setText(studentModel.getFatherName());
                mFatherPhone.setText(studentModel.getfPhoneNo());
                // A card number is shown when the database had one. Otherwise the field stays
                // empty with a hint.
                if(cardNo!=null)
                  mCardNo.setText(cardNo);
                else
                    mCardNo.setHint("Touch Card To Assign");

                // Reverses validate()'s encoding: a stored 0 checks the box.
                if (studentModel.getSms()==0) {
                   sms.setChecked(true);
                } else {
                    sms.setChecked(false);
                }
                // Null and the empty string both mean no photo. RemoveImage stores the empty
                // string, so a removed photo is not loaded again on the next visit.
                if (studentModel.getImagePath()!=null&&!studentModel.getImagePath().equals("")) {
                    Picasso.get().load(studentModel.getImagePath()).into(mStudentImage);
                }

            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection connection;

            try {
                connection = Database.getConnection();
                PreparedStatement statement = connection.prepareStatement("" +
                        "select s.sPhoneNO,s.imagePath,s.className ,s.classCode,s.sms,studentCard from STUDENT s where s.studentCode = ? and s.centercode = ?");
                statement.setString(1, searchedStudent.getStudentCode());
                statement.setString(2, Session.getSession().getCenterCode());
                ResultSet rs = statement.executeQuery();
                if (rs.next()) {

                    String studentSPhoneNo = rs.getString(1);
                    String imagePath = rs.getString(2);
                    String className = rs.getString(3);
                    String classCode = rs.getString(4);
                    int sms = rs.getInt(5);
                    // Written straight to the activity field, which onPostExecute reads and a
                    // later validate() overwrites.
                    cardNo = rs.getString(6);

                    studentModel.setsPhoneNo(studentSPhoneNo);
                    studentModel.setImagePath(imagePath);
                    studentModel.setClassName(className);
                    studentModel.setClassCode(classCode);
                    studentModel.setSms(sms);



                } else {
                    // Set when no row matches, for example when the student belongs to another
                    // center.
                    error = "No student found for the searched record";
                    return false;
                }
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }


    private void initDialog() {

        // A full-screen light dialog without a title, used for choosing, previewing, uploading or
        // clearing the photo.
        imageDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        imageDialog.setContentView(R.layout.dialog_teacher_image_select);

        dialogTeacherImage = (ImageView) imageDialog.findViewById(R.id.dialogTeacherImage);

        dialogGallery = (Button) imageDialog.findViewById(R.id.dialogGallery);
        dialogCamera = (Button) imageDialog.findViewById(R.id.dialogCamera);
        dialogCancle = (Button) imageDialog.findViewById(R.id.dialogCancle);
        dialogOk = (Button) imageDialog.findViewById(R.id.dialogSubmit);
        dialogClose = (ImageView) imageDialog.findViewById(R.id.close);

        setUpDialogGallery();
        setUpCloseButton();
        setUpCamera();
        setUpCancle();
        setUpOk();
    }

    private void setUpDialogGallery() {

        dialogGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no storage-read permission it asks for permission (request 1), and
                // onRequestPermissionsResult opens the gallery if access is granted.
                if (!HelperFunction.checkStorageReadPermission(UpdateStudent.this)) {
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
            public void onClick(View v) {
                // Camera permission and storage-read permission are both required. Request 3 asks
                // for camera, read and write at once.
                if (!HelperFunction.checkCameraPermission(UpdateStudent.this)||!HelperFunction.checkStorageReadPermission(UpdateStudent.this)) {
                    ActivityCompat.requestPermissions(UpdateStudent.this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                } else {
                    openCamera();
                }
            }
        });

    }

    private void setUpCloseButton() {
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });
    }

    private void openCamera() {

        // The result comes back to onActivityResult with request code 4.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 4);

    }

    private void setUpCancle() {
        dialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the pending photo, resets both image views to the placeholder, and
                // immediately blanks the stored image path in the database.
                localImagePath =null;
                imageDialog.dismiss();
                dialogTeacherImage.setImageResource(R.drawable.person);
                mStudentImage.setImageResource(R.drawable.person);
                new RemoveImage().execute();
            }
        });
    }

    private void setUpOk() {
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog is dismissed before the upload so that the progress dialog shows on
                // the screen.
                imageDialog.dismiss();
                UploadImage();

            }
        });
    }

    /**
     * Uploads localImagePath to Cloudinary without a signature, using Session.IMAGEFOLDER as the
     * upload preset. On success the returned "url" is saved and the UploadImage task writes it to
     * the student row. An upload error shows its description, and nothing is written.
     */
    private void UploadImage() {
        if (localImagePath != null) {
            dialog.setMessage("Uploading Image...0%");
            dialog.setTitle("Please Wait");
            dialog.setCancelable(false);
            dialog.show();

            // dispatch() queues the request. Progress, success and error all report through the
            // callback below and share the activity's progress dialog.
            MediaManager.get().upload(localImagePath).unsigned(Session.IMAGEFOLDER)
                    .callback(new UploadCallback() {
                        @Override
                        public void onStart(String requestId) {

                        }

                        @Override
                        public void onProgress(String requestId, long bytes, long totalBytes) {
                            // Byte counts are ignored, so the message only drops the "0%" shown at
                            // the start.
                            dialog.setMessage("Uploading Image...");

                        }

                        @Override
                        public void onSuccess(String requestId, Map resultData) {
                            // The "url" entry of Cloudinary's result map is stored as the image
                            // path. The database write happens in the separately named AsyncTask
                            // class, not in this method.
                            imagePath = (String) resultData.get("url");
                            dialog.dismiss();
                            new UploadImage().execute();
                        }

                        @Override
                        public void onError(String requestId, ErrorInfo error) {
                            dialog.dismiss();
                            HelperFunction.showErrorDialog(UpdateStudent.this, "Error", error.getDescription());
                        }

                        @Override
                        public void onReschedule(String requestId, ErrorInfo error) {

                        }
                    }).dispatch();
        }else {
            dialog.dismiss();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * Request 1 is the gallery permission and request 3 is the camera permission. Only the first
     * result is checked, which is READ_EXTERNAL_STORAGE for request 1 and CAMERA for request 3.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        } else if (requestCode == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }

    /**
     * The bitmap is inserted into the shared media store with the title "Title". The string that
     * insertImage returns is parsed into the Uri used for preview and upload. The JPEG written to
     * the byte stream is not used afterwards.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onDialogCancle() {
        confirmationDialog.dismiss();
    }

    /**
     * Confirmation from confirmationDialog goes the same way as the delete button's dialog and
     * runs RemoveStudent.
     */
    @Override
    public void onDialogConfirm() {
        confirmationDialog.dismiss();
        new RemoveStudent().execute();
    }

    /**
     * Writes the validated snapshot back to the student row, matched by student code and session
     * center, and records a local log entry. On success it points the user on to the batch update.
     */
    private class UpdateStudentInfo  extends AsyncTask<Void , Void , Boolean> {
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Student Detail");
            dialog.setTitle("Please Wait");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            dialog.dismiss();
            if (!aBoolean) {
                HelperFunction.showErrorDialog(UpdateStudent.this, "Error", error);
            } else {
                HelperFunction.showErrorDialog(UpdateStudent.this,"Update Successful", "Student record is updated successfully. Continue to update student batch");
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection connection;

            try {
                connection = Database.getConnection();
                // The parameters follow the column order: name, father name, the two phones, the
                // SMS flag, the card, then the two keys.
                PreparedStatement statement = connection.prepareStatement("" +
                        "update STUDENT set studentName = ? ,fatherName = ?,sPhoneno = ?,fPhoneno = ?,sms = ?,studentCard = ?  where studentCode = ? and centerCode = ?");
                statement.setString(1, studentName);
                statement.setString(2, fatherName);
                statement.setString(3, studentPhone);
                statement.setString(4, fatherPhone);
                statement.setInt(5, v_sms);
                statement.setString(6,cardNo);
                statement.setString(7, studentModel.getStudentCode());
                statement.setString(8, Session.getSession().getCenterCode());

                statement.execute();
                // The log text uses studentModel's name and class from the load, not the newly
                // typed name.
                LocalDatabaseConnection.InsertLog(UpdateStudent.this," "+studentModel.getStudentName() + " of " + studentModel.getClassName() + " details are updated");


            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }


    /**
     * Saves the Cloudinary URL into the student row, matched on student code alone. A failure
     * shows the SQL message, and success shows nothing beyond the preview already displayed.
     */
    private class UploadImage extends AsyncTask<Void, Void, Boolean> {

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Details");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean) {
                HelperFunction.showErrorDialog(UpdateStudent.this, "Error", error);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection connection;

            try {
                connection = Database.getConnection();
                // The update is not limited to the session's center, unlike the load and the
                // detail update.
                PreparedStatement statement = connection.prepareStatement("" +
                        "update STUDENT set imagePath   = ? where  studentCode = ?");
                statement.setString(1, imagePath);
                statement.setString(2, studentModel.getStudentCode());

                statement.execute();

            } catch (SQLException e) {

                error = e.getMessage();
                errorCode = e.getErrorCode();

                return false;
            }
            return true;
        }


    }

    /**
     * Blanks the stored photo path for the student, matched on student code alone. It runs right
     * after the Cancel button resets the previews.
     */
    private class RemoveImage extends AsyncTask<Void, Void, Boolean> {

        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Removing Image");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            if (!aBoolean) {
                HelperFunction.showErrorDialog(UpdateStudent.this, "Error", error);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Connection connection;

            try {
                connection = Database.getConnection();
                PreparedStatement statement = connection.prepareStatement("" +
                        "update STUDENT set imagePath   = ? where  studentCode = ?");
                // The empty string is the no-photo value that LoadStudent skips when loading
                // images.
                statement.setString(1, "");
                statement.setString(2, studentModel.getStudentCode());

                statement.execute();

            } catch (SQLException e) {

                error = e.getMessage();
                errorCode = e.getErrorCode();

                return false;
            }
            return true;
        }
    }
}
