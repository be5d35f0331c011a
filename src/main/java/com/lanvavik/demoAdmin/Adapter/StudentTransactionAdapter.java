/*
 * Renders a student's payment history as a table. Position 0 is drawn as a coloured header with
 * column titles, and every later position shows the fields of the matching
 * StudentTransactionModel. Four colours are looked up once in the constructor and shared by every
 * row. Each getView call inflates a fresh student_transaction_item row, so styling set for one
 * position never carries over to another.
 */
package com.lanvavik.demoAdmin.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvavik.demoAdmin.Models.StudentTransactionModel;
import com.lanvavik.demoAdmin.R;

import java.util.ArrayList;

public class StudentTransactionAdapter extends ArrayAdapter {

    LayoutInflater inflater;
    ArrayList<StudentTransactionModel> allTransaction;
    Context mContext;

    /**
     * Resolved colour values, not resource ids, so setBackgroundColor and setTextColor take them
     * directly.
     */
    int colorPrimary,blackColor,whiteColor,greenColor;

    public StudentTransactionAdapter(@NonNull Context context, ArrayList<StudentTransactionModel> allTransaction) {
        super(context, R.layout.student_transaction_item);
        mContext=context;
        this.allTransaction=allTransaction;
        inflater=LayoutInflater.from(mContext);

        colorPrimary=mContext.getResources().getColor(R.color.colorPrimary);
        blackColor=mContext.getResources().getColor(R.color.balck);
        whiteColor=mContext.getResources().getColor(R.color.white);

        greenColor=mContext.getResources().getColor(R.color.green);

    }

    @Override
    public int getCount() {
        return allTransaction.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View rowView=inflater.inflate(R.layout.student_transaction_item,parent,false);

        TextView receiptNo=rowView.findViewById(R.id.receiptNo);
        TextView amount=rowView.findViewById(R.id.amount);
        TextView paidOn=rowView.findViewById(R.id.paidOn);
        TextView balance=rowView.findViewById(R.id.balance);
        TextView paidBy=rowView.findViewById(R.id.paidBy);
        TextView paidTo= rowView.findViewById(R.id.paidTo);


        TextView nextPaymentDate=rowView.findViewById(R.id.nextPaymentDate);
        TextView to =rowView.findViewById(R.id.to);
        TextView from=rowView.findViewById(R.id.from);
        TextView payableAmount=rowView.findViewById(R.id.payableAmount);


        // The first row is rendered as the column header
        if(position==0){

            // The model at index 0 is never read, so only entries from index 1 on appear. getCount
            // still counts index 0, and that position supplies this header row.
            receiptNo.setText("Rec. No");
            amount.setText("Amt.");
            paidOn.setText("Date");
            balance.setText("Balance");
            paidBy.setText("By");
            // The next payment date column gets an empty title while its cell is still coloured
            // like the other header cells.
            nextPaymentDate.setText("");
            paidTo.setText("Paid To");
            to.setText("To");
            from.setText("From");
            payableAmount.setText("Payable");

            // Header cells get the primary colour background and white text, set one view at a
            // time since each TextView carries its own styling.
            receiptNo.setBackgroundColor(colorPrimary);
            amount.setBackgroundColor(colorPrimary);
            paidOn.setBackgroundColor(colorPrimary);
            balance.setBackgroundColor(colorPrimary);
            paidBy.setBackgroundColor(colorPrimary);
            nextPaymentDate.setBackgroundColor(colorPrimary);
            paidTo.setBackgroundColor(colorPrimary);
            from.setBackgroundColor(colorPrimary);
            to.setBackgroundColor(colorPrimary);
            payableAmount.setBackgroundColor(colorPrimary);

            receiptNo.setTextColor(whiteColor);
            amount.setTextColor(whiteColor);
            paidOn.setTextColor(whiteColor);
            balance.setTextColor(whiteColor);
            paidBy.setTextColor(whiteColor);
            nextPaymentDate.setTextColor(whiteColor);
            paidTo.setTextColor(whiteColor);
            from.setTextColor(whiteColor);
            to.setTextColor(whiteColor);
            payableAmount.setTextColor(whiteColor);

        }else {

            // Positions from 1 on map directly to the same list index, e.g. position 3 shows
            // allTransaction.get(3).
            StudentTransactionModel model = allTransaction.get(position);

            // Empty-string concatenation turns each value into display text, whatever its type,
            // and a null value shows as "null".
            receiptNo.setText("" + model.getReceiptNo());
            amount.setText("" + model.getAmout());
            paidOn.setText("" + model.getPaidOn());

            // Only the exact string "Y" marks an advance, which paints the balance cell green.
            // "y", "N" or any other value gets a white background. The balance text is the same in
            // both branches.
            if (model.getAdvance().equals("Y")) {
                balance.setText("" + model.getBalance());
                balance.setBackgroundColor(greenColor);

            } else {
                balance.setText("" + model.getBalance());
                balance.setBackgroundColor(whiteColor);

            }
            paidBy.setText("" + model.getPaidBy());
            nextPaymentDate.setText("" + model.getNextPaymentDate());
            paidTo.setText("" + model.getPaidTo());
            from.setText("" + model.getFrom());
            to.setText("" + model.getTo());
            payableAmount.setText("" + model.getPayableAmount());
        }

        return rowView;
    }

}
