/*
 * Compound view for one weekly batch slot: a day spinner the user cannot change, start and end
 * times picked through two modal 12-hour time dialogs, and an action icon whose tap goes to an
 * optional CloseClick callback. Every constructor ends in init, which builds all of this. Its mode
 * comes from the type and enabled XML attributes when present, or from the int constructor.
 * Callers fill the view with setDaySpinner, setSTime and setETime and read it back as text with
 * getDay, getSTime and getETime.
 */
package com.lanvavik.demoAdmin.CustomView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanvavik.demoAdmin.R;
import com.lanvavik.demoAdmin.Util.HelperFunction;

public class CustomBatchDayView extends LinearLayout{
    Context mContext;
    Spinner daySpinner;
    TextView sTime,eTime;
    ImageView close;
    AlertDialog fromDialog,toDialog;
    TimePicker fromTimePicker,toTimePicker;
    AttributeSet attr;
    /**
     * 0 shows the close icon and any other value shows the update icon; init reads it only once.
     */
    int type=0;
    /**
     * When false, init disables the time fields and hides the icon; it is read only once, in init.
     */
    boolean enabled=true;
    int addDrawable,updateDrawable;
    CloseClick closeClick;
    public CustomBatchDayView(Context context) {
        super(context);
        mContext=context;
        attr=null;
        init();
    }
    /**
     * type is assigned before init so the icon choice uses it; attr is null, so init does not
     * replace it with an attribute default.
     */
    public CustomBatchDayView(Context context,int type) {
        super(context);
        this.type=type;
        mContext=context;
        attr=null;
        init();
    }

    public CustomBatchDayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        attr=attrs;
        init();
    }

    public CustomBatchDayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        attr=attrs;
        init();
    }

    private void init(){
        LayoutInflater.from(mContext).inflate(R.layout.custom_batch_day_view,this);
        addDrawable=R.drawable.close;
        updateDrawable=R.drawable.update;
        // Runs only when the view is inflated from XML; missing attributes fall back to type 0 and
        // enabled true.
        if(attr!=null){
            TypedArray a=mContext.getTheme().obtainStyledAttributes(
                    attr,
                    R.styleable.CustomBatchDayView,
                    0,0
            );
            try{
                type=a.getInteger(R.styleable.CustomBatchDayView_type,0);
                enabled=a.getBoolean(R.styleable.CustomBatchDayView_enabled,true);
            } catch (Exception e) {
                a.recycle();
            }
        }
        daySpinner=(Spinner)findViewById(R.id.daySpinner);
        // The spinner is disabled whatever enabled says, so the day can only be changed through
        // setDaySpinner.
        daySpinner.setEnabled(false);
        daySpinner.setClickable(false);
        sTime=(TextView) findViewById(R.id.sTime);
        eTime=(TextView) findViewById(R.id.eTime);
        close=(ImageView)findViewById(R.id.close);
        // Each picker and its dialog are built once here and reused on every tap, so a picker
        // opens on the last time chosen.
        fromTimePicker=new TimePicker(mContext);
        fromTimePicker.setIs24HourView(false);
        fromDialog=new AlertDialog.Builder(mContext).setCancelable(false).setView(fromTimePicker).setPositiveButton("Set", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The picker gives hours 0–23. Example: 14:05 becomes "02:05 PM", 9:30 becomes
                // "09:30 AM" and 12:10 becomes "12:10 PM".
                int hour = fromTimePicker.getCurrentHour();
                int min = fromTimePicker.getCurrentMinute();
                String timeSet;
                if (hour >= 12) {
                    hour -= 12;
                    timeSet = "PM";
                } else{
                    timeSet = "AM";
                }

                // Midnight case: hour 0 stays below 12 and gives AM, and because 0 % 12 == 0 it is
                // shown as 12, so 0:45 becomes "12:45 AM".
                String aTime = new StringBuilder().append(String.format("%02d", hour % 12 == 0 ? 12 : hour % 12)).append(':')
                        .append(String.format("%02d",min)).append(" ").append(timeSet).toString();
                sTime.setText(aTime);
                fromDialog.dismiss();
            }
        }).setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fromDialog.dismiss();
            }
        }).create();
        toTimePicker=new TimePicker(mContext);
        toTimePicker.setIs24HourView(false);
        toDialog=new AlertDialog.Builder(mContext).setCancelable(false).setView(toTimePicker).setPositiveButton("Set", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Same 12-hour conversion as the start dialog; for example 23:15 becomes "11:15
                // PM" and is written to the end time field.
                int hour = toTimePicker.getCurrentHour();
                int min = toTimePicker.getCurrentMinute();
                String timeSet;
                if (hour >= 12) {
                    hour -= 12;
                    timeSet = "PM";
                } else{
                    timeSet = "AM";
                }

                String aTime=new StringBuilder().append(String.format("%02d", hour % 12 == 0 ? 12 : hour % 12)).append(':')
                        .append(String.format("%02d",min)).append(" ").append(timeSet).toString();
                eTime.setText(aTime);
                toDialog.dismiss();
            }
        }).setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toDialog.dismiss();
            }
        }).create();
        // A disabled text view does not run its click listener, so the time dialogs cannot open;
        // INVISIBLE hides the icon but keeps its space in the row.
        if(enabled == false){
            daySpinner.setEnabled(false);
            sTime.setEnabled(false);
            eTime.setEnabled(false);
            close.setVisibility(INVISIBLE);
            daySpinner.setEnabled(false);
        }
        if(type == 0){
            close.setImageResource(addDrawable);
        }else{
            close.setImageResource(updateDrawable);
        }
        // In the layout editor preview the listeners are skipped, while views, dialogs and the
        // icon are still set up above.
        if(isInEditMode())return;
        setUpCloseButtonListener();
        setUpSTimeListener();
        setUpETimeListener();
    }

    public void setUpSTimeListener(){
        sTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDialog.show();
            }
        });
    }

    public void setUpETimeListener(){
        eTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toDialog.show();
            }
        });
    }
    /**
     * Maps the day name to a spinner position through HelperFunction.indexFromDay, the counterpart
     * of getDay.
     */
    public void setDaySpinner(String day){
        daySpinner.setSelection(HelperFunction.indexFromDay(day));
    }
    public void setDaySpinner(int index){
        daySpinner.setSelection(index);
    }
    public void setSTime(String s){
        sTime.setText(s);
    }
    public void setETime(String s){
        eTime.setText(s);
    }

    /**
     * The callback is looked up at tap time, so bindCloseListener may be called before or after
     * this; with no callback bound, a tap does nothing.
     */
    public void setUpCloseButtonListener(){
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(closeClick != null)closeClick.onCloseClick();
            }
        });
    }
    public void bindCloseListener(CloseClick click){
        closeClick=click;
    }
    public interface CloseClick{
        void onCloseClick();
    }
    /**
     * Returns whatever text the field shows: either the "hh:mm AM" form the dialog writes or any
     * string passed to setSTime.
     */
    public String getSTime(){
        return sTime.getText().toString();
    }
    public String getETime(){
        return eTime.getText().toString();
    }
    public String getDay(){
        // Turns the selected position back into a day name with HelperFunction.dayFromIndex.
        return HelperFunction.dayFromIndex(daySpinner.getSelectedItemPosition());
    }
}
