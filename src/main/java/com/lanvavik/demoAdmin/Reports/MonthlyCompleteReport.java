/*
 * Fragment that only inflates the monthly complete report layout; it loads no data and holds no
 * state of its own.
 */
package com.lanvavik.demoAdmin.Reports;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavik.demoAdmin.R;

public class MonthlyCompleteReport extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monthly_complete_report, container, false);
    }
}
