/*
 * Lets an admin edit one teacher of the session's center. At start it opens TeacherSearch, takes
 * the returned teacher code, loads that TEACHER row on a background task, and fills both the form
 * and a TeacherModel. The shared fields (teacherCode, teacherName, teacherPhone, teacherMail,
 * payType, monthly, imagePath) carry data between the click handlers, onActivityResult and the
 * AsyncTask subclasses; each task does its database work in doInBackground and reports through the
 * one ProgressDialog. Saving copies the form into those fields, validates them and writes them
 * back. A photo picked from the gallery or camera is uploaded to Cloudinary by the dialog's OK
 * button, and the returned URL is then stored. Deleting asks for confirmation first.
 */
package com.lanvavik.demoAdmin.Activity.Teacher;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.CustomView.CustomConfirmationDialog;
import com.lanvavik.demoAdmin.Models.TeacherModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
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
 * Acts as both listeners of confirmationDialog, so that dialog's two buttons call back into
 * onDialogCancle and onDialogConfirm.
 */
public class UpdateTeacher extends AppCompatActivity implements CustomConfirmationDialog.OnDialogCancleListener,CustomConfirmationDialog.OnDialogConfirmationListener {
    EditText mTeaceherName;
    EditText mTeacherPhone;
    EditText mTeacherMail;
    EditText mTeacherPayment;
    LinearLayout mTeacherPaymentHolder;
    ImageView mTeacherImage;
    LinearLayout mSearchHolder;
    LinearLayout noItem;
    Button update, updateBatch, mDelete;
    LinearLayout content;
    /**
     * Snapshot of the teacher as last loaded. RemoveTeacher, RemoveImage and the batch screen read
     * it rather than the form, so edits not yet saved don't change which rows they touch.
     */
    TeacherModel teacherModel = new TeacherModel();
    /**
     * Set from TeacherSearch's "teacher code" result extra; every query on this screen keys on it.
     */
    String teacherCode;
    String teacherName, teacherMail;
    String teacherPhone;
    String imagePath;
    /**
     * Read from the database on load. 0 hides the payment field and makes validate skip the
     * payment check; any other value shows the field and requires an amount.
     */
    int payType;
    /**
     * Holds the loaded amount until Update is pressed, then the value parsed from the form, which
     * UpdateDeails saves.
     */
    int monthly;
    private String OTP;
    /**
     * One ProgressDialog shared by the upload callback and every AsyncTask here. Each task shows
     * it in onPreExecute and dismisses it in onPostExecute.
     */
    ProgressDialog dialog;
    Dialog imageDialog;
    Button dialogCamera, dialogGallery, dialogCancle, dialogOk;
    ImageView dialogClose;
    ImageView dialogTeacherImage;
    /**
     * Content Uri of the picture chosen in the image dialog, either from the gallery or saved from
     * a camera bitmap; null means there is nothing to upload.
     */
    Uri localImagePath;
    CustomConfirmationDialog confirmationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_teacher);
        getSupportActionBar().setTitle("Update Teacher");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init must run before the setUp methods because they attach listeners to the views it
        // looks up. The image click set in init only shows imageDialog later, after initDialog has
        // built it.
        init();
        initDialog();
        setUpSearchListener();
        setUpUpdateButton();
        setUpUpdateBatchButton();
        setUpDeleteButton();


        // The screen opens with noItem shown and immediately asks for a teacher. Request code 100
        // is matched in onActivityResult, where a cancel closes this screen as well.
        Intent intent = new Intent(UpdateTeacher.this, TeacherSearch.class);
        startActivityForResult(intent, 100);
    }

    private void init() {
        mSearchHolder = findViewById(R.id.searchHolder);
        mTeaceherName = findViewById(R.id.teacherName);
        mTeacherPhone = findViewById(R.id.teacherPhone);
        mTeacherMail = findViewById(R.id.teacherEmailId);
        mTeacherPayment = findViewById(R.id.monthlyPayment);
        mTeacherPaymentHolder = findViewById(R.id.monthlyPaymentHolder);
        mTeacherImage = findViewById(R.id.teacherImage);
        update = findViewById(R.id.update);
        updateBatch = findViewById(R.id.updateBatch);
        content = findViewById(R.id.content);
        noItem = findViewById(R.id.noItem);
        mDelete = findViewById(R.id.delete);

        dialog = new ProgressDialog(this);

        // The form stays hidden until LoadTeacherDetails succeeds, so no field can be edited
        // before a teacher is loaded.
        content.setVisibility(View.GONE);
        noItem.setVisibility(View.VISIBLE);


        mTeacherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.show();
            }
        });
        // Passing this twice registers the activity for both the cancel and the confirm callback.
        confirmationDialog=new CustomConfirmationDialog(this,"Confirmation","Do you want to remove teacher",this,this);
    }

    private void setUpSearchListener() {
        mSearchHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking another teacher replaces teacherCode through the same request code 100,
                // and the load task refills the form and the model.
                Intent intent = new Intent(UpdateTeacher.this, TeacherSearch.class);
                startActivityForResult(intent, 100);

            }
        });
    }

    private void setUpUpdateBatchButton() {
        updateBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code and the model as last loaded. Saving details does not refresh
                // teacherModel, so UpdateTeacherBatch sees the stored values until the teacher is
                // loaded again.
                Intent intent = new Intent(UpdateTeacher.this, UpdateTeacherBatch.class);
                intent.putExtra("teacher code", teacherCode);
                intent.putExtra("teacher", teacherModel);
                startActivity(intent);
            }
        });
    }

    private void setUpUpdateButton() {
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields shared with UpdateDeails are overwritten before validation, so after
                // a failed check they still hold the form text.
                teacherName = mTeaceherName.getText().toString();
                teacherPhone = mTeacherPhone.getText().toString();
                teacherMail = mTeacherMail.getText().toString();
                String payment = mTeacherPayment.getText().toString();
                // An empty payment field maps to 0, which validate() then rejects for a teacher paid monthly.
                if (payment.equals("")) {
                    monthly = 0;
                } else {
                    monthly = Integer.parseInt(payment);

                }
                validate();
            }
        });
    }

    /**
     * Every check runs even after one fails, so all empty fields get their error marks at once.
     * Focus ends on the last failing field, checked in this order: name, phone, mail, payment. A
     * monthly value of 0 is rejected for a teacher paid monthly (payType other than 0), and an
     * empty payment field becomes 0 before this runs. The
     * phone must be exactly 10 characters, so "98765" fails while "9876543210" passes.
     */
    private void validate() {
        boolean isValid = true;
        if (teacherName.equals("")) {
            mTeaceherName.setError("Please Enter Teacher Name");
            mTeaceherName.requestFocus();
            isValid = false;
        }
        if (teacherPhone.equals("")) {
            mTeacherPhone.setError("Please Enter Teacher Phone no");
            mTeacherPhone.requestFocus();
            isValid = false;
        }

        if (teacherMail.equals("")) {
            mTeacherMail.setError("Please Enter Teacher Email Id");
            mTeacherMail.requestFocus();
            isValid = false;
        }

        if (payType != 0 && monthly == 0) {
            mTeacherPayment.setError("Please Enter Teacher Payment");
            mTeacherPayment.requestFocus();
            isValid = false;
        }
         if (teacherPhone.length() != 10) {
            mTeacherPhone.setError("Please Enter 10 digit number");
            isValid = false;
        }
        if (isValid) {
            // UpdateDeails reads teacherName, teacherPhone, teacherMail, monthly and teacherCode
            // in doInBackground, so those fields must still hold the validated values when it
            // runs.
            new UpdateDeails().execute();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // teacherCode has to be set before the load task starts, because its doInBackground
            // binds it into the select.
            teacherCode = data.getStringExtra("teacher code");

            new LoadTeacherDetails().execute();
            // Returning here keeps the image lines at the end from running for a search result.
            return;
        } else if (requestCode == 100 && resultCode == RESULT_CANCELED) {
            // With no teacher chosen there is nothing to edit, so backing out of the search closes
            // this screen too.
            finish();
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // getData gives the content Uri of the image picked in the gallery.
            localImagePath = data.getData();

        }
        if (requestCode == 4 && resultCode == RESULT_OK) {
            // ACTION_IMAGE_CAPTURE with no output Uri returns a small Bitmap under the "data"
            // extra. getImageUri saves it into MediaStore so it has a Uri that the upload can
            // read.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            localImagePath = getImageUri(getApplicationContext(), bitmap);

        }
        // Both the form image and the dialog preview show the local pick. The database is
        // untouched until OK uploads the picture and stores its URL.
        Picasso.get().load(localImagePath).placeholder(R.drawable.person).into(mTeacherImage);
        Picasso.get().load(localImagePath).placeholder(R.drawable.person).into(dialogTeacherImage);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar Up arrow only closes this screen.
            case android.R.id.home:
                this.finish();
                break;
            case R.id.home: {
                Intent intent = new Intent(this, HomeScreen.class);
                // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back from
                // HomeScreen does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                this.finish();
            }
            break;
            case R.id.info: {
                HelperFunction.showErrorDialog(this, "Information", getResources().getString(R.string.update_teacher_screen));
                break;
            }
        }
        // Returning true marks every item as handled, including ids not matched above.
        return true;
    }

    private void initDialog() {
        // Full-screen dialog built once and reused. Its views are looked up on the dialog, not the
        // activity, because they live in the dialog's own layout.
        imageDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
        imageDialog.setContentView(R.layout.dialog_teacher_image_select);
        dialogTeacherImage = imageDialog.findViewById(R.id.dialogTeacherImage);
        dialogGallery = imageDialog.findViewById(R.id.dialogGallery);
        dialogCamera = imageDialog.findViewById(R.id.dialogCamera);
        dialogCancle = imageDialog.findViewById(R.id.dialogCancle);
        dialogOk = imageDialog.findViewById(R.id.dialogSubmit);
        dialogClose = imageDialog.findViewById(R.id.close);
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
                // Without read permission it asks first under request code 1, and
                // onRequestPermissionsResult opens the gallery once that is granted.
                if (!HelperFunction.checkStorageReadPermission(UpdateTeacher.this))
                    requestPermission();
                else {
                    openGallery();
                }
            }
        });
    }

    private void setUpCamera() {
        dialogCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions are needed for the camera. Otherwise three are requested under
                // code 3, and onRequestPermissionsResult decides from the first answer, CAMERA,
                // whether the camera opens.
                if (HelperFunction.checkCameraPermission(UpdateTeacher.this) && HelperFunction.checkStorageReadPermission(UpdateTeacher.this)) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(UpdateTeacher.this
                            , new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            , 3);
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
        // The captured picture comes back to onActivityResult under request code 4.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 4);
    }

    private void setUpCancle() {
        dialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the picture completely. It forgets the local pick, resets both
                // image views to the placeholder, and blanks the stored imagePath through
                // RemoveImage, even when no picture had been stored.
                localImagePath = null;
                imageDialog.dismiss();
                dialogTeacherImage.setImageResource(R.drawable.person);
                mTeacherImage.setImageResource(R.drawable.person);
                new RemoveImage().execute();
            }
        });
    }

    private void setUpOk() {
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first so the upload progress shows over the form rather
                // than over the picker.
                imageDialog.dismiss();

                UploadImage();

            }
        });
    }

    /**
     * Uploads localImagePath to Cloudinary unsigned, using Session.IMAGEFOLDER as the upload
     * preset. On success the returned "url" goes into imagePath, and the inner UploadImage task
     * writes it to TEACHER. This method is the upload step; the inner class of the same name is
     * the database step that follows it.
     */
    private void UploadImage() {
        if (localImagePath != null) {
            dialog.setMessage("Uploading Image...");
            dialog.setTitle("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
            MediaManager.get().upload(localImagePath).unsigned(Session.IMAGEFOLDER).callback(new UploadCallback() {
                @Override
                public void onStart(String requestId) {

                }

                @Override
                public void onProgress(String requestId, long bytes, long totalBytes) {
                    dialog.setMessage("Uploading Image...");
                }

                @Override
                public void onSuccess(String requestId, Map resultData) {
                    // The Cloudinary result map carries the stored file's address under the "url"
                    // key.
                    imagePath = (String) resultData.get("url");
                    dialog.dismiss();
                    // This builds the inner AsyncTask, not a call to this method. The task reopens
                    // the progress dialog for the database write.
                    new UploadImage().execute();
                }

                @Override
                public void onError(String requestId, ErrorInfo error) {
                    // On an upload error imagePath is left unchanged and nothing is written to the
                    // database; the form still shows the local picture.
                    dialog.dismiss();
                    HelperFunction.showErrorDialog(UpdateTeacher.this, "Error", error.getDescription());
                }

                @Override
                public void onReschedule(String requestId, ErrorInfo error) {

                }
            }).dispatch();
        } else {
            // With no pick, there is no upload and no database change.
            dialog.dismiss();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(UpdateTeacher.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    private void setUpDeleteButton() {
        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is read. For code 1 that is read storage; for code 3 it is CAMERA,
        // so the camera opens whatever the storage answers were.
        if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else if (requestCode == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * insertImage saves the bitmap into the device's MediaStore images with the title "Title" and
     * returns its content Uri as a string, which is then parsed into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private void openGallery() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        startActivityForResult(getIntent, 2);
    }

    @Override
    public void onDialogCancle() {
        confirmationDialog.dismiss();
    }

    @Override
    public void onDialogConfirm() {
        // The confirmation dialog closes before RemoveTeacher runs, and RemoveTeacher finishes
        // this screen on success.
        confirmationDialog.dismiss();
        new RemoveTeacher().execute();
    }


    /**
     * Writes the validated name, phone, mail and monthly amount back to the TEACHER row for this
     * code and the session's center. The image and payType are not part of this update.
     */
    private class UpdateDeails extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the SQL message that onPostExecute shows when doInBackground returns false.
         */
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
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            dialog.dismiss();
            if (!success) {
                HelperFunction.showErrorDialog(UpdateTeacher.this, "Error", error);
            } else {
                // The success message also goes through showErrorDialog, which is used here as a
                // plain message dialog titled "Teacher Updated".
                HelperFunction.showErrorDialog(UpdateTeacher.this, "Teacher Updated", "Teacher is updated successfully");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection connection;
            try {
                connection = Database.getConnection();
                PreparedStatement prp = connection.prepareStatement("update TEACHER set teacherName = ?,phoneNO = ?,emailid = ? ,monthly = ? where teacherCode = ? and centerCode = ?");
                prp.setString(1, teacherName);
                prp.setString(2, teacherPhone);
                prp.setString(3, teacherMail);
                prp.setInt(4, monthly);
                prp.setString(5, teacherCode);
                prp.setString(6, Session.getSession().getCenterCode());
                prp.execute();
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }

            return true;
        }
    }

    /**
     * Reads one teacher row into the shared fields on the background thread. On the UI thread it
     * then copies those fields into the form and teacherModel, or shows the error and keeps the
     * form hidden.
     */
    private class LoadTeacherDetails extends AsyncTask<Void, Void, Boolean> {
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
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            dialog.dismiss();
            if (!success) {
                HelperFunction.showErrorDialog(UpdateTeacher.this, "Error", error);
                noItem.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);

            } else {
                noItem.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                mTeaceherName.setText(teacherName);
                mTeacherMail.setText(teacherMail);
                mTeacherPhone.setText(teacherPhone);

                // A null or empty imagePath leaves the placeholder. RemoveImage stores the empty
                // string, so a removed picture also lands here.
                if (imagePath != null && !imagePath.equals("")) {
                    Picasso.get().load(imagePath).into(mTeacherImage);
                }
                // payType 0 hides the monthly payment field and empties it, so no amount of a
                // teacher loaded before is saved. Any other value shows it with the stored amount.
                if (payType == 0) {
                    mTeacherPayment.setText("");
                    mTeacherPaymentHolder.setVisibility(View.GONE);
                } else {
                    mTeacherPayment.setText("" + monthly);
                    mTeacherPaymentHolder.setVisibility(View.VISIBLE);
                }
                // The model is filled only after a successful load, and this is what the batch
                // screen and the remove tasks later read.
                teacherModel.setTeacherCode(teacherCode);
                teacherModel.setTeacherName(teacherName);
                teacherModel.setEmailId(teacherMail);
                teacherModel.setPhoneNo(teacherPhone);
                teacherModel.setImagePath(imagePath);
                teacherModel.setPayType(payType);
                teacherModel.setMonthly(monthly);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection connection = null;
            try {
                connection = Database.getConnection();
                PreparedStatement prp = connection.prepareStatement("select teacherName,phoneNo,emailid,imagepath,payType,monthly from TEACHER where teacherCode = ? and centercode =?");
                prp.setString(1, teacherCode);
                prp.setString(2, Session.getSession().getCenterCode());
                ResultSet resultSet = prp.executeQuery();
                // Only the first matching row is read. A code with no row in this center gives
                // "Teacher Details Not Found" instead of an SQL message.
                if (resultSet.next()) {
                    teacherName = resultSet.getString(1);
                    teacherPhone = resultSet.getString(2);
                    teacherMail = resultSet.getString(3);
                    imagePath = resultSet.getString(4);
                    payType = resultSet.getInt(5);
                    monthly = resultSet.getInt(6);
                } else {
                    error = "Teacher Details Not Found";
                    return false;
                }

            } catch (SQLException e1) {
                error = e1.getMessage();
                errorCode = e1.getErrorCode();
                return false;
            }
            return true;
        }
    }

    /**
     * Stores the Cloudinary URL held in imagePath for this teacher code. It runs only from the
     * upload's onSuccess, so imagePath is already set when doInBackground reads it.
     */
    private class UploadImage extends AsyncTask<Void, Void, Boolean> {
        String error;
        int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Uploading Details");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            dialog.dismiss();
            // Success is silent, because the form image already shows the picture that was
            // uploaded.
            if (!success) {
                HelperFunction.showErrorDialog(UpdateTeacher.this, "Error", error);

            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection connection;
            try {
                connection = Database.getConnection();

                PreparedStatement prp = connection.prepareStatement("update TEACHER set imagePath   = ? where  teacherCode = ?");
                prp.setString(1, imagePath);
                prp.setString(2, teacherCode);
                prp.execute();
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }
    /**
     * Deletes by flagging rather than removing rows. The teacher row gets deleted = 1, the
     * teacher's batches get teacherCode 'NA', and the matching login row is flagged deleted as
     * well.
     */
    private class RemoveTeacher extends AsyncTask<Void, Void, Boolean> {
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
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            dialog.dismiss();
            if (!success) {
                HelperFunction.showErrorDialog(UpdateTeacher.this, "Error", error);

            } else {
                Toast.makeText(UpdateTeacher.this, "Teacher Record Deleted", Toast.LENGTH_SHORT).show();
                // Closing returns to the screen below, because the removed teacher can no longer
                // be edited here.
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection connection = null;
            Connection loginMaster = null;
            try {
                connection = Database.getConnection();
                // Auto-commit is turned off on both connections so the updates are held until the
                // commits below, and a failure in between can be rolled back.
                connection.setAutoCommit(false);

                loginMaster=LoginDatabase.getConnection();
                loginMaster.setAutoCommit(false);

                // Both updates are scoped to the session's center, as the load and the details update are.
                PreparedStatement prp = connection.prepareStatement("update TEACHER set deleted    = 1 where  teacherCode = ? and centerCode = ?");
                prp.setString(1, teacherModel.getTeacherCode());
                prp.setString(2, Session.getSession().getCenterCode());
                prp.execute();

                prp=connection.prepareStatement("update BATCH set teacherCode = 'NA' where teacherCode = ? and centerCode = ?");
                prp.setString(1,teacherModel.getTeacherCode());
                prp.setString(2, Session.getSession().getCenterCode());
                prp.execute();


                // The login row is matched on the teacher's phone (AddTeacher's user name) as loaded
                // into teacherModel, not on the teacher code.
                prp=loginMaster.prepareStatement("update "+LoginDatabase.loginTable+" set deleted = 1 where userName  = ?");
                prp.setString(1,teacherModel.getPhoneNo());
                prp.execute();


                // The main database commits before the login database. They are two separate
                // transactions, so the rollback in the catch only undoes work not yet committed on
                // each.
                connection.commit();
                loginMaster.commit();
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                try {
                    // either connection may be missing if opening it failed
                    if (connection != null) {
                        connection.rollback();
                    }
                    if (loginMaster != null) {
                        loginMaster.rollback();
                    }
                    // The SQL message is replaced with a generic one for the dialog, while
                    // errorCode still keeps the database code.
                    error="Database Error. Please Contact Developer";
                    return false;
                } catch (SQLException e1) {
                    // If the rollback itself throws, the error shown is still the original SQL
                    // message stored above.
                    e1.printStackTrace();
                    return false;
                }
            }
            return true;
        }
    }
    /**
     * Sets the stored imagePath to the empty string for the teacher code in teacherModel.
     * LoadTeacherDetails treats that value as no picture.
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
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            dialog.dismiss();
            if (!success) {
                // Like the upload task, success is silent because both image views were already
                // reset by the Cancel handler.
                HelperFunction.showErrorDialog(UpdateTeacher.this, "Error", error);

            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Connection connection;
            try {
                connection = Database.getConnection();

                PreparedStatement prp = connection.prepareStatement("update TEACHER set imagePath   = ? where  teacherCode = ?");
                prp.setString(1, "");
                prp.setString(2, teacherModel.getTeacherCode());
                prp.execute();
            } catch (SQLException e) {
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return true;
        }
    }
}
