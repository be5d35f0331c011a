/*
 * Checks the sums each report shows, using fee, teacher payment and expense rows that are seeded
 * against one batch. Reports is opened once per test; each report is chosen by its position in the
 * menu list, and its rows are read back as the text1 strings its adapter draws. Today's figures
 * show on start, so they are read from four fixed text views without picking anything. The
 * expected numbers follow from the seed: void fees are left out, and a fee at 12:00 server time
 * counts as tomorrow on the device's clock but still as this month.
 */
package com.lanvavik.demoAdmin;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvavik.demoAdmin.Reports.Reports;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;

/** Reports (drawer header "report"): each report's sums over fee, payment and expense rows. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Taken from the test machine's clock; the seeded rows use it too, so the device and the
     * report agree on the day.
     */
    static final String TODAY = LocalDate.now().toString();
    Reports reports;

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
        exec("insert into BATCH (no, batchCode, batchDescription, subjectCode, teacherCode, centerCode) values (1, 'B000001', 'MATHS MORNING', 'S000001', 'T000001', '000')");
        // Server times (device less 12:30): two fees of the device's today, a void one, and one at
        // 12:00 that the 12:30 shift puts on the device's tomorrow (still this month unshifted).
        exec("insert into STUDENTFEE (receiptNo, studentCode, batchCode, amount, void, absTime) values "
                + "(1, 'ST1', 'B000001', 500, 0, ?), (2, 'ST2', 'B000001', 300, 0, ?), (3, 'ST3', 'B000001', 1000, 1, ?),"
                + "(4, 'ST4', 'B000001', 100, 0, concat(?, ' 12:00:00'))", TODAY, TODAY, TODAY, TODAY);
        exec("insert into TEACHERPAYMENT (teacherCode, amount, absTime) values ('T000001', 200, ?)", TODAY);
        exec("insert into EXPANSES (expanseDate, expanseTime, amount, reason, expanseBy) values (?, '10:00:00 AM', 50, 'Chalk', ?)", TODAY, PHONE);
        // Opened after seeding, so today's figures are already computed from these rows.
        reports = start(Reports.class);
    }

    @Test
    public void todayReportShowsTodaysSums() {
        // Fees 500 + 300 = 800, because receipt 3 is void and receipt 4 falls on tomorrow; the net
        // is 800 - 200 - 50 = 550.
        assertFigures("800", "200", "50", "550");
    }

    @Test
    public void dailyReportShowsTodaysBlock() {
        // Position 2 is the daily report, whose first block is today's.
        String today = rows(2).get(0);
        assertTrue(today, today.startsWith(" " + TODAY) && today.contains("Fee Collection         :    800")
                && today.contains("Teacher Payement :    200") && today.contains("Expanses                 :    50")
                && today.contains("Income                     :    550"));
    }

    @Test
    public void monthlyReportShowsThisMonthsBlock() {
        String month = LocalDate.now().getMonth().name();
        String block = null;
        // Month.name() gives the upper-case month, which heads each monthly block.
        for (String row : rows(3)) if (row.startsWith(" " + month + "\n")) block = row;
        // This month includes receipt 4, so fees are 500 + 300 + 100 = 900, and the income is 900
        // - 200 - 50 = 650.
        assertTrue(block, block.contains("Fee Collection         :    900") && block.contains("Income                     :    650"));
    }

    @Test
    public void fullReportShowsAllTimeSums() throws Exception {
        // An old expense that only the all-time report picks up.
        exec("insert into EXPANSES (expanseDate, amount) values ('2020-05-01', 25)");
        pick(4);
        // The expenses are 50 + 25 = 75, and the net is 900 - 200 - 75 = 625.
        assertFigures("900", "200", "75", "625");
    }

    @Test
    public void classBatchAndTeacherWiseReportsShowTheirTotals() {
        // Three students enrolled is the four seeded students less the voided ST3; the total of
        // 900 matches the monthly fee sum.
        assertEquals(" CLASS 10\n" + "..........................................................\n"
                + " Total Student Enrolled      :    3 \n" + "..........................................................\n"
                + " Total                                    :    900\n", rows(5).get(0));
        assertTrue(rows(6).get(0).startsWith(" MATHS MORNING\n"));
        assertTrue(rows(6).get(0).endsWith("    3 \n..........................................................\n Total                                    :    900\n"));
        String teacher = rows(7).get(0);
        // The teacher block ends with the 200 paid to the seeded teacher.
        assertTrue(teacher, teacher.startsWith(" Demo Teacher\n Phone No : 5550000101") && teacher.contains(":    1 ") && teacher.endsWith(":    200\n"));
    }

    @Test
    public void enrolledStudentsAreCountedOncePerClassAndBatch() throws Exception {
        // A second fee for ST1 must not raise the enrolled count, so students are counted once
        // each.
        exec("insert into STUDENTFEE (receiptNo, studentCode, batchCode, amount, void, absTime) values (5, 'ST1', 'B000001', 500, 0, ?)", TODAY);
        assertTrue(rows(5).get(0).contains("Total Student Enrolled      :    3 "));
        assertTrue(rows(6).get(0).contains("Total Student Enrolled      :    3 "));
    }

    @Test
    public void reportsShownAgainAreNotRepeated() {
        for (int visit = 0; visit < 2; visit++) {
            // The monthly report has one block per month; showing a report twice must not append
            // its rows again.
            assertEquals(12, rows(3).size());
            assertEquals(1, rows(6).size());
            assertEquals(1, rows(7).size());
        }
    }

    @Test
    public void expansesListsEachExpense() {
        // Position 8 lists each expense row with its date, time, amount, reason and spender.
        String row = rows(8).get(0);
        assertTrue(row, row.startsWith(" Date  " + TODAY + "\n Time  10:00:00 AM") && row.contains("Amount      :    50")
                && row.contains("Reason      :    Chalk") && row.endsWith("By :    " + PHONE + "\n"));
    }

    private void pick(int position) {
        ListView menu = reports.findViewById(R.id.exList);
        menu.performItemClick(null, position, 0);
        // Lets the chosen report load before its list is read.
        idle();
    }

    private void assertFigures(String fee, String payment, String expense, String net) {
        assertEquals(fee, text(reports.getWindow().getDecorView(), R.id.feeCollection));
        assertEquals(payment, text(reports.getWindow().getDecorView(), R.id.teacherPayment));
        assertEquals(expense, text(reports.getWindow().getDecorView(), R.id.expanse));
        assertEquals(net, text(reports.getWindow().getDecorView(), R.id.net));
    }

    private List<String> rows(int position) {
        pick(position);
        ListView list = reports.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(text(adapter.getView(i, null, list), R.id.text1));
        return rows;
    }
}
