package com.lanvavik.demoAdmin;

import android.content.Intent;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import printer.NetworkPrinter;

import static com.lanvavik.demoAdmin.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Teacher payments (monthly and percentage) and their records. */
@RunWith(RobolectricTestRunner.class)
public class TeacherPaymentTest {
    NetworkPrinter printer;
    final LocalDate today = LocalDate.now();

    @Before
    public void signedIn() throws Exception {
        resetDatabase();
        signIn();
        printer = startPrinter();
        exec("update TEACHER set lastPaymentDate = ?, paidTill = ?", PAID_TILL.toString(), PAID_TILL.toString());
        exec("insert into TEACHER (no,teacherCode,teacherName,phoneNo,payType,createdBy,centerCode,lastPaymentDate,joiningDate,paidTill) "
                + "values (2,'T000002','Share Teacher','5550000102',0,'5550000001','000',?,?,?)", PAID_TILL.toString(), PAID_TILL.toString(), PAID_TILL.toString());
        exec("insert into BATCH (no,batchCode,batchDescription,subjectCode,teacherCode,createdBy,centerCode) "
                + "values (1,'B000001','CLASS 10 - MATHEMATICS','S000001','T000002','5550000001','000')");
        exec("insert into TEACHERBATCH (teacherCode,batchCode,percentage,centerCode,joiningDate) values ('T000002','B000001',40,'000',?)", PAID_TILL.toString());
        exec("insert into STUDENTFEE (receiptNo,studentCode,batchCode,amount,payableAmount,paidOn,teacher,advance) values "
                + "(1,'ST000001','B000001',900,900,?,'T000002','N'),(2,'ST000002','B000001',600,900,?,'T000002','N'),"
                + "(3,'ST000003','B000001',1000,1000,?,'T000001','N')", today.toString(), today.toString(), today.toString());
    }

    @After
    public void stopPrinter() throws Exception {
        printer.stop();
    }

    @Test
    public void payMonthlyTeacherForTwoMonths() throws Exception {
        TeacherPaymentScreen screen = start(TeacherPaymentScreen.class, teacherFromList(0));
        View root = screen.getWindow().getDecorView();
        assertEquals(PAID_TILL.plusMonths(2).toString(), ((Spinner) screen.findViewById(R.id.toDate)).getSelectedItem());
        assertEquals("16000", text(root, R.id.payableAmount));
        type(screen, R.id.amount, "15000");
        click(root, R.id.submit);

        assertEquals("T000001|15000|1000|N|" + today, query(
                "select concat_ws('|',teacherCode,amount,balance,advance,paidOn) from TEACHERPAYMENT where receiptNo = 1"));
        assertEquals("1000|N|" + PAID_TILL.plusMonths(2), query("select concat_ws('|',balance,advance,paidTill) from TEACHER where teacherCode = 'T000001'"));
        assertEquals("1", query("select shared from STUDENTFEE where receiptNo = 3"));
        waitUntil(() -> printer.received().contains("Signature"));
        assertTrue(printer.received().contains("DEMO COACHING CENTRE"));
        assertTrue(printer.received().contains("Paid Amount       : 15000\n"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payPercentageTeacherTheirShare() throws Exception {
        TeacherPaymentPercentage screen = start(TeacherPaymentPercentage.class, teacherFromList(1));
        View root = screen.getWindow().getDecorView();
        assertEquals("600", text(root, R.id.share));
        assertEquals("600", text(root, R.id.amount));
        click(root, R.id.submit);

        assertEquals("T000002|600|0|N|" + today, query(
                "select concat_ws('|',teacherCode,amount,balance,advance,paidOn) from TEACHERPAYMENT where receiptNo = 1"));
        assertEquals("1,1,0", query("select group_concat(shared order by receiptNo) from STUDENTFEE"));
        waitUntil(() -> printer.received().contains("Signature"));
        assertTrue(printer.received().contains("Paid Amount       : 600\n"));
    }

    @Test
    public void percentagePaymentRefusesAnEmptyAmount() throws Exception {
        TeacherPaymentPercentage screen = start(TeacherPaymentPercentage.class, teacherFromList(1));
        type(screen, R.id.amount, "");
        click(screen.getWindow().getDecorView(), R.id.submit);
        assertEquals("Please Enter Some Amount", ((TextView) screen.findViewById(R.id.amount)).getError());
        assertNull(query("select receiptNo from TEACHERPAYMENT"));
    }

    @Test
    public void paymentRecordShowsAndReprints() throws Exception {
        exec("insert into TEACHERPAYMENT (receiptNo,teacherCode,paidOn,amount,balance,advance,paidBy,centerCode) values "
                + "(7,'T000002',?,700,300,'N','5550000001','000')", today.toString());
        TeacherPaymentReportList list = start(TeacherPaymentReportList.class);
        ListView listView = list.findViewById(R.id.list);
        assertEquals("Share Teacher", text(listView.getChildAt(0), R.id.studentName));
        listView.performItemClick(null, 0, 0);
        TeacherPaymentReportDetail detail = start(TeacherPaymentReportDetail.class, shadowOf(list).getNextStartedActivity());
        View root = detail.getWindow().getDecorView();
        assertEquals("7", text(root, R.id.receiptNo));
        assertEquals("Share Teacher", text(root, R.id.teacherName));
        assertEquals("700", text(root, R.id.paidAmount));
        assertEquals("300", text(root, R.id.balAmount));
        ViewGroup layout = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(layout.getChildCount() - 1).performClick(); // "Reprint" (onClick="reprint", no id)
        waitUntil(() -> printer.received().contains("Payment Date"));
        assertTrue(printer.received().contains("Teacher Name      : Share Teacher\n"));
        assertTrue(printer.received().contains("Payable Amount    : 1000\n"));
    }

    /** Drawer Fee -> Teacher Payment: the list opens the teacher's payment screen. */
    private Intent teacherFromList(int position) {
        TeacherPaymentList list = start(TeacherPaymentList.class);
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, position, 0);
        return shadowOf(list).getNextStartedActivity();
    }
}
