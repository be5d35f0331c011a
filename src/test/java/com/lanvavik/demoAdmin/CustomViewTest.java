/*
 * Robolectric tests for the repeated row views (teacher batch, batch day and student subject) on
 * the screens that add them, each run against a reset database with a signed-in user and a seeded
 * batch. Each test starts a screen, adds or fills a row through TestSupport helpers, and then
 * checks spinner selections, the times a row displays, or the STUDENTBATCH row written on submit.
 * The time checks read the row's private picker and dialog fields by reflection, so they depend on
 * those field names staying as they are.
 */
package com.lanvavik.demoAdmin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.lanvavik.demoAdmin.Activity.Batch.AddBatch;
import com.lanvavik.demoAdmin.Activity.Student.AddStudent;
import com.lanvavik.demoAdmin.Activity.Teacher.AddTeacher;
import com.lanvavik.demoAdmin.CustomView.CustomBatchDayView;
import com.lanvavik.demoAdmin.Models.BatchModel;
import com.lanvavik.demoAdmin.Models.ClassModel;
import com.lanvavik.demoAdmin.Models.SubjectModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;

/** The shared rows (batch day, student subject, teacher batch) and their adapters, on the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewTest {

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
        startImageServices();
        // Seeds the batch that the spinner checks below expect as the first selection in each
        // spinner.
        TeacherTest.seedBatchWithoutTeacher();
    }

    @Test
    public void teacherBatchRowSpinnersAnswerTheirSelectedItems() throws Exception {
        AddTeacher screen = start(AddTeacher.class);
        // The add button appends a teacher batch row to batchHolder, and the test reads the first
        // child.
        click(screen.getWindow().getDecorView(), R.id.addBtn);
        View row = ((ViewGroup) screen.findViewById(R.id.batchHolder)).getChildAt(0);
        assertEquals("CLASS 10", ((ClassModel) ((Spinner) row.findViewById(R.id.classSpinner)).getSelectedItem()).getClassName());
        assertEquals("MATHEMATICS", ((SubjectModel) ((Spinner) row.findViewById(R.id.subjectSpinner)).getSelectedItem()).getSubjectName());
        assertEquals("B000001", ((BatchModel) ((Spinner) row.findViewById(R.id.batchSpinner)).getSelectedItem()).getBatchCode());
    }

    @Test
    public void batchDayShowsTwelveForNoonAndMidnight() throws Exception {
        AddBatch screen = start(AddBatch.class);
        click(screen.getWindow().getDecorView(), R.id.addBtn);
        ViewGroup holder = screen.findViewById(R.id.batchHolder);
        // Takes the last child, which is the row the click just added.
        CustomBatchDayView day = (CustomBatchDayView) holder.getChildAt(holder.getChildCount() - 1);
        // Noon (hour 12) must show as 12 PM and midnight (hour 0) as 12 AM, not 00. Hour 14 shows
        // as 02 PM, so hours are zero-padded to two digits.
        assertEquals("12:30 PM", pickTime(day, R.id.sTime, "fromTimePicker", "fromDialog", 12, 30));
        assertEquals("12:15 AM", pickTime(day, R.id.eTime, "toTimePicker", "toDialog", 0, 15));
        assertEquals("02:05 PM", pickTime(day, R.id.sTime, "fromTimePicker", "fromDialog", 14, 5));
        // The getters must match the shown text, and the second start-time pick must replace the
        // first.
        assertEquals("12:15 AM|02:05 PM", day.getETime() + "|" + day.getSTime());
    }

    @Test
    public void studentSubjectRowTakesAClearedFeeAsTheWholeDiscount() throws Exception {
        AddStudent screen = start(AddStudent.class);
        StudentTest.fillStudent(screen);
        // With the fee cleared, the discount field is expected to take the whole batch fee of
        // 1000. The row written below is then fee 0, batchFee 1000, discount 1000.
        type(screen, R.id.fees, "");
        assertEquals("1000", text(screen.getWindow().getDecorView(), R.id.discountAmount));
        click(screen.getWindow().getDecorView(), R.id.submit);
        // Submission writes in the background, so the test polls for the student row before it
        // checks the batch row.
        waitUntil(() -> "1".equals(query("select count(*) from STUDENT")));
        assertEquals("B000001|0|1000|1000", query("select concat_ws('|',b.batchCode,b.fee,b.batchFee,b.discount) from STUDENTBATCH b, STUDENT s "
                + "where b.studentCode = s.studentCode and s.studentName = 'Neha Sharma'"));
    }

    /** Opens the row's time dialog, sets the picker to the hour (0-23) and minute, confirms, and returns the time shown. */
    private static String pickTime(CustomBatchDayView day, int id, String picker, String dialog, int hour, int minute) throws Exception {
        // The click creates and shows the dialog that the named fields then hold. Reading them
        // before the click would find nothing to set.
        day.findViewById(id).performClick();
        TimePicker timePicker = (TimePicker) field(day, picker);
        // setCurrentHour takes a 24-hour value, so 0 means midnight and 14 means 2 PM.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        ((AlertDialog) field(day, dialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted UI work so the view shows the confirmed time before it is read.
        idle();
        return text(day, id);
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the runtime class and skips superclasses. A renamed field
        // throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
