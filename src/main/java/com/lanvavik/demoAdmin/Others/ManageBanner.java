/*
 * Lets an admin list, add and remove banner images kept as rows of the BANNER table. On start,
 * LoadBanners reads every row into allBanner and binds it to the list through BannerAdapter. To
 * add an image, the user picks one from the gallery or camera in the image dialog;
 * onActivityResult stores it in localImagePath, and OK uploads it to Cloudinary. The UploadImage
 * task then inserts the returned url and reloads the list. A long press saves deleteIndex and,
 * after confirmation, RemoveImage deletes that row and drops it from allBanner, with all three
 * tasks sharing one ProgressDialog.
 */
package com.lanvavik.demoAdmin.Others;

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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.cloudinary.android.MediaManager;
import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;
import com.lanvavik.demoAdmin.Activity.HomeScreen;
import com.lanvavik.demoAdmin.Adapter.BannerAdapter;
import com.lanvavik.demoAdmin.CustomView.CustomConfirmationDialog;
import com.lanvavik.demoAdmin.Models.BannerModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

public class ManageBanner extends AppCompatActivity {

    ListView list;
    FloatingActionButton add;

    /**
     * Rows from the last LoadBanners run, in query order; the adapter is bound to this same list
     * object, so RemoveImage can drop an entry by position and only needs to notify the adapter.
     */
    ArrayList<BannerModel> allBanner = new ArrayList<>();
    BannerAdapter adapter;

    //image selection dialog
    Dialog imageDialog;
    ImageView dialogTeacherImage,dialogClose;
    Button dialogGallery,dialogCamera,dialogCancle,dialogOk;

    /**
     * Single progress dialog reused by the Cloudinary upload and by all three database tasks, so
     * only one of them should be showing it at a time.
     */
    ProgressDialog dialog;
    /**
     * Content Uri of the picked or captured image; null means nothing is chosen, and then OK
     * starts no upload.
     */
    Uri localImagePath;
    /**
     * Remote url filled in by the Cloudinary success callback and read by the UploadImage task, so
     * it has to be set before that task starts.
     */
    String imagePath;

    CustomConfirmationDialog confirmationDialog;
    /**
     * Position in allBanner picked by the last long press; RemoveImage reads it both for the row
     * number it deletes and for the entry it removes afterwards.
     */
    int deleteIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_banner);

        // init runs first because the dialog, list and add fields it fills are used by the
        // listener setup and by LoadBanners right after.
        init();
        initDialog();
        setUpAddButton();
        setUpListListener();


        new LoadBanners().execute();

        getSupportActionBar().setTitle("Add Center Image");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_option_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:finish();
                break;
            // The home menu item restarts HomeScreen in a fresh task, so this activity and
            // everything under it are cleared from the back stack.
            case R.id.home:
                Intent intent = new Intent(this, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            case R.id.info:
                HelperFunction.showErrorDialog(this, "Information", getResources().getString(R.string.add_image));
                break;
        }

        return true;
    }

    private void setUpListListener() {
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Stored in a field because RemoveImage takes no parameters and reads the position
                // from here.
                deleteIndex = position;
                confirmationDialog = new CustomConfirmationDialog(ManageBanner.this, "Remove This Image", "Do You Want To Remove This Image", new CustomConfirmationDialog.OnDialogCancleListener() {
                    @Override
                    public void onDialogCancle() {
                        confirmationDialog.dismiss();

                    }
                }, new CustomConfirmationDialog.OnDialogConfirmationListener() {
                    @Override
                    public void onDialogConfirm() {
                        confirmationDialog.dismiss();
                        new RemoveImage().execute();
                    }
                });

                confirmationDialog.show();
                return true;
            }
        });
    }

    private void setUpAddButton() {
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.show();
            }
        });
    }

    private void init(){
        dialog = new ProgressDialog(this);
        list = findViewById(R.id.list);
        add = findViewById(R.id.add);
    }

    private void initDialog(){
        // Built once with a full screen light theme and reused every time the add button is
        // pressed, so the preview keeps its last image until cancel resets it.
        imageDialog = new Dialog(this,android.R.style.Theme_Light_NoTitleBar);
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
                // Without read permission it asks under request code 1, and
                // onRequestPermissionsResult opens the gallery once that is granted.
                if (!HelperFunction.checkStorageReadPermission(ManageBanner.this)){
                    requestPermission();
                }else {
                    openGallery();
                }
            }
        });
    }

    private void setUpCamera() {
        dialogCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either permission is missing, camera and storage permissions are requested
                // together under code 3, and onRequestPermissionsResult opens the camera after the
                // grant.
                if(!HelperFunction.checkCameraPermission(ManageBanner.this) || !HelperFunction.checkStorageReadPermission(ManageBanner.this) ){
                    ActivityCompat.requestPermissions(ManageBanner.this,new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},3);
                }else {
                    openCamera();
                }
            }
        });
    }

    private void setUpCloseButton(){
        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 4 routes the result to the camera branch of onActivityResult.
        startActivityForResult(cameraIntent,4);
    }

    private void setUpCancle() {
        dialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the path makes a later OK press upload nothing.
                localImagePath = null;
                imageDialog.dismiss();
                dialogTeacherImage.setImageResource(R.drawable.person);
            }
        });
    }

    private void setUpOk() {
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker dialog is closed before the upload so that only the progress dialog
                // stays on screen.
                imageDialog.dismiss();
                UploadImage();
            }
        });
    }

    /**
     * Uploading happens in two stages: the file goes to Cloudinary first, and only after a
     * successful upload is the returned url written to the table.
     */
    private void UploadImage() {
        if (localImagePath != null){
            dialog.setMessage("Uploading Image...");
            dialog.setTitle("Please Wait");
            dialog.setCancelable(false);
            dialog.show();

            MediaManager.get()
                    .upload(localImagePath)
                    .unsigned(Session.IMAGEFOLDER)
                    .callback(new UploadCallback() {
                        @Override
                        public void onStart(String requestId) {

                        }

                        @Override
                        public void onProgress(String requestId, long bytes, long totalBytes) {
                            dialog.setMessage("Uploading Image...");
                        }

                        @Override
                        public void onSuccess(String requestId, Map resultData) {
                            // The "url" entry of the Cloudinary result map is the address of the
                            // uploaded image that is stored in the table.
                            imagePath = (String )resultData.get("url");
                            dialog.dismiss();
                            // This constructs the inner AsyncTask class named UploadImage, not a
                            // recursive call to this method.
                            new UploadImage().execute();
                        }

                        @Override
                        public void onError(String requestId, ErrorInfo error) {
                            dialog.dismiss();
                            HelperFunction.showErrorDialog(ManageBanner.this,"Error",error.getDescription());
                        }

                        @Override
                        public void onReschedule(String requestId, ErrorInfo error) {

                        }
                    }).dispatch();
        }else {
            // With no image chosen, no upload is started and the progress dialog is only
            // dismissed.
            dialog.dismiss();
        }
    }

    private void requestPermission() {
        // Request code 1 tells onRequestPermissionsResult to open the gallery after the grant.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result for request code 100 returns early and skips the preview refresh
        // below.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            return;
        }

        // Code 2 comes from openGallery, whose result carries the chosen image's Uri directly.
        if (requestCode == 2 && resultCode == RESULT_OK){
            localImagePath = data.getData();
        }

        if (requestCode==4 && resultCode == RESULT_OK){
            Bitmap image = (Bitmap) data.getExtras().get("data");

            // the camera only returns a thumbnail bitmap, so store it to get a uri for upload
            localImagePath = getImageUri(getApplicationContext(), image);

        }

        // Runs for every result except code 100 with OK, including cancelled picks, so the preview
        // always shows the current localImagePath, falling back to the person placeholder.
        Picasso.get()
                .load(localImagePath)
                .placeholder(R.drawable.person)
                .into(dialogTeacherImage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked; for code 3 that entry is the CAMERA permission.
        if (requestCode == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }else if (requestCode==3 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            openCamera();
        }
    }

    /**
     * Returns a content Uri for a camera bitmap by inserting it into the MediaStore images
     * collection with the title "Title".
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        // insertImage returns the new entry's Uri as a string, which is parsed back into a Uri for
        // Picasso and the upload.
        return Uri.parse(path);
    }

    private void openGallery(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Code 2 sends the picked image to the gallery branch of onActivityResult.
        startActivityForResult(intent,2);
    }



    /**
     * Runs the BANNER query off the UI thread and, on success, rebinds the list on the UI thread;
     * it is started on create and again after each insert.
     */
    private class LoadBanners extends AsyncTask<Void,Void,Boolean>{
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

            if (!aBoolean){
                HelperFunction.showErrorDialog(ManageBanner.this,"Error",error);
                return;
            }

            // A new adapter is built on each load instead of notifying, so the list always
            // reflects the freshly filled allBanner.
            adapter = new BannerAdapter(ManageBanner.this,allBanner);
            list.setAdapter(adapter);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // Columns are read by position (1 no, 2 imagePath, 3 uploadDate), so the select
                // order must match the getInt and getString calls below.
                PreparedStatement loadStat = Database.getConnection().prepareStatement("select no,imagePath,uploadDate from BANNER");
                ResultSet rs = loadStat.executeQuery();

                // Cleared only after the query succeeds, so a failed query leaves the previously
                // loaded rows in place.
                allBanner.clear();

                while (rs.next()){
                    int no = rs.getInt(1);
                    String imagePath = rs.getString(2);
                    String uploadDate = rs.getString(3);

                    BannerModel model = new BannerModel();
                    model.setNo(no);
                    model.setImagePath(imagePath);
                    model.setDate(uploadDate);

                    allBanner.add(model);
                }
            }catch (SQLException e){
                // The message is kept for onPostExecute, which shows it on the UI thread.
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return  true;
        }
    }

    /**
     * Inserts the uploaded image's url with today's date, then reloads the list on success.
     */
    private class UploadImage extends AsyncTask<Void,Void,Boolean>{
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
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            dialog.dismiss();

            if (!aBoolean){
                HelperFunction.showErrorDialog(ManageBanner.this,"Error",error);
                return;
            }

            // A full reload brings in the new row together with the number the table gave it,
            // which RemoveImage needs later.
            new LoadBanners().execute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // The no column is left out, so its value comes from the table itself.
                PreparedStatement insertStat = Database.getConnection().prepareStatement("insert into BANNER (imagePath,uploadDate) values (?,?)");

                insertStat.setString(1,imagePath);
                insertStat.setString(2,HelperFunction.getCurrentDate());

                 insertStat.execute();
            }catch (SQLException e){
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return  true;
        }
    }

    /**
     * Deletes the row at deleteIndex from the table and then removes the same position from the
     * shown list.
     */
    private class RemoveImage extends AsyncTask<Void,Void,Boolean>{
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

            if (!aBoolean){
                HelperFunction.showErrorDialog(ManageBanner.this,"Error",error);
                return;
            }
            // The local entry is removed only after the delete succeeds, so a failed delete leaves
            // the list unchanged.
            allBanner.remove(deleteIndex);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                Connection connection = Database.getConnection();
                // The row number of the model at the saved position is the delete key, not the
                // list position itself.
                BannerModel model = allBanner.get(deleteIndex);

                PreparedStatement deleteStat = connection.prepareStatement("delete from BANNER where no = ?");
                deleteStat.setInt(1,model.getNo());

                deleteStat.execute();
            }catch (SQLException e){
                error = e.getMessage();
                errorCode = e.getErrorCode();
                return false;
            }
            return  true;
        }
    }



}
