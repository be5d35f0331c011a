/*
 * Lets the signed-in manager edit their name, login password, recovery question and answer, and
 * profile picture. init fills the fields from Session. Submit runs validate, which starts
 * UploadDetails only when every check passes; that task updates the login table and the
 * managerInfo row keyed by the session phone number. A picture is chosen through imageDialog from
 * the gallery or the camera (permission request codes 1 and 3, activity result codes 2 and 4). OK
 * uploads the picture to Cloudinary and then stores its URL through the UploadImage task. Both
 * tasks share the single ProgressDialog, and on success both send the user to HomeScreen as a
 * fresh task.
 */
package com.lanvavik.demoAdmin.Activity;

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
import android.widget.TextView;
import android.widget.Toast;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LoginDatabase;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

public class Setting extends AppCompatActivity {
    /**
     * Phone number, add password and fee collection password are filled from Session in init. The
     * phone number is what identifies the rows updated by both tasks.
     */
    EditText mUserName, mPhoneNo, mLoginPassword, mAddPassword, mFeeCollectionPassword, mRecoveryQuestion, mRecoveryAnswer;
    Button mSubmit;
    /**
     * Snapshot of the form taken by validate on each submit and read later by UploadDetails on its
     * background thread.
     */
    String userName, loginPassword, addPassword, feepassword, recoveryQuestion, recoveryAnswer;
    ProgressDialog dialog;
    /**
     * Set from the Cloudinary success result and read by the UploadImage task.
     */
    String imagePath;
    TextView changeImage;
    //dialog Variable
    ImageView dialogTeacherImage, dialogClose, mStudentImage;
    Button dialogGallery, dialogCamera, dialogOk, dialogCancle;
    Dialog imageDialog;
    //Image Upload Variable
    Uri localImagePath;
    CircleImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
        initDialog();
        // Tapping the picture or the change-image text opens the same image dialog.
        setSubmitListner();
        setUpChangeListener();
        setUpImageListener();
        getSupportActionBar().setTitle("Manage Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setUpImageListener() {
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog.show();
            }
        });
    }

    private void setUpChangeListener() {
        changeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog.show();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate and simply closes this screen.
        // R.id.home is the app's own menu item, which restarts HomeScreen as the root of a new
        // task. Every item returns true, even ones not handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.home:
                Intent intent = new Intent(this, HomeScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.info:
                HelperFunction.showErrorDialog(Setting.this, "Information", getResources().getString(R.string.setting_screen));
                break;

        }
        return true;
    }

    private void init() {
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        mUserName = (EditText) findViewById(R.id.userName);
        mPhoneNo = (EditText) findViewById(R.id.phoneNo);
        mLoginPassword = (EditText) findViewById(R.id.loginPassword);
        mAddPassword = (EditText) findViewById(R.id.managePassword);
        mFeeCollectionPassword = (EditText) findViewById(R.id.paymentPassword);
        mSubmit = (Button) findViewById(R.id.submit);
        changeImage = (TextView) findViewById(R.id.changeImage);
        mRecoveryQuestion = (EditText) findViewById(R.id.recoveryQuestion);
        mRecoveryAnswer = (EditText) findViewById(R.id.recoveryAnswer);
        dialog = new ProgressDialog(Setting.this);
        mUserName.setText(Session.getSession().getUserName());
        mPhoneNo.setText(Session.getSession().getPhoneNo());
        mLoginPassword.setText(Session.getSession().getLoginPassword());
        mFeeCollectionPassword.setText(Session.getSession().getDiscountPassword());
        mAddPassword.setText(Session.getSession().getDeletePassword());
        mRecoveryQuestion.setText(Session.getSession().getRecoveryQuestion());
        mRecoveryAnswer.setText(Session.getSession().getRecoveryAnswer());

        // Warns about a short stored password as soon as the screen opens, using the same
        // 8-character minimum that validate enforces.
        if (Session.getSession().getLoginPassword().length() < 8) {
            mLoginPassword.setError("Please Update Your Password");
            mLoginPassword.requestFocus();
        }
        // A null or empty path shows the default person image. A path that fails to load also
        // falls back to it through Picasso's error drawable.
        if (Session.getSession().getImagePath() == null || Session.getSession().getImagePath().equals("")) {
            profileImage.setImageResource(R.drawable.person);
        } else
            Picasso.get().load(Session.getSession().getImagePath()).error(getResources().getDrawable(R.drawable.person)).into(profileImage);

    }

    private void setSubmitListner() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });
    }

    /**
     * Every check runs even after one fails, so all bad fields are marked at once. An empty name
     * plus a 6-character password sets both errors and starts no task. The phone number and the
     * two other passwords are not checked.
     */
    private void validate() {
        boolean isValid = true;
        userName = mUserName.getText().toString();
        loginPassword = mLoginPassword.getText().toString();
        addPassword = mAddPassword.getText().toString();
        feepassword = mFeeCollectionPassword.getText().toString();
        recoveryQuestion = mRecoveryQuestion.getText().toString();
        recoveryAnswer = mRecoveryAnswer.getText().toString();
        if (userName.equals("")) {
            mUserName.setError("Please Enter Your Name");
            isValid = false;
        }
        if (loginPassword.length() < 8) {
            mLoginPassword.setError("Please Enter 8 Character Password");
            isValid = false;
        }
        if (recoveryQuestion.length() == 0) {
            mRecoveryQuestion.setError("Please Enter Recovery Question");
            isValid = false;
        }
        if (recoveryAnswer.length() == 0) {
            mRecoveryAnswer.setError("Please Enter Recovery Answer");
            isValid = false;
        }
        if (isValid)
            new UploadDetails().execute();


    }

    private void initDialog() {
        // The dialog uses a light theme with no title bar. Its views are looked up through
        // imageDialog, not the activity, because they live in the dialog's layout.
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
            public void onClick(View view) {
                // Without storage read permission the request is made with code 1, and
                // onRequestPermissionsResult opens the gallery once it is granted.
                if (!HelperFunction.checkStorageReadPermission(Setting.this))
                    requestPermission();
                else openGallery();
            }
        });
    }

    private void setUpCamera() {
        dialogCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the helper's check fails, camera and both storage permissions are requested
                // together with code 3. The camera then opens only if the first of them, camera,
                // is granted.
                if (!HelperFunction.checkCameraPermission(Setting.this))
                    ActivityCompat.requestPermissions(Setting.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                else openCamera();
            }
        });


    }

    private void setUpCloseButton() {
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog.dismiss();
            }
        });
    }


    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail Bitmap in the
        // "data" extra. That is what onActivityResult reads for code 4.
        startActivityForResult(cameraIntent, 4);
    }

    private void setUpCancle() {
        dialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discards the chosen image and resets both previews to the default. Nothing is
                // uploaded and the stored picture is unchanged.
                localImagePath = null;
                imageDialog.dismiss();
                dialogTeacherImage.setImageResource(R.drawable.person);
                profileImage.setImageResource(R.drawable.person);
            }
        });
    }

    private void setUpOk() {
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog.dismiss();
                // The picture is only sent after OK. Picking an image alone just updates the
                // previews.
                UploadImage();
            }
        });
    }

    private void UploadImage() {
        if (localImagePath != null) {
            dialog.setMessage("Uploading Image...");
            dialog.setTitle("Please Wait");
            dialog.setCancelable(false);
            dialog.show();
            // The unsigned upload is given Session.IMAGEFOLDER, which Splash loads from Firebase,
            // as its upload preset.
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
                    // The "url" entry of the upload result becomes the value written into
                    // managerInfo.userImage.
                    imagePath = (String) resultData.get("url");
                    dialog.dismiss();
                    new UploadImage().execute();
                }

                @Override
                public void onError(String requestId, ErrorInfo error) {
                    dialog.dismiss();
                    // On upload failure nothing is written to the database and localImagePath is
                    // kept, so OK can be pressed again.
                    HelperFunction.showErrorDialog(Setting.this, "Error", error.getDescription());
                }

                @Override
                public void onReschedule(String requestId, ErrorInfo error) {
                }
            }).dispatch();

        } else dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results (code 2) carry a content URI directly. Camera results (code 4) carry a
        // Bitmap, which is saved through getImageUri to get a URI that both Picasso and the
        // uploader can read.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            localImagePath = data.getData();
        }
        if (requestCode == 4 && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            localImagePath = getImageUri(getApplicationContext(), photo);
        }
        // Runs for every result, including cancelled ones, reloading whatever localImagePath
        // currently holds into both previews.
        Picasso.get().load(localImagePath).placeholder(R.drawable.person).into(profileImage);
        Picasso.get().load(localImagePath).placeholder(R.drawable.person).into(dialogTeacherImage);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked: storage read for code 1, camera for code 3. A
        // denial does nothing further.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openGallery();
        else if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            openCamera();
    }

    /**
     * insertImage saves the bitmap into the device's media store under the title "Title" and
     * returns its content URI as a string, which is then parsed into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    private void openGallery() {
        // Lets the user pick any image-type content. The result comes back with code 2.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);

    }

    /**
     * Writes the form to the server, then restarts the app at HomeScreen so the new settings are
     * read again.
     */
    private class UploadDetails extends AsyncTask<Void, Void, Boolean> {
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
            if (!aBoolean)
                HelperFunction.showErrorDialog(Setting.this, "Error", error);
            else {
                // On success the toast tells the user to log in again. HomeScreen is started with
                // "exit" set to true, and the task is cleared so Back cannot return here.
                Toast.makeText(Setting.this, "Please Login In Again To Update Setting", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Setting.this, HomeScreen.class);
                intent.putExtra("exit", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String query;
                Database.getConnection();
                // The login table row is changed only when the password differs from the session
                // copy. Its userName column is matched against the session phone number. Updating
                // Session afterwards means a second submit with the same password skips this
                // statement.
                if (!loginPassword.equals(Session.getSession().getLoginPassword())) {
                    //Login Credential Update

                    query = "update " + LoginDatabase.loginTable + " set password = ? where userName = ?";
                    PreparedStatement statement1 = LoginDatabase.getConnection().prepareStatement(query);
                    statement1.setString(1, loginPassword);
                    statement1.setString(2, Session.getSession().getPhoneNo());
                    statement1.execute();
                    Session.getSession().setLoginPassword(loginPassword);
                }
                // Runs on every submit, after any password change. If it fails, a password update
                // already made by the first statement stays in place and Session already holds the
                // new password.
                PreparedStatement statement = LoginDatabase.getConnection().prepareStatement("update managerInfo set userName  = ? , recoveryQuestion = ? ,recoveryAnswer = ?  where phoneNo = ?");
                statement.setString(1, userName);
                statement.setString(2, recoveryQuestion);
                statement.setString(3, recoveryAnswer);
                statement.setString(4, Session.getSession().getPhoneNo());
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
     * Same dialog and success flow as UploadDetails, but it only stores the uploaded image URL.
     * The Session image path is not changed here.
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
            if (!aBoolean)
                HelperFunction.showErrorDialog(Setting.this, "Error", error);
            else {
                Toast.makeText(Setting.this, "Please Login In Again To Update Setting", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Setting.this, HomeScreen.class);
                intent.putExtra("exit", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The image URL is written into the same managerInfo row, matched by the session
                // phone number.
                PreparedStatement statement = LoginDatabase.getConnection().prepareStatement("update managerInfo set userImage   = ? where  phoneNo = ?");
                statement.setString(1, imagePath);
                statement.setString(2, Session.getSession().getPhoneNo());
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
