/*
 * Static helpers used across the app. They cover date arithmetic on yyyy-MM-dd strings using
 * Calendar and SimpleDateFormat, day-name and index mapping, runtime permission checks, toasts and
 * dialogs, and fixed-width centering of receipt text. The string-taking date methods parse first
 * and turn a parse failure into a fallback value, 0 or "error", instead of throwing, so callers
 * must check for those values.
 */
package com.lanvavik.demoAdmin.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class HelperFunction {
    public static String senderId = "";
    public static String authKey = "";
    /**
     * Formats today in the device's default time zone, with the month and day zero-padded to two
     * digits.
     */
    public static String getCurrentDate(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(calendar.getTime());
        return currentDate;
    }
    /**
     * Uses a 12-hour clock with an AM/PM marker, so log timestamps need that marker to tell
     * morning from evening.
     */
    public static String getCurrentTime(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
        return sdf.format(calendar.getTime());
    }
    /**
     * Adds m calendar months to today, and m may be negative; Calendar clamps the day to the
     * target month's length, so the 31st plus one month lands on the last day of a 30-day month.
     */
    public static String getDateAfterMonth(int m){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH,m);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }

    /**
     * Splits on '-' and fills year, month and day in that order; a string with only two parts sets
     * year and month and leaves day untouched, and a non-numeric part throws
     * NumberFormatException.
     */
    public static datetime getValueFromDate(String date){
        StringTokenizer st = new StringTokenizer(date,"-");
        datetime d = new datetime();
        if (st.hasMoreTokens()) {
            d.setYear(Integer.parseInt(st.nextToken()));
        }

        if (st.hasMoreTokens()) {
            d.setMonth(Integer.parseInt(st.nextToken()));
        }

        if (st.hasMoreTokens()) {
            d.setDay(Integer.parseInt(st.nextToken()));
        }

        return d;
    }
    /**
     * Returns epoch milliseconds at local midnight of the parsed day, or 0 when the string does
     * not parse.
     */
    public static Long getLongFromDate( String date){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            calendar.setTime(formatter.parse(date));
        } catch (ParseException e) {
            return Long.valueOf(0);
        }
        return calendar.getTimeInMillis();
    }
    /**
     * Approximates months as whole days between the dates divided by 30, truncated, taking date1
     * minus date2; for example, date1 59 days after date2 gives 1, the reverse gives -1, and an
     * unparseable date gives 0.
     */
    public static  int getMonthDiff(String date1,String date2){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            calendar.setTime(formatter.parse(date2));
        } catch (ParseException e) {
            return 0;
        }
        java.util.Calendar calendar1 = java.util.Calendar.getInstance();
        java.text.SimpleDateFormat formatter1 = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH);
        try {
            calendar1.setTime(formatter1.parse(date1));
        } catch (ParseException e) {
            return 0;
        }
        long diff = calendar1.getTimeInMillis() - calendar.getTimeInMillis();
        long monthsBetween = TimeUnit.DAYS.convert(diff,TimeUnit.MILLISECONDS) / 30;
        return (int)monthsBetween;
    }
    /**
     * Shifts a parsed date by m months with the same end-of-month clamping as getDateAfterMonth;
     * it returns the literal "error" when parsing fails, so check the result before parsing it
     * again.
     */
    public static String getDateAfterMonthFromDate(String date,int m){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            calendar.setTime(formatter.parse(date));
        } catch (ParseException e) {
            return "error";
        }
        calendar.add(Calendar.MONTH,m);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }

    public static String getDateAfterMonthFromDate(String date,int m,int days){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            calendar.setTime(formatter.parse(date));
        } catch (ParseException e) {
            return "error";
        }
        // Months are added before days, which matters at month ends. From the 30th of a 31-day
        // month followed by a 28-day month, one month then one day gives the 1st of the month
        // after. Adding the day first would give the 28th.
        calendar.add(Calendar.MONTH,m);
        calendar.add(Calendar.DATE,days);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }
    /**
     * Shows the dialog immediately, with one Ok button whose only action is to dismiss it.
     */
    public static void showErrorDialog(Context MContext, String title, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(MContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * True only for a non-null, non-empty string; whitespace such as " " still counts as valid.
     */
    public static boolean isValidString(String s){
        if(s==null || s.equals("")){
            return false;
        }else{
            return true;
        }
    }
    /**
     * Maps day names to 0 through 6 starting with Monday, using the same spellings as dayFromIndex
     * so the two round-trip; matching is case-sensitive, and any unmatched name returns 0, the
     * same as Monday.
     */
    public static int indexFromDay(String day){
        int i=0;
        switch (day)
        {
            case "Monday":
                i = 0;
                break;
            case "Tuesday":
                i =1;
                break;

            case "Wednesday":
                i =2;
                break;
            case "Thrusday":
                i =3;
                break;
            case "Friday":
                i =4;
                break;
            case "Saturday":
                i =5;
                break;
            case "Sunday":
                i =6;
                break;
            default:
                break;
        }
        return  i;
    }
    /**
     * True only when both the read and the write external storage permissions are granted; write
     * is checked only after read passes, and nothing is requested here.
     */
    public static boolean checkStorageReadPermission(Context  MContext){
        int permissionCheck = ContextCompat.checkSelfPermission(MContext, READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            int permissionCheck2 = ContextCompat.checkSelfPermission(MContext, WRITE_EXTERNAL_STORAGE);
            if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    public static boolean checkCameraPermission(Context MContext){
        int permissionCheck = ContextCompat.checkSelfPermission(MContext, CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }
    public static void showToast(Context mContext,String msg){
        Toast.makeText(mContext,msg,Toast.LENGTH_LONG).show();
    }

    public static void SendSms(final Context mContext, final Connection mConnection, final String phone, final String msg){
        int mCount = new StringTokenizer(phone,",").countTokens();
        int a = msg.length()/140;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String url =  "http://api.msg91.com/api/sendhttp.php?sender="+senderId+"&route=4&mobiles="+phone+"&authkey="+authKey+"&country=91&message="+msg;
            }
        };
        Thread t = new Thread(r);
        t.start();

    }

    /**
     * Pads with spaces to width, putting the extra space on the right when the padding is odd:
     * "abc" at width 8 gives 2 spaces, abc, then 3 spaces. Text at least as long as width is
     * returned whole rather than cut.
     */
    public static String centerText(String text,int width){
        int len = text.length();
        if(width - len < 0)
            return text.substring(0,len);
        int padding = width - len;
        String padded = "";
        int left = padding / 2;
        int right = padding - left;
        for(int i = 0 ;i < left; i++){
            padded += " ";
        }
        padded = padded + text;

        for(int j = 0; j < right;j++){
            padded += " ";
        }
        return padded;
    }

    /**
     * Inverse of indexFromDay; an index outside 0 to 6 returns an empty string.
     */
    public static String dayFromIndex(int index){
        String day = "";
        switch (index)
        {
            case 0:
                day = "Monday";
                break;
            case 1:
                day = "Tuesday";
                break;

            case 2:
                day = "Wednesday";
                break;
            case 3:
                day = "Thrusday";
                break;
            case 4:
                day = "Friday";
                break;
            case 5:
                day = "Saturday";
                break;
            case 6:
                day = "Sunday";
                break;
            default:
                break;
        }
        return  day;
    }
}
