/*
 * Robolectric tests that drive the teacher payment screens end to end, against the seeded database
 * and a receipt printer started for each test. Setup puts every teacher on the same paid-till
 * date. It also adds a percentage teacher, T000002, who holds batch B000001 at 40 % and collected
 * two of today's three student fees. Monthly payments are opened from teacher list position 0 and
 * percentage payments from position 1, through teacherFromList. Each test then submits, checks the
 * TEACHERPAYMENT, TEACHER and STUDENTFEE rows, and waits for the printed receipt. The last two
 * tests cover the payment records list, its detail screen, reprinting and the load-more footer.
 */
package com.lanvavik.demoAdmin;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.Payment.TeacherPaymentList;
import com.lanvavik.demoAdmin.Activity.Payment.TeacherPaymentPercentage;
import com.lanvavik.demoAdmin.Activity.Payment.TeacherPaymentReportDetail;
import com.lanvavik.demoAdmin.Activity.Payment.TeacherPaymentReportList;
import com.lanvavik.demoAdmin.Activity.Payment.TeacherPaymentScreen;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;

import printer.NetworkPrinter;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Teacher payments (monthly and percentage) and their records. */
@RunWith(RobolectricTestRunner.class)
public class TeacherPaymentTest {
    /**
     * Receives what the screens print. It is started before each test and stopped after it, so
     * received() holds only the current test's output.
     */
    NetworkPrinter printer;
    /**
     * Date written into the seeded fees, and expected back as the paidOn of every new payment.
     */
    final LocalDate today = LocalDate.now();

    @Before
    public void signedIn() throws Exception {
        // The database is reset before signing in, so each test works on the same seeded rows
        // whatever the previous test wrote.
        resetDatabase();
        signIn();
        printer = startPrinter();
        // Every teacher, the seeded T000001 included, gets the same paid-till date; the monthly
        // screen counts the months it offers from there.
        exec("update TEACHER set lastPaymentDate = ?, paidTill = ?", PAID_TILL.toString(), PAID_TILL.toString());
        // Percentage teacher (payType 0) with no monthly amount. It is second in the teacher list,
        // which is why teacherFromList(1) opens it.
        exec("insert into TEACHER (no,teacherCode,teacherName,phoneNo,payType,createdBy,centerCode,lastPaymentDate,joiningDate,paidTill) "
                + "values (2,'T000002','Share Teacher','5550000102',0,'5550000001','000',?,?,?)", PAID_TILL.toString(), PAID_TILL.toString(), PAID_TILL.toString());
        exec("insert into BATCH (no,batchCode,batchDescription,subjectCode,teacherCode,createdBy,centerCode) "
                + "values (1,'B000001','CLASS 10 - MATHEMATICS','S000001','T000002','5550000001','000')");
        // 40 is the share rate: T000002's fees today total 900 + 600 = 1500, and 40 % of that is
        // the 600 the percentage screen shows.
        exec("insert into TEACHERBATCH (teacherCode,batchCode,percentage,centerCode,joiningDate) values ('T000002','B000001',40,'000',?)", PAID_TILL.toString());
        // Rows 1 and 2 were collected by T000002 and row 3 by T000001. The tests check which of
        // these rows end with shared = 1 after a payment.
        exec("insert into STUDENTFEE (receiptNo,studentCode,batchCode,amount,payableAmount,paidOn,teacher,advance) values "
                + "(1,'ST000001','B000001',900,900,?,'T000002','N'),(2,'ST000002','B000001',600,900,?,'T000002','N'),"
                + "(3,'ST000003','B000001',1000,1000,?,'T000001','N')", today.toString(), today.toString(), today.toString());
    }

    @After
    public void stopPrinter() throws Exception {
        // Stops the printer started in setup, so the next test can start its own.
        printer.stop();
    }

    @Test
    public void payMonthlyTeacherForTwoMonths() throws Exception {
        // Position 0 of the teacher list is the monthly teacher T000001.
        TeacherPaymentScreen screen = start(TeacherPaymentScreen.class, teacherFromList(0));
        View root = screen.getWindow().getDecorView();
        // The to-date defaults to two months past the paid-till date; the payable 16000 is what
        // those two months come to.
        assertEquals(PAID_TILL.plusMonths(2).toString(), ((Spinner) screen.findViewById(R.id.toDate)).getSelectedItem());
        assertEquals("16000", text(root, R.id.payableAmount));
        // Pays 1000 less than the 16000 payable.
        type(screen, R.id.amount, "15000");
        click(root, R.id.submit);

        // Paying 15000 of 16000 stores a balance of 1000 with advance 'N'. The teacher row takes
        // the same balance and moves paidTill to the chosen to-date.
        assertEquals("T000001|15000|1000|N|" + today, query(
                "select concat_ws('|',teacherCode,amount,balance,advance,paidOn) from TEACHERPAYMENT where receiptNo = 1"));
        assertEquals("1000|N|" + PAID_TILL.plusMonths(2), query("select concat_ws('|',balance,advance,paidTill) from TEACHER where teacherCode = 'T000001'"));
        // The monthly payment also marks T000001's own fee row as shared.
        assertEquals("1", query("select shared from STUDENTFEE where receiptNo = 3"));
        // Printing runs apart from the test thread, so the test waits for the "Signature" line
        // before reading the rest of the receipt.
        waitUntil(() -> printer.received().contains("Signature"));
        assertTrue(printer.received().contains("DEMO COACHING CENTRE"));
        // Receipt labels are padded to a fixed width before the colon, so the checks keep those
        // spaces and the trailing newline.
        assertTrue(printer.received().contains("Paid Amount       : 15000\n"));
        // After a successful payment the screen closes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payPercentageTeacherTheirShare() throws Exception {
        // Position 1 is the percentage teacher T000002.
        TeacherPaymentPercentage screen = start(TeacherPaymentPercentage.class, teacherFromList(1));
        View root = screen.getWindow().getDecorView();
        // 40 % of 900 + 600 gives 600, while row 3 belongs to T000001 and is left out. The amount
        // field starts filled with that share.
        assertEquals("600", text(root, R.id.share));
        assertEquals("600", text(root, R.id.amount));
        click(root, R.id.submit);

        assertEquals("T000002|600|0|N|" + today, query(
                "select concat_ws('|',teacherCode,amount,balance,advance,paidOn) from TEACHERPAYMENT where receiptNo = 1"));
        // Only the two fees counted into the share are marked; T000001's row 3 stays 0.
        assertEquals("1,1,0", query("select group_concat(shared order by receiptNo) from STUDENTFEE"));
        waitUntil(() -> printer.received().contains("Signature"));
        assertTrue(printer.received().contains("Paid Amount       : 600\n"));
    }

    @Test
    public void percentagePaymentRefusesAnEmptyAmountAndShowsARefusedConnection() throws Exception {
        TeacherPaymentPercentage screen = start(TeacherPaymentPercentage.class, teacherFromList(1));
        // An empty amount is refused with an error on the field itself, and nothing is written.
        type(screen, R.id.amount, "");
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("Please Enter Some Amount", ((TextView) screen.findViewById(R.id.amount)).getError());
        assertNull(query("select receiptNo from TEACHERPAYMENT"));

        // A wrong password for the same database makes the next write fail. The screen reports
        // this in an alert titled "Error" and saves nothing.
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "wrong");
        type(screen, R.id.amount, "600");
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(query("select receiptNo from TEACHERPAYMENT"));
    }

    @Test
    public void monthlyPaymentRefusesAnEmptyAmountShowsARefusedConnectionAndPrintsTheAdvanceAsStored() throws Exception {
        TeacherPaymentScreen screen = start(TeacherPaymentScreen.class, teacherFromList(0));
        View root = screen.getWindow().getDecorView();
        type(screen, R.id.amount, "");
        click(root, R.id.submit);
        // The monthly screen words this error differently from the percentage screen's "Please
        // Enter Some Amount".
        assertEquals("Please Enter Amount", ((TextView) screen.findViewById(R.id.amount)).getError());
        assertNull(query("select receiptNo from TEACHERPAYMENT"));

        // 17000 against the 16000 payable is 1000 over.
        type(screen, R.id.amount, "17000");
        // The password is changed after typing, so the failure comes at submit time, with the form
        // still filled.
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "wrong");
        click(root, R.id.submit);
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(query("select receiptNo from TEACHERPAYMENT"));
        // Restoring the right password lets the same filled screen submit again without reopening
        // it.
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "demo");
        click(root, R.id.submit);
        // The 1000 overpaid is stored in balance with advance 'Y', and the receipt prints it on
        // the Advance line.
        assertEquals("1000|Y", query("select concat_ws('|',balance,advance) from TEACHERPAYMENT where receiptNo = 1"));
        waitUntil(() -> printer.received().contains("Signature"));
        assertTrue(printer.received().contains("Advance           : 1000\n"));
    }

    @Test
    public void monthlyToDatesAreRealDatesWithinTheList() throws Exception {
        // A 31 December paid-till date makes the listed months fall on month ends of different
        // lengths.
        LocalDate paidTill = LocalDate.of(today.getYear() - 2, 12, 31);
        // Only T000001 is changed here, with its last payment set 150 days back.
        exec("update TEACHER set paidTill = ?, lastPaymentDate = ? where teacherCode = 'T000001'",
                paidTill.toString(), today.minusDays(150).toString());
        TeacherPaymentScreen screen = start(TeacherPaymentScreen.class, teacherFromList(0));
        Spinner toDate = screen.findViewById(R.id.toDate);
        // Five entries: position 0 is not checked, and positions 1 to 4 are.
        assertEquals(5, toDate.getCount());
        // LocalDate.plusMonths clamps to the last valid day of the month. The expected dates
        // therefore run 31 Dec, 31 Jan, 28 or 29 Feb and 31 Mar, and the screen must list the same
        // real dates.
        for (int i = 1; i < 5; i++)
            assertEquals(paidTill.plusMonths(i - 1).toString(), toDate.getItemAtPosition(i));
        // The last entry is preselected.
        assertEquals(4, toDate.getSelectedItemPosition());
    }

    @Test
    public void percentageBalanceChangeKeepsTheReasonEmptyAndPrintsTheBalanceAsStored() throws Exception {
        TeacherPaymentPercentage screen = start(TeacherPaymentPercentage.class, teacherFromList(1));
        View root = screen.getWindow().getDecorView();
        // Typing a balance that differs from the computed one makes a reason required before
        // saving.
        type(screen, R.id.balance, "50");
        click(root, R.id.submit);
        // A second submit still leaves the reason empty and the payment refused.
        click(root, R.id.submit);
        TextView reason = screen.findViewById(R.id.balChangeReason);
        assertEquals("", reason.getText().toString());
        assertEquals("Please Enter Reason To Change Balance", reason.getError());
        assertNull(query("select receiptNo from TEACHERPAYMENT"));

        type(screen, R.id.balChangeReason, "Rounded");
        click(root, R.id.submit);
        // The amount stays at the 600 share while the typed balance 50 is stored, flagged
        // balanceChanged 'Y' with its reason.
        assertEquals("600|50|Y|Rounded", query(
                "select concat_ws('|',amount,balance,balanceChanged,balanceChangedReason) from TEACHERPAYMENT where receiptNo = 1"));
        waitUntil(() -> printer.received().contains("Signature"));
        // The receipt prints the balance as stored, 50.
        assertTrue(printer.received().contains("Balance           : 50\n"));
    }

    @Test
    public void percentagePaymentMarksSharedOnlyTheFeesItCounted() throws Exception {
        // A voided fee (void = 1) is inserted before the screen opens.
        exec("insert into STUDENTFEE (receiptNo,studentCode,batchCode,amount,payableAmount,paidOn,teacher,advance,void) values "
                + "(4,'ST000004','B000001',500,500,?,'T000002','N',1)", today.toString());
        TeacherPaymentPercentage screen = start(TeacherPaymentPercentage.class, teacherFromList(1));
        View root = screen.getWindow().getDecorView();
        // The share stays 600, so the voided 500 is not counted.
        assertEquals("600", text(root, R.id.share));
        // This fee arrives after the share was computed, so this payment must not mark it.
        exec("insert into STUDENTFEE (receiptNo,studentCode,batchCode,amount,payableAmount,paidOn,teacher,advance) values "
                + "(5,'ST000005','B000001',800,800,?,'T000002','N')", today.toString());
        type(screen, R.id.amount, "700");
        click(root, R.id.submit);

        // 700 paid against the 600 share stores 100 with advance 'Y'.
        assertEquals("700|100|Y", query("select concat_ws('|',amount,balance,advance) from TEACHERPAYMENT where receiptNo = 1"));
        // Only rows 1 and 2 are marked. The voided row 4, the late row 5 and T000001's row 3 all
        // stay 0.
        assertEquals("1,1,0,0,0", query("select group_concat(shared order by receiptNo) from STUDENTFEE"));
        waitUntil(() -> printer.received().contains("Signature"));
        assertTrue(printer.received().contains("Advance           : 100\n"));
    }

    @Test
    public void paymentRecordShowsAndReprints() throws Exception {
        // A record with amount 700 and balance 300, so the reprint's payable line should read
        // 1000.
        exec("insert into TEACHERPAYMENT (receiptNo,teacherCode,paidOn,amount,balance,advance,paidBy,centerCode) values "
                + "(7,'T000002',?,700,300,'N','5550000001','000')", today.toString());
        TeacherPaymentReportList list = start(TeacherPaymentReportList.class);
        ListView listView = list.findViewById(R.id.list);
        // The row's name view has the id studentName, even in the teacher payment list.
        assertEquals("Share Teacher", text(listView.getChildAt(0), R.id.studentName));
        // The click starts the detail screen; the test takes its intent from the list and starts
        // it by hand.
        listView.performItemClick(null, 0, 0);
        TeacherPaymentReportDetail detail = start(TeacherPaymentReportDetail.class, shadowOf(list).getNextStartedActivity());
        View root = detail.getWindow().getDecorView();
        assertEquals("7", text(root, R.id.receiptNo));
        assertEquals("Share Teacher", text(root, R.id.teacherName));
        assertEquals("700", text(root, R.id.paidAmount));
        assertEquals("300", text(root, R.id.balAmount));
        // The Reprint button has no id, so it is found as the last child of the content layout's
        // root view.
        ViewGroup layout = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(layout.getChildCount() - 1).performClick(); // "Reprint" (onClick="reprint", no id)
        // The reprint is a different receipt layout from the payment one, so the test waits for
        // its "Payment Date" line.
        waitUntil(() -> printer.received().contains("Payment Date"));
        assertTrue(printer.received().contains("Teacher Name      : Share Teacher\n"));
        // 700 paid plus 300 balance.
        assertTrue(printer.received().contains("Payable Amount    : 1000\n"));
    }

    @Test
    public void paymentRecordsFooterTakesNoItemClickAndAFailedPageCanBeAskedAgain() throws Exception {
        for (int receipt = 1; receipt <= 10; receipt++)
            exec("insert into TEACHERPAYMENT (receiptNo,teacherCode,paidOn,amount,balance,advance,paidBy,centerCode) values "
                    + "(?,'T000002',?,700,0,'N','5550000001','000')", receipt, today.toString());
        // Receipt 10 is left as the only visible row, with the footer directly below it.
        exec("update TEACHERPAYMENT set amount = 0 where receiptNo < 10"); // the list shows only amounts above 0
        TeacherPaymentReportList list = start(TeacherPaymentReportList.class);
        ListView listView = list.findViewById(R.id.list);
        // The footer is the parent of the load-more view. It must sit directly in the ListView, so
        // that taps on it go through the list's own click handling.
        View footer = (View) listView.findViewById(R.id.loadMore).getParent();
        assertSame(listView, footer.getParent());
        while (nextScreen(list) != null) ; // sign-in's screens
        // Tapping the footer must start no screen.
        tap(listView, footer);
        assertNull(nextScreen(list));
        // A tap on the first row opens the detail screen, which shows the footer is not taken for
        // an item.
        tap(listView, listView.getChildAt(0));
        assertEquals(TeacherPaymentReportDetail.class.getName(), nextScreen(list));

        // With all ten amounts above 0, the list opens with the load-more view visible.
        exec("update TEACHERPAYMENT set amount = 700");
        list = start(TeacherPaymentReportList.class);
        listView = list.findViewById(R.id.list);
        View loadMore = listView.findViewById(R.id.loadMore);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        // Renaming the table makes the next page's query fail while keeping the data.
        exec("rename table TEACHERPAYMENT to TEACHERPAYMENT_OLD");
        click(listView, R.id.loadMore);
        // After the failed load, load-more stays visible and the progress bar is hidden, so the
        // page can be asked for again.
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        assertEquals(View.GONE, listView.findViewById(R.id.progressBar).getVisibility());
    }

    /** A finger's tap on the child of the list at its left edge. */
    static void tap(ListView listView, View child) {
        // x = 1 is just inside the left edge, and y is the child's vertical centre; for example, a
        // child at top 100 with height 60 gives 130.
        float x = 1, y = child.getTop() + child.getHeight() / 2f;
        // Down at time 0 and up at 50 ms make a short tap. Unlike performItemClick, a real touch
        // lets the list itself decide whether the view under the finger takes an item click.
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the list's delayed tap handling run on the main looper before the test looks for a
        // started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drawer Fee -> Teacher Payment: the list opens the teacher's payment screen. */
    private Intent teacherFromList(int position) {
        // Starts the teacher list and clicks the given row. The payment screen it asks for is
        // returned as an intent for the test to start.
        TeacherPaymentList list = start(TeacherPaymentList.class);
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, position, 0);
        return shadowOf(list).getNextStartedActivity();
    }
}
