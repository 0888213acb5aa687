/*
 * Supplies the pages of a ViewPager2 that belongs to a FragmentActivity. createFragment builds a
 * new fragment for each position it is asked for, and getItemCount fixes the page count at four,
 * so the pager only ever requests positions 0 to 3.
 */
package com.zalvonia.amarrechargesuperadmin.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zalvonia.amarrechargesuperadmin.fragmennts.AdminResellerFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.HomeFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.NoticeFragment;
import com.zalvonia.amarrechargesuperadmin.fragmennts.ProfileFragment;

/**
 * The four pages of MainActivity's ViewPager2: 0 home, 1 admin resellers, 2 notices, 3 profile.
 */
public class ViewPagerAdapter extends FragmentStateAdapter {

    public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Any position other than 1, 2 or 3 falls to the default branch, so position 0 and any
        // out-of-range value both yield a HomeFragment.
        switch (position) {
            case 1:
                return new AdminResellerFragment();
            case 2:
                return new NoticeFragment();
            case 3:
                return new ProfileFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the switch above: raising it without a new case makes every extra
        // page a HomeFragment.
        return 4;
    }
}
