/*
 * Shows the splash screen, initializes YtDlpManager and requests remote config. When the config
 * answers, UpdateDialogHelper decides whether to continue; if it does, MainActivity opens 350 ms
 * later. A 6-second timer opens MainActivity if the config has not answered by then. Both paths go
 * through openMain, whose openedNext flag lets MainActivity start at most once.
 */
package com.calvatia.vidmate.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.calvatia.vidmate.R;
import com.calvatia.vidmate.data.YtDlpManager;
import com.calvatia.vidmate.remote.AppUpdateInstaller;
import com.calvatia.vidmate.remote.RemoteConfigManager;
import com.calvatia.vidmate.remote.UpdateDialogHelper;
import com.calvatia.vidmate.util.EdgeToEdgeHelper;

public class SplashActivity extends AppCompatActivity {
    /**
     * This flag stops the fallback timer only if the callback arrives first. A callback that comes
     * after the timeout still reaches openMain, which ignores it.
     */
    private boolean remoteReturned = false;
    private boolean openedNext = false;

    @Override protected void onResume() {
        super.onResume();
        AppUpdateInstaller.tryResumeAfterInstallPermission(this);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        YtDlpManager.init(this);
        EdgeToEdgeHelper.apply(this, findViewById(android.R.id.content));

        RemoteConfigManager.fetchAndApply(this, (config, error) -> {
            remoteReturned = true;
            UpdateDialogHelper.handleRemoteGate(this, config, () -> new Handler(Looper.getMainLooper()).postDelayed(this::openMain, 350));
        });

        // Fallback: continue to the main screen if remote config never answers.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!remoteReturned) openMain();
        }, 6000L);
    }

    private void openMain() {
        // Also returns if the activity is finishing, so neither a delayed task nor the gate can
        // launch MainActivity from a closing splash.
        if (openedNext || isFinishing()) return;
        openedNext = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
