/*
 * Hosts a two-page download screen: a ViewPager2 fed by DownloadPagerAdapter, with tabs labelled
 * by page position, plus a bottom bar that jumps to other screens. Media permission is requested
 * on creation and again on resume while it is still missing. A flag limits the resume request to
 * once per resume-pause cycle.
 */
package com.calvatia.vidmate.ui.download;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayoutMediator;
import com.calvatia.vidmate.databinding.ActivityDownloadBinding;
import com.calvatia.vidmate.ui.BrowserActivity;
import com.calvatia.vidmate.ui.MainActivity;
import com.calvatia.vidmate.ui.ShortsActivity;
import com.calvatia.vidmate.util.DownloadPermissionHelper;
import com.calvatia.vidmate.util.EdgeToEdgeHelper;

public class DownloadActivity extends AppCompatActivity {

    private ActivityDownloadBinding binding;
    /**
     * Set when onResume issues a request and cleared in onPause, so a single resume does not ask
     * twice.
     */
    private boolean permissionRequestedThisResume = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding=ActivityDownloadBinding.inflate(getLayoutInflater()); setContentView(binding.getRoot()); EdgeToEdgeHelper.apply(this, binding.getRoot()); binding.backButton.setOnClickListener(v->finish());
        // CLEAR_TOP brings an existing MainActivity to the top by finishing the activities above
        // it, and finish() also closes this screen.
        binding.navHome.setOnClickListener(v->{Intent intent=new Intent(this,MainActivity.class); intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); startActivity(intent); finish();});
        binding.navShorts.setOnClickListener(v->startActivity(new Intent(this,ShortsActivity.class)));
        // REORDER_TO_FRONT moves an existing BrowserActivity instance forward instead of creating
        // another one.
        binding.navSubscriptions.setOnClickListener(v->{Intent i=new Intent(this,BrowserActivity.class); i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); startActivity(i);});
        // This screen already shows downloads, so the button only scrolls the pager to the first
        // (Downloading) page with animation.
        binding.navDownloads.setOnClickListener(v->binding.downloadPager.setCurrentItem(0,true));
        binding.downloadPager.setAdapter(new DownloadPagerAdapter(this));
        // Labels must match DownloadPagerAdapter: position 0 holds running downloads and any other
        // position holds the finished ones.
        new TabLayoutMediator(binding.downloadTabs, binding.downloadPager, (tab,pos)->tab.setText(pos==0?"Downloading":"Downloaded")).attach();
        if (!DownloadPermissionHelper.hasMediaPermission(this)) DownloadPermissionHelper.requestMediaPermission(this);
    }

    @Override protected void onResume() { super.onResume(); if (!DownloadPermissionHelper.hasMediaPermission(this) && !permissionRequestedThisResume) { permissionRequestedThisResume = true; DownloadPermissionHelper.requestMediaPermission(this); } }
    @Override protected void onPause() { permissionRequestedThisResume = false; super.onPause(); }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { super.onRequestPermissionsResult(requestCode, permissions, grantResults); if (DownloadPermissionHelper.isPermissionRequest(requestCode)) DownloadPermissionHelper.isGrantedResult(grantResults); }
}
