/*
 * The launcher activity. It configures the SDK for product lwsg and location wdj, shows the start
 * ad, and opens the login page in a BeldeLinDialog. Back presses and pauses are handed to the ad
 * view. init must come first, because the login URL and the ads read Beldelin.PRODUCT_ID.
 */
package com.obsalia.lwsg.wdj;

import android.app.Activity;
import android.os.Bundle;

import com.beldelin.platform.android.BeldeLinDialog;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinAdView;
import com.beldelin.platform.android.BeldelinToastUtil;

/**
 * The game's launcher: starts the platform SDK, its start ad and its login page.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Beldelin.init(this, "lwsg", "wdj");
		BeldelinAdView.getInstance().showStartAd(this);
		new BeldeLinDialog(this, "http://" + Beldelin.PLATFORM_DOMAIN
				+ "/index.php?act=user.login&pid=" + Beldelin.PRODUCT_ID,
				new Beldelin.DialogListener() {
					@Override
					public void onComplete(int retCode, String retMsg) {
						// The dialog's return message is shown as a toast whatever the code.
						BeldelinToastUtil.showMessage(MainActivity.this, retMsg);
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		// finish waits for the exit ad's callback instead of running the default back handling.
		BeldelinAdView.getInstance().showExitAd(this,
				new Beldelin.OnExitCompleteListener() {
					@Override
					public void onComplete() {
						finish();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		BeldelinAdView.getInstance().showPauseAd(this);
	}
}
