/*
 * Robolectric tests for student fee collection, fee records (list, detail, reprint, void) and
 * expense entry, each run against a reset database. The setup seeds one batch, one student and a
 * STUDENTBATCH row with a monthly fee of 900, paid up to PAID_TILL. A local NetworkPrinter is
 * started before each test and stopped after it, and tests poll its received text for printed
 * receipts. openFeeCollection walks the home, student search and result hand-back steps to reach
 * the collection screen, and it stores that activity in collection for tests that call it
 * directly. The failure tests swap the stored database credentials and then expect an Error dialog
 * and no written rows.
 */
package com.lanvavik.demoAdmin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Activity.Payment.Expanses;
import com.lanvavik.demoAdmin.Activity.Payment.StudentFeeCollection;
import com.lanvavik.demoAdmin.Activity.Payment.StudentFeeHome;
import com.lanvavik.demoAdmin.Activity.Payment.StudentFeeRecordDetail;
import com.lanvavik.demoAdmin.Activity.Payment.StudentFeeRecordList;
import com.lanvavik.demoAdmin.Activity.Student.StudentSearch;
import com.lanvavik.demoAdmin.Credentials.DatabaseCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import printer.NetworkPrinter;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Student fees: collection, fee records (detail, reprint, void), and expenses. */
@RunWith(RobolectricTestRunner.class)
public class FeeTest {
    /**
     * Receives the receipt text the app prints. It is started in setup and stopped in stopPrinter,
     * so each test gets its own.
     */
    NetworkPrinter printer;
    /**
     * Set only by openFeeCollection and null before it is called. Tests use it to reopen or
     * resubmit the same screen.
     */
    StudentFeeCollection collection;

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
        printer = startPrinter();
        // The teacher code here is the value the fee test later expects in STUDENTFEE.teacher.
        exec("insert into BATCH (no,batchCode,batchDescription,subjectCode,teacherCode,createdBy,centerCode,sTime,eTime) "
                + "values (1,'B000001','CLASS 10 - MATHEMATICS','S000001','T000001','5550000001','000','10:00 AM','11:00 AM')");
        exec("insert into STUDENT (no,studentCode,studentName,fatherName,sPhoneNo,fPhoneNo,imagePath,className,centerCode,classCode) "
                + "values (1,'ST000001','Asha Demo','Ravi Demo','5550000201','5550000202','','CLASS 10','000','000001')");
        // The fee is 900 after a discount of 100 on a batch fee of 1000, with no balance or
        // advance. nextPaymentDate, joiningDate and paidTill are all PAID_TILL.
        exec("insert into STUDENTBATCH (studentCode,batchCode,fee,batchFee,discount,balance,feeType,nextPaymentDate,centerCode,joiningDate,paidTill,advance) "
                + "values ('ST000001','B000001',900,1000,100,0,0,?,'000',?,?,'N')", PAID_TILL.toString(), PAID_TILL.toString(), PAID_TILL.toString());
    }

    /** Types into a view of the fee page (TestSupport.type takes an activity). */
    private static void enter(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @After
    public void stopPrinter() throws Exception {
        printer.stop();
    }

    @Test
    public void collectFeeForTwoMonthsWithAdvance() throws Exception {
        View page = openFeeCollection();
        // The default to-date is two months past paidTill, so the payable amount is 2 × 900 =
        // 1800.
        assertEquals(PAID_TILL.plusMonths(2).toString(), ((Spinner) page.findViewById(R.id.toDate)).getSelectedItem());
        assertEquals("1800", text(page, R.id.payableAmount));
        enter(page, R.id.amount, "2000");
        // Paying 2000 against 1800 payable turns the balance label into Advance.
        assertEquals("Advance", text(page, R.id.tv_bal));
        click(page, R.id.submit);

        // The receipt stores the 200 overpaid as balance with advance Y and numMonths 2.
        assertEquals("2000|1800|200|Y|2|" + PAID_TILL.plusMonths(2) + "|T000001", query(
                "select concat_ws('|',amount,payableAmount,balance,advance,numMonths,toDate,teacher) from STUDENTFEE where receiptNo = 1"));
        // The batch row carries the 200 forward and moves paidTill to the chosen to-date.
        assertEquals("200|Y|" + PAID_TILL.plusMonths(2), query("select concat_ws('|',balance,advance,paidTill) from STUDENTBATCH"));
        // Printing runs in the background. The test waits for the closing Signature line before it
        // checks earlier lines.
        waitUntil(() -> printer.received().contains("Signature"));
        assertTrue(printer.received().contains("DEMO COACHING CENTRE"));
        assertTrue(printer.received().contains("Receipt No        : 1\n"));
        assertTrue(printer.received().contains("Advance           : 200\n"));
    }

    @Test
    public void feeRefusedByTheDatabaseIsShownAndNothingWritten() throws Exception {
        View page = openFeeCollection();
        // The credentials are swapped after the page has loaded, so only the submit below meets
        // the refused connection.
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "wrong");
        enter(page, R.id.amount, "900");
        click(page, R.id.submit);
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A null result means no fee row exists at all.
        assertNull(query("select receiptNo from STUDENTFEE"));
        Dialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // Reopening with the same intent must raise a new Error dialog, not leave the old one as
        // the latest.
        start(StudentFeeCollection.class, collection.getIntent()); // the screen opened again shows its own error
        assertNotSame(refused, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void manualToDateKeepsThePickedDate() throws Exception {
        View page = openFeeCollection();
        ((Spinner) page.findViewById(R.id.toDate)).setSelection(0);
        idle();
        click(page, R.id.toDateText);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PAID_TILL.plusMonths(2).toString(), text(page, R.id.toDateText));
        assertEquals("1800", text(page, R.id.payableAmount));
    }

    @Test
    public void manualToDateKeepsTheWholeBalanceOfFeeType1() throws Exception {
        // With feeType 1 the payable amount is the whole balance of 5000, not months × fee. The
        // manual date below must not recompute it.
        exec("update STUDENTBATCH set feeType = 1, balance = 5000");
        View page = openFeeCollection();
        assertEquals("5000", text(page, R.id.payableAmount));
        ((Spinner) page.findViewById(R.id.toDate)).setSelection(0);
        idle();
        click(page, R.id.toDateText);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5000", text(page, R.id.payableAmount));
        assertEquals("5000", text(page, R.id.amount));
    }

    @Test
    public void toDatesAreRealDatesWithinTheList() throws Exception {
        // 31 December as paidTill tests month-end dates. plusMonths clamps to the last day, so the
        // list holds Dec 31, Jan 31, Feb 28 or 29, and Mar 31, never an invalid Feb 31.
        LocalDate paidTill = LocalDate.of(LocalDate.now().getYear() - 2, 12, 31);
        exec("update STUDENTBATCH set paidTill = ?", paidTill.toString());
        Spinner toDate = openFeeCollection().findViewById(R.id.toDate);
        // Five entries means the non-date entry at position 0 plus four dates, with the last date
        // selected by default.
        assertEquals(5, toDate.getCount());
        for (int i = 1; i < 5; i++)
            assertEquals(paidTill.plusMonths(i - 1).toString(), toDate.getItemAtPosition(i));
        assertEquals(4, toDate.getSelectedItemPosition());
    }

    @Test
    public void feeScreenReloadsLeaveNoConnectionOpen() throws Exception {
        ViewPager pager = (ViewPager) openFeeCollection();
        // Baseline count of open app connections, taken before the reloads start.
        int before = appConnections();
        for (int i = 0; i < 3; i++) {
            // Calling onFeeSubmit directly three times triggers reloads without writing a fee.
            collection.onFeeSubmit();
            idle();
        }
        // the reloads have ended when the progress is gone and the batch's tab is back
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && pager.getAdapter() != null
                && pager.getAdapter().getCount() == 1);
        // Every connection the reloads opened must be closed again, bringing the count back to the
        // baseline or below.
        waitUntil(() -> appConnections() <= before);
    }

    @Test
    public void feeNeedsAnAmountAndAReasonForAChangedBalance() throws Exception {
        View page = openFeeCollection();
        enter(page, R.id.amount, "");
        click(page, R.id.submit);
        assertEquals("Please Enter Amount", ((TextView) page.findViewById(R.id.amount)).getError());
        enter(page, R.id.amount, "1000");
        // Changing the balance from its computed value requires a reason. No fee row may be
        // written while either check fails.
        enter(page, R.id.balance, "500");
        click(page, R.id.submit);
        assertEquals("Please Enter Reason For Balance Change",
                ((TextView) page.findViewById(R.id.balChangeReason)).getError());
        assertNull(query("select receiptNo from STUDENTFEE"));
    }

    @Test
    public void feeRecordsPageOpenAndReprint() throws Exception {
        // Writes 51 receipts with amounts 101 to 151, one more than a page.
        for (int receipt = 1; receipt <= 51; receipt++)
            receipt(receipt, 100 + receipt, 0, LocalDate.now());
        StudentFeeRecordList list = start(StudentFeeRecordList.class);
        ListView listView = list.findViewById(R.id.list);
        // The last adapter entry is the load-more footer, hence the minus one. The first page
        // holds 50 receipts.
        assertEquals(50, listView.getAdapter().getCount() - 1);
        click(listView, R.id.loadMore);
        assertEquals(51, listView.getAdapter().getCount() - 1);
        // Position 0 is receipt 51, the highest number, whose amount is 100 + 51 = 151.
        listView.performItemClick(null, 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(51, next.getIntExtra("receipt no", 0));
        StudentFeeRecordDetail detail = start(StudentFeeRecordDetail.class, next);
        View screen = detail.getWindow().getDecorView();
        assertEquals("151", text(screen, R.id.amount));
        assertEquals("MATHEMATICS", text(screen, R.id.subjectName));
        click(screen, R.id.submit);
        waitUntil(() -> printer.received().contains("Signature"));
        assertTrue(printer.received().contains("Receipt No        : 51\n"));
        assertTrue(printer.received().contains("Paid Amount       : 151\n"));
    }

    @Test
    public void voidIsOfferedOnlyForRecentReceipts() throws Exception {
        // Receipt 1 is from today, and receipt 2 is ten days old.
        receipt(1, 500, 400, LocalDate.now());
        receipt(2, 900, 0, LocalDate.now().minusDays(10));
        StudentFeeRecordList list = start(StudentFeeRecordList.class);
        ListView listView = list.findViewById(R.id.list);
        View footer = (View) listView.findViewById(R.id.loadMore).getParent();
        assertSame(listView, footer.getParent());
        while (nextScreen(list) != null) ; // sign-in's screens
        TeacherPaymentTest.tap(listView, footer);
        // Tapping the footer row must not open a record.
        assertNull(nextScreen(list));
        listView.performItemClick(null, 0, 0);
        StudentFeeRecordDetail old = start(StudentFeeRecordDetail.class, shadowOf(list).getNextStartedActivity());
        // Position 0 is receipt 2, the ten-day-old one, so voiding is hidden.
        assertEquals(View.GONE, old.findViewById(R.id.voidBill).getVisibility());

        listView.performItemClick(null, 1, 0);
        StudentFeeRecordDetail recent = start(StudentFeeRecordDetail.class, shadowOf(list).getNextStartedActivity());
        View screen = recent.getWindow().getDecorView();
        click(screen, R.id.voidBill);
        // Submitting without a reason must leave the receipt unvoided.
        click(screen, R.id.voidSubmit);
        assertEquals("0", query("select void from STUDENTFEE where receiptNo = 1"));
        type(recent, R.id.voidReason, "Paid twice");
        // With the credentials swapped, the void is refused, shown as Error, and not written. They
        // are restored before the retry.
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "wrong");
        click(screen, R.id.voidSubmit);
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("0", query("select void from STUDENTFEE where receiptNo = 1"));
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "demo");
        click(screen, R.id.voidSubmit);
        assertEquals("1|Paid twice", query("select concat_ws('|',void,voidReason) from STUDENTFEE where receiptNo = 1"));
        // After the void the batch balance is expected to be 900, the voided receipt's payable
        // amount, with the advance flag cleared.
        assertEquals("900|N", query("select concat_ws('|',balance,advance) from STUDENTBATCH"));
        assertTrue(recent.isFinishing());
    }

    @Test
    public void expenseIsWrittenAndAnEmptyAmountRefused() throws Exception {
        Expanses expanses = start(Expanses.class);
        View screen = expanses.getWindow().getDecorView();
        type(expanses, R.id.reason, "Chalk");
        click(screen, R.id.submit);
        assertEquals("Please Enter Amount", ((TextView) expanses.findViewById(R.id.amount)).getError());
        ((TextView) expanses.findViewById(R.id.amount)).setError(null);
        // 99999999999 is above the int maximum of 2,147,483,647, and it must be refused like an
        // empty amount.
        type(expanses, R.id.amount, "99999999999");
        click(screen, R.id.submit);
        assertEquals("Please Enter Amount", ((TextView) expanses.findViewById(R.id.amount)).getError());
        assertNull(query("select no from EXPANSES"));
        type(expanses, R.id.amount, "250");
        click(screen, R.id.submit);
        // The signed-in phone number is recorded as expanseBy, with today's date.
        assertEquals("250|Chalk|5550000001|" + LocalDate.now(), query("select concat_ws('|',amount,reason,expanseBy,expanseDate) from EXPANSES"));
        assertTrue(expanses.isFinishing());
    }

    @Test
    public void expenseRefusedByTheDatabaseIsShownAndNotWritten() throws Exception {
        Expanses expanses = start(Expanses.class);
        DatabaseCredentials.setDatabaseCredentials("demo_center", "127.0.0.1", "demo", "wrong");
        type(expanses, R.id.reason, "Chalk");
        type(expanses, R.id.amount, "250");
        click(expanses.getWindow().getDecorView(), R.id.submit);
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(query("select no from EXPANSES"));
    }

    /** A one-month receipt for the batch, as FeeCollection writes it. */
    private void receipt(int receiptNo, int amount, int balance, LocalDate paidOn) throws Exception {
        // A one-month receipt from PAID_TILL with payable amount 900. Its next payment date is one
        // month after paidOn.
        exec("insert into STUDENTFEE (receiptNo,studentCode,batchCode,amount,payableAmount,paidOn,balance,paidTo,paidBy,teacher,"
                + "balancedChanged,balanceChangeAmount,reason,nextPaymentDate,centerCode,advance,fromDate,toDate,numMonths,payMode) "
                + "values (?,'ST000001','B000001',?,900,?,?,'5550000001','Father','T000001','N',0,'',?,'000','N',?,?,1,'Cash')",
                receiptNo, amount, paidOn.toString(), balance, paidOn.plusMonths(1).toString(),
                PAID_TILL.toString(), PAID_TILL.plusMonths(1).toString());
    }

    /** Drawer Fee -> Student Fees: the search picks the student, then "proceed to pay" opens the batch's page. */
    private View openFeeCollection() {
        StudentFeeHome home = start(StudentFeeHome.class);
        // The home screen starts the student search for a result as soon as it opens.
        Intent search = shadowOf(home).getNextStartedActivityForResult().intent;
        StudentSearch searchScreen = start(StudentSearch.class, search);
        ((SearchView) searchScreen.findViewById(R.id.searchView)).setQuery("Asha", true);
        idle();
        ((ListView) searchScreen.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Robolectric does not carry a result between separately started activities, so the search
        // screen's result is handed back by hand.
        shadowOf(home).receiveResult(search, shadowOf(searchScreen).getResultCode(), shadowOf(searchScreen).getResultIntent());
        idle();
        // The student's phone number confirms that home loaded the picked student before
        // proceeding.
        assertEquals("5550000201", text(home.getWindow().getDecorView(), R.id.studentPhoneNo));
        click(home.getWindow().getDecorView(), R.id.submit);
        collection = start(StudentFeeCollection.class, shadowOf(home).getNextStartedActivityForResult().intent);
        idle();
        // Returns the pager, which the tests use as the page root for finding fields.
        return collection.findViewById(R.id.pager);
    }
}
