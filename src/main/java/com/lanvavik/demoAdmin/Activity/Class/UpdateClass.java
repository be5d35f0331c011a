/*
 * Lets an administrator rename or soft-delete one class of the current session's center, working
 * against the remote database through JDBC on AsyncTask background threads. On start LoadDetails
 * fills allClasses and binds it to the spinner, so a spinner position is also an index into
 * allClasses. Renaming runs validate, then UpdateClassInfromation, which changes the class row and
 * the students' copy of the class name in one transaction. Deleting runs FetchBatchInformation to
 * count the subjects, batches, and teacher and student assignments reached from the class, and
 * shows them in infoDialog. On confirm, DeleteClassInformation marks them all deleted in one
 * transaction. The tasks share the activity fields oldClassCode, oldClassName and newClassName and
 * a single progress dialog.
 */
package com.lanvavik.demoAdmin.Activity.Class;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavik.demoAdmin.Adapter.ClassAdapter;
import com.lanvavik.demoAdmin.CustomView.CustomConfirmationDialog;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.ServerConnection.Database;
import com.lanvavik.demoAdmin.ServerConnection.LocalDatabaseConnection;
import com.lanvavik.demoAdmin.Session.Session;
import com.lanvavik.demoAdmin.Util.HelperFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Acts as the listener for both buttons of confirmationDialog, so its onDialogConfirm and
 * onDialogCancle methods are the callbacks that dialog invokes.
 */
public class UpdateClass extends AppCompatActivity implements CustomConfirmationDialog.OnDialogConfirmationListener, CustomConfirmationDialog.OnDialogCancleListener {
        Spinner mClassSpinner;
        EditText mNewClassName;
        Button mSubmitButton;
        Button mDeleteButton;

        /**
         * Holds the classes in the order LoadDetails read them; because the spinner adapter is
         * built from this same list, getSelectedItemPosition indexes it directly.
         */
        ArrayList<ClassModel> allClasses;
        /**
         * Code of the class being renamed or deleted; validate sets it for renames and
         * FetchBatchInformation.onPreExecute sets it for deletes, and the background tasks then
         * read it.
         */
        String oldClassCode;
        /**
         * Upper-cased text from mNewClassName, stored only after validate has read it.
         */
        String newClassName;
        String oldClassName;

        /**
         * One progress dialog shared by all four tasks; each task sets its own title and message
         * before showing it and dismisses it in onPostExecute.
         */
        ProgressDialog dialog;
        CustomConfirmationDialog confirmationDialog;

        /**
         * Custom dialog listing how many subjects, batches, and teacher and student assignments a
         * delete will affect, with a backup checkbox and confirm and cancel buttons.
         */
        Dialog infoDialog;
        Button infoConfirm, infoCancle;
        TextView mTeacherCount, mStudentCount, mBatchCount, mSubjectCount;
        CheckBox studentBackup;
        /**
         * Copy of the studentBackup checkbox, taken on the UI thread when a delete starts.
         */
        boolean backup;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_update_class);
                getSupportActionBar().setTitle("Update Class");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // init must run before the setUp methods, since they attach listeners to the views
                // and dialog buttons it looks up.
                init();
                setUpSubmitButton();
                setUpDeleteButton();
                setUpInfoConfirm();
                setUpInfoCancle();

                // Loading starts last, so the spinner and progress dialog already exist when its
                // callbacks run.
                new LoadDetails().execute();
        }

        private void init() {
                dialog = new ProgressDialog(this);
                mClassSpinner = (Spinner) findViewById(R.id.classSpinner);
                mNewClassName = (EditText) findViewById(R.id.newClassName);
                mSubmitButton = (Button) findViewById(R.id.submit);
                mDeleteButton = (Button) findViewById(R.id.delete);
                allClasses = new ArrayList<ClassModel>();
                // Both listener arguments are this activity, so confirming or cancelling routes
                // back to onDialogConfirm or onDialogCancle.
                confirmationDialog = new CustomConfirmationDialog(
                        this,
                        "Confirmation",
                        "Do you really want to delete this class,all the student,teacher,batches,subject associated with this class will also be deleted",
                        this,
                        this);
                // The count views, buttons and checkbox are looked up inside infoDialog's own
                // layout rather than the activity's, because they live in
                // dialog_delete_class_confirmation.
                infoDialog = new Dialog(this, R.style.AlertDialogCustom);
                infoDialog.setContentView(R.layout.dialog_delete_class_confirmation);
                mSubjectCount = (TextView) infoDialog.findViewById(R.id.subjectCount);
                mBatchCount = (TextView) infoDialog.findViewById(R.id.batchCount);
                mTeacherCount = (TextView) infoDialog.findViewById(R.id.teacherCount);
                mStudentCount = (TextView) infoDialog.findViewById(R.id.studentCount);
                infoCancle = (Button) infoDialog.findViewById(R.id.cancle);
                infoConfirm = (Button) infoDialog.findViewById(R.id.confirm);
                studentBackup = (CheckBox) infoDialog.findViewById(R.id.backup);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                getMenuInflater().inflate(R.menu.home_option_menu, menu);
                return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                // The home arrow closes the screen and the info item shows this screen's help
                // text; every item, handled or not, is reported as consumed by returning true.
                switch (item.getItemId()) {
                        case android.R.id.home:
                                finish();
                                break;
                        case R.id.info:
                                HelperFunction.showErrorDialog(this,
                                        "Information",
                                        getResources().getString(R.string.update_class_screen)
                                );
                                break;
                }
                return true;
        }

        private void setUpSubmitButton() {
                mSubmitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // validate also stores oldClassCode, oldClassName and
                                // newClassName, which the update task reads, so it must run before
                                // the task starts.
                                if (validate()) {
                                        new UpdateClassInfromation().execute();
                                }
                        }
                });
        }

        private void setUpDeleteButton() {
                mDeleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Delete goes through three steps: count what hangs off the class,
                                // show those counts in infoDialog, and delete only when
                                // infoConfirm is pressed. Until the list has loaded no class is
                                // selected.
                                if (mClassSpinner.getSelectedItemPosition() == Spinner.INVALID_POSITION) {
                                        HelperFunction.showToast(UpdateClass.this, "Please Select A Class To Delete");
                                        return;
                                }
                                // AsyncTask.execute runs onPreExecute on this thread before
                                // returning, so the task reads the selected position checked just
                                // above.
                                new FetchBatchInformation().execute();
                        }
                });
        }

        /**
         * Returns false and shows a toast at the first failing check. For example, with old name
         * "TEN", an entry of "ten" becomes "TEN" and is rejected as unchanged, while "ten a"
         * becomes "TEN A" and passes.
         */
        private boolean validate() {
                int selectedPosition = mClassSpinner.getSelectedItemPosition();
                if (selectedPosition == Spinner.INVALID_POSITION) {
                        HelperFunction.showToast(this, "Please Select A Class To Update");
                        return false;
                }
                // The position maps into allClasses because the adapter was built from that list.
                ClassModel selectedClass = allClasses.get(selectedPosition);
                oldClassCode = selectedClass.getClassCode();
                oldClassName = selectedClass.getClassName();

                // Input is upper-cased before any check, so both the empty test and the comparison
                // with the stored name use the upper-case form.
                newClassName = mNewClassName.getText().toString().toUpperCase();
                if (newClassName.equals("")) {
                        mNewClassName.requestFocus();
                        HelperFunction.showToast(this, "Please Enter Class Name");
                        return false;
                }
                if (newClassName.equals(oldClassName)) {
                        HelperFunction.showToast(this, "New and Old class name are same");
                        return false;
                }

                return true;
        }

        private void setUpInfoConfirm() {
                infoConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The info dialog is closed first so that only the delete task's
                                // progress dialog is on screen while it runs.
                                infoDialog.dismiss();
                                new DeleteClassInformation().execute();
                        }
                });
        }

        private void setUpInfoCancle() {
                infoCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Cancelling only hides the dialog; nothing has been changed in
                                // the database at this point.
                                infoDialog.dismiss();
                        }
                });
        }

        @Override
        public void onDialogCancle() {
                confirmationDialog.dismiss();
        }

        @Override
        public void onDialogConfirm() {
                // This path skips the counts in infoDialog and deletes the class held in
                // oldClassCode directly.
                new DeleteClassInformation().execute();
                confirmationDialog.dismiss();
        }

        /**
         * Loads the center's non-deleted classes into allClasses. A SQLException records error and
         * errorId, and onPostExecute shows them instead of closing the screen as for no classes.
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
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        dialog.dismiss();
                        if (!aBoolean) {
                                HelperFunction.showErrorDialog(UpdateClass.this, "Error : " + errorId, error);
                                return;
                        }
                        // An empty list with no error means the center has no active classes; the
                        // screen closes because there is nothing to rename or delete.
                        if (allClasses.size() == 0) {
                                HelperFunction.showToast(UpdateClass.this, "Please Add Class First");
                                finish();
                                return;
                        }
                        // The adapter is set only here. After an error the spinner has no items,
                        // so both buttons report that no class is selected.
                        ClassAdapter classAdapter = new ClassAdapter(UpdateClass.this, allClasses);
                        mClassSpinner.setAdapter(classAdapter);
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                        super.onProgressUpdate(values);
                        dialog.dismiss();
                        HelperFunction.showErrorDialog(UpdateClass.this,
                                "Error : " + errorId,
                                error
                        );
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                        // Only rows with deleted = 0 are listed, so classes soft-deleted by
                        // DeleteClassInformation disappear from the spinner.
                        String query =
                                "select c.classCode," +
                                        "c.className " +
                                        "from CLASS c where c.centerCode = ?"
                                        + " and deleted = 0";
                        try {
                                Connection con = Database.getConnection();
                                PreparedStatement statement = con.prepareStatement(query);
                                // Filtering by the session's center code keeps other centers'
                                // classes out of the list.
                                statement.setString(1, Session.getSession().getCenterCode());
                                ResultSet resultSet = statement.executeQuery();
                                // Rows are appended in result-set order; the query has no ORDER
                                // BY, so the spinner shows them in whatever order the database
                                // returns.
                                while (resultSet.next()) {
                                        String classCode = resultSet.getString(1);
                                        String className = resultSet.getString(2);
                                        ClassModel classModel = new ClassModel();
                                        classModel.setClassCode(classCode);
                                        classModel.setClassName(className);
                                        // allClasses is filled on the background thread and read
                                        // by the UI only in onPostExecute, which runs after this
                                        // method has returned.
                                        allClasses.add(classModel);
                                }
                        } catch (SQLException e) {
                                error = e.getMessage();
                                errorId = e.getErrorCode();
                                return false;
                        }
                        return true;
                }
        }

        /**
         * Renames the class and updates the class name copied into STUDENT rows inside one
         * transaction, so both updates are committed or neither is.
         */
        private class UpdateClassInfromation extends AsyncTask<Void, Void, Boolean> {
                String error;
                int errorId;

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        dialog.dismiss();
                        if (!aBoolean) {
                                // The dialog text is fixed here; the driver message stored in
                                // error is not shown, only its error code in the title.
                                HelperFunction.showErrorDialog(UpdateClass.this,
                                        "Error : " + errorId,
                                        "Some error while updaing "
                                );
                                return;
                        }
                        Toast.makeText(UpdateClass.this, "Class Updated", Toast.LENGTH_SHORT).show();
                        // reopen the screen so the class list is reloaded
                        Intent intent = new Intent(UpdateClass.this, UpdateClass.class);
                        startActivity(intent);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                        String query = "update CLASS set className = ? where classCode = ? and centerCode = ?";
                        // Students are matched by the old name rather than the class code; MySQL's
                        // BINARY makes the comparison byte for byte, so letter case must match
                        // exactly.
                        String studentQuery = "update STUDENT SET className = ? where Binary className = ? and centerCode = ?";
                        String centerCode = Session.getSession().getCenterCode();
                        Connection con = null;
                        try {
                                con = Database.getConnection();
                                // Auto-commit is turned off so both updates stay pending until the
                                // commit below and can be rolled back together.
                                con.setAutoCommit(false);
                                PreparedStatement statement1 = con.prepareStatement(query);
                                statement1.setString(1, newClassName);
                                statement1.setString(2, oldClassCode);
                                // The centerCode condition limits the rename to rows of the
                                // session's center.
                                statement1.setString(3, centerCode);
                                statement1.execute();

                                PreparedStatement statement2 = con.prepareStatement(studentQuery);
                                statement2.setString(1, newClassName);
                                statement2.setString(2, oldClassName);
                                statement2.setString(3, centerCode);
                                statement2.execute();
                                LocalDatabaseConnection.InsertLog(UpdateClass.this, " Class name changed. " + oldClassName + " to " + newClassName);
                                con.commit();
                        } catch (SQLException e) {
                                error = e.getMessage();
                                errorId = e.getErrorCode();
                                try {
                                        // Rollback discards whichever update had already run; con
                                        // is null only if getConnection itself threw. A failed
                                        // rollback is printed and the task still returns false.
                                        if (con != null) con.rollback();
                                } catch (SQLException e1) {
                                        e1.printStackTrace();
                                        return false;
                                }
                                return false;
                        }
                        return true;
                }
        }

        /**
         * Counts the distinct subjects, batches, teacher-batch rows and student-batch rows
         * reachable from the class in oldClassCode, and shows them in infoDialog before anything
         * is deleted.
         */
        private class FetchBatchInformation extends AsyncTask<Void, Void, Boolean> {
                String error;
                int errorId;
                int classCount, subjectCount, batchCount, teacherCount, studentCount;
                boolean backupEnabled;

                @Override
                protected void onPreExecute() {
                        super.onPreExecute();
                        // oldClassCode is taken here on the UI thread, so this task and the later
                        // DeleteClassInformation both use the class selected when Delete was
                        // pressed.
                        oldClassCode = allClasses.get(mClassSpinner.getSelectedItemPosition()).getClassCode();
                        dialog.setMessage("Loading Batch Information");
                        dialog.setTitle("Please Wait");
                        dialog.show();
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        dialog.dismiss();
                        if (!aBoolean) {
                                HelperFunction.showErrorDialog(UpdateClass.this, "Error : " + errorId, error);
                                return;
                        }
                        infoDialog.show();
                        // Counts are turned into strings with + "" because setText(int) would
                        // treat the number as a resource id.
                        mSubjectCount.setText(subjectCount + "");
                        mBatchCount.setText(batchCount + "");
                        mTeacherCount.setText(teacherCount + "");
                        mStudentCount.setText(studentCount + "");
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                        Connection con = null;
                        try {
                                con = Database.getConnection();
                                // Left outer joins keep the class row even when it has no
                                // subjects, batches or assignments, and COUNT(DISTINCT) ignores
                                // the resulting NULLs, so those counts show as zero. DISTINCT also
                                // keeps the joins from inflating the totals: one batch with 3
                                // teacher rows and 4 student rows yields 12 joined rows, but the
                                // counts come out as 3 and 4.
                                String query1 = "select count(distinct C.classcode),count(distinct S.subjectcode),count(distinct B.batchcode)," +
                                        "count(distinct TB.no) ,count(distinct SB.no )" +
                                        "from CLASS C left outer join SUBJECT S ON C.CLASSCODE = S.CLASSCODE " +
                                        "LEFT OUTER JOIN BATCH B ON B.SUBJECTCODE = S.SUBJECTCODE " +
                                        "LEFT OUTER JOIN TEACHERBATCH TB ON TB.BATCHCODE = B.BATCHCODE " +
                                        "LEFT OUTER JOIN STUDENTBATCH SB ON SB.BATCHCODE = B.BATCHCODE " +
                                        "where C.classCode = ?";
                                PreparedStatement preparedStatement1 = con.prepareStatement(query1);
                                preparedStatement1.setString(1, oldClassCode);
                                Statement statement1 = con.createStatement();
                                ResultSet resultSet1 = preparedStatement1.executeQuery();
                                // The aggregate query returns a single row; if no class matches
                                // the code, every count is zero.
                                if (resultSet1.next()) {
                                        classCount = resultSet1.getInt(1);
                                        subjectCount = resultSet1.getInt(2);
                                        batchCount = resultSet1.getInt(3);
                                        teacherCount = resultSet1.getInt(4);
                                        studentCount = resultSet1.getInt(5);
                                }
                        } catch (SQLException e) {
                                error = e.getMessage();
                                errorId = e.getErrorCode();
                                try {
                                        if (con != null) con.rollback();
                                } catch (SQLException e1) {
                                        e1.printStackTrace();
                                        return false;
                                }
                                return false;
                        }
                        return true;
                }
        }

        /**
         * Soft-deletes the class and everything linked to it by setting deleted = 1, inside one
         * transaction, so a failure part way through leaves no row marked.
         */
        private class DeleteClassInformation extends AsyncTask<Void, Void, Boolean> {
                String error;
                int errorId;

                @Override
                protected void onPreExecute() {
                        super.onPreExecute();
                        // The checkbox is read here on the UI thread, because views must not be
                        // touched from doInBackground.
                        backup = studentBackup.isChecked();
                        dialog.setTitle("Deleting Class Information");
                        dialog.setMessage("Please Wait");
                        dialog.show();
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (!aBoolean) {
                                dialog.dismiss();
                                HelperFunction.showErrorDialog(UpdateClass.this, "Error : " + errorId, "Error while deleting class.\nDetail : \n" + error);
                                return;
                        }
                        dialog.dismiss();
                        // On success this logs the deletion and replaces the screen with a fresh
                        // UpdateClass; if no classes remain, the new screen's LoadDetails closes
                        // it with the "Please Add Class First" toast.
                        LocalDatabaseConnection.InsertLog(UpdateClass.this, oldClassName + " is deleted by " + Session.getSession().getUserName());
                        Intent intent = new Intent(UpdateClass.this, UpdateClass.class);
                        startActivity(intent);
                        finish();
                }

                /**
                 * Binds each value in turn to the statement's single parameter and sends them all
                 * in one batch; the changes take effect only when the surrounding transaction
                 * commits.
                 */
                private void executeUpdateBatch(Connection con, String query, HashSet<String> values) throws SQLException {
                        PreparedStatement updateStatement = con.prepareStatement(query);
                        for (String value : values) {
                                updateStatement.setString(1, value);
                                updateStatement.addBatch();
                        }
                        updateStatement.executeBatch();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                        HashSet<String> classCodes = new HashSet<String>();
                        HashSet<String> subjectCodes = new HashSet<String>();
                        HashSet<String> batchCodes = new HashSet<String>();
                        HashSet<String> teacherBatchNos = new HashSet<String>();
                        HashSet<String> studentBatchNos = new HashSet<String>();
                        Connection con = null;
                        try {

                                con = Database.getConnection();
                                con.setAutoCommit(false);
                                // Uses the same joins as the count query but without aggregation,
                                // so each combination of subject, batch, teacher row and student
                                // row comes back as a separate row.
                                String batchQuery = "select C.classcode,S.subjectcode,B.batchcode,TB.no,SB.no from CLASS C left outer join SUBJECT S ON C.CLASSCODE = S.CLASSCODE " +
                                        "LEFT OUTER JOIN BATCH B ON B.SUBJECTCODE = S.SUBJECTCODE " +
                                        "LEFT OUTER JOIN TEACHERBATCH TB ON TB.BATCHCODE = B.BATCHCODE " +
                                        "LEFT OUTER JOIN STUDENTBATCH SB ON SB.BATCHCODE = B.BATCHCODE " +
                                        "where C.classCode = ?";
                                PreparedStatement preparedStatement = con.prepareStatement(batchQuery);
                                preparedStatement.setString(1, oldClassCode);
                                ResultSet resultSet = preparedStatement.executeQuery();
                                while (resultSet.next()) {
                                        String classCode = resultSet.getString(1);
                                        // getString returns null where a left join found nothing,
                                        // so a class without subjects puts null into subjectCodes,
                                        // and the matching update's WHERE ... = NULL matches no
                                        // row.
                                        String subjectCode = resultSet.getString(2);
                                        String batchCode = resultSet.getString(3);
                                        int teacherBatchNo = resultSet.getInt(4);
                                        int studentBatchNo = resultSet.getInt(5);

                                        // the joined rows repeat codes, so each code is collected once before batching
                                        classCodes.add(classCode);
                                        subjectCodes.add(subjectCode);
                                        batchCodes.add(batchCode);
                                        teacherBatchNos.add(String.valueOf(teacherBatchNo));
                                        studentBatchNos.add(String.valueOf(studentBatchNo));
                                }
                                // Updates run from parent to child (class, subjects, batches, then
                                // the teacher and student batch links), all on the same
                                // uncommitted connection.
                                executeUpdateBatch(con, "update CLASS set deleted = 1 WHERE CLASSCODE = ?", classCodes);
                                executeUpdateBatch(con, "update SUBJECT set deleted = 1 WHERE SUBJECTCODE = ?", subjectCodes);
                                executeUpdateBatch(con, "update BATCH set deleted = 1  WHERE BATCHCODE = ?", batchCodes);
                                executeUpdateBatch(con, "update TEACHERBATCH set deleted = 1  WHERE NO = ?", teacherBatchNos);
                                executeUpdateBatch(con, "update STUDENTBATCH set deleted = 1  WHERE NO = ?", studentBatchNos);
                                // Students are matched by class code rather than through the
                                // joins, so students of the class who have no batch assignment are
                                // marked as well.
                                PreparedStatement studentStatement = con.prepareStatement("update STUDENT set deleted = 1 where classCode = ?");
                                studentStatement.setString(1, oldClassCode);
                                studentStatement.executeUpdate();
                                // Commit comes after every update, so the rollback in the catch
                                // block undoes all of them if any step fails.
                                con.commit();
                                LocalDatabaseConnection.InsertLog(UpdateClass.this, "  " + oldClassName + " is removed");
                        } catch (SQLException e) {
                                error = e.getMessage();
                                errorId = e.getErrorCode();
                                try {
                                        // As in the rename task, a failed rollback is only
                                        // printed, and the task still returns false so
                                        // onPostExecute shows the error.
                                        if (con != null) con.rollback();
                                } catch (SQLException e1) {
                                        e1.printStackTrace();
                                        return false;
                                }
                                return false;
                        }
                        return true;
                }
        }
}
