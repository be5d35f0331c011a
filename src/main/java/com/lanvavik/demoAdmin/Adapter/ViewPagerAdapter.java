package com.lanvavik.demoAdmin.Adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanvavik.demoAdmin.Models.FeePaymentBatchInformation;

import java.util.ArrayList;

/**
 * Pager over a fixed list of fragments; each tab title comes from that fragment's arguments.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
   ArrayList<Fragment> allFrag=new ArrayList<>();
   String name;
   public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> allFrag) {
      super(fm);
      this.allFrag=allFrag;
   }



   // This determines the fragment for each tab
   @Override
   public Fragment getItem(int position) {
      return allFrag.get(position);
   }

   // This determines the number of tabs
   @Override
   public int getCount() {
      return allFrag.size();
   }

   // This determines the title for each tab
   @Nullable
   @Override
   public CharSequence getPageTitle(int position) {
      // Generate title based on item position
      FeePaymentBatchInformation mFeePaymentBatchInfo=(FeePaymentBatchInformation) allFrag.get(position).getArguments().getSerializable("fee info");
      // Every fragment must carry a FeePaymentBatchInformation under "fee info"; a fragment
      // without arguments throws here.
      return mFeePaymentBatchInfo.getSubjectName();
   }
   /**
    * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so replaced
    * fragments show up.
    */
   @Override
   public int getItemPosition(Object object) {
      return POSITION_NONE;
   }
}
