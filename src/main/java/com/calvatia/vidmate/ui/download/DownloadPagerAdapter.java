/*
 * Supplies the two download pages to the ViewPager2: position 0 creates a running-downloads list,
 * every other position creates a downloaded list, and the page count is fixed at two.
 */
package com.calvatia.vidmate.ui.download;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class DownloadPagerAdapter extends FragmentStateAdapter {
    public DownloadPagerAdapter(@NonNull FragmentActivity activity) { super(activity); }
    @NonNull @Override public Fragment createFragment(int position) {
        return DownloadListFragment.newInstance(position == 0 ? DownloadListFragment.MODE_RUNNING : DownloadListFragment.MODE_DOWNLOADED);
    }
    @Override public int getItemCount() { return 2; }
}
