/*
 * Shows an upgrade prompt built from the launching intent's message, download URL and version, and
 * lets the user cancel or download. Confirming starts a worker thread that saves the APK under the
 * save directory and posts integer codes to a handler created with the activity, so the text
 * updates run on the main thread. Non-negative codes are progress percentages, -1 reports failure
 * and -2 carries the finished file, which is opened with the package installer before the activity
 * closes.
 */
package com.galronor.beacon.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.HttpRequestServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.com.ixrarex.bailianmobile.R;

public class UpgradeSoftwareActivity extends Activity implements View.OnClickListener {

	private Button cancelButton, downloadButton;

	private TextView titleView;

	TextView messageView;

	private String downloadUrl = "";

	/**
	 * Read from the "version" extra, defaulting to 0, and used in the saved file name, so each
	 * version has its own cached APK.
	 */
	private int version = 0;

	// what == -1: download failed, what == -2: install the file in obj, otherwise progress
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				messageView.setText(getString(R.dimen.color_button_height));
				return;
			} else if (msg.what == -2) {
				File file = (File) msg.obj;
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
                intent.setDataAndType(Uri.fromFile(file), type);
                startActivity(intent);
                // The activity closes as soon as the installer view is started; later progress
                // messages are not expected because -2 is sent last.
                finish();
				
				return;
			}
			int rate = 0;
			// Percentages can exceed 100 when the size guess is too small, e.g. available() of
			// 1024 with 5000 bytes read gives 488, which is shown as 100.
			if (msg.what <= 100) {
				rate = msg.what;
				messageView.setText(String.format(getString(R.dimen.dropdown_item_divider_height),
						rate));
			} else {
				rate = 100;
				messageView.setText(String.format(getString(R.dimen.dropdown_item_divider_height),
						rate));
			}
			super.handleMessage(msg);
		}
	};

	// Downloads the APK of this version unless it is already saved, then asks to install it.
	public boolean downLoadAPKToUrl() {
		boolean success = true;
		File file = null;
		File filePath = new File(Constants.SAVEFILE_BASE);
		InputStream inputStream = null;
		// If a file for this version already exists, the download is skipped and it goes straight
		// to the install step.
		file = new File(filePath + "/beacon-"+version+".apk");
		if(!file.exists()){
		long total = 100;
		FileOutputStream outputStream = null;
		try {
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			inputStream = HttpRequestServer.getInputStreamFromURL(downloadUrl);
			// available() counts only the bytes received so far, which may be none yet. It is taken
			// as the size when it is not 0; otherwise progress counts against the default total.
			if (inputStream != null) {
				int fileSize = inputStream.available();
				if (fileSize > 0) {
					total = fileSize;
				}
				outputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int ch = -1;
				int process = 0;
				while ((ch = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, ch);
					outputStream.flush();
					process += ch;
					// The long multiply keeps large byte counts from overflowing int, e.g. 50,000
					// of 200,000 bytes gives 25.
					mHandler.sendEmptyMessage((int) (process * 100L / total));
				}
				mHandler.sendMessage(mHandler.obtainMessage(-2, file));

			} else {
				mHandler.sendEmptyMessage(-1);
				success = false;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(-1);
			success = false;
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(-1);
			success = false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
					inputStream = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
					outputStream = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// On a caught failure the partial file is removed, so a later attempt does not find it
			// and treat it as a finished download.
			if (!success) {
				file.delete();
			}
		}
		}else{
			mHandler.sendMessage(mHandler.obtainMessage(-2, file));
		}

		// True after a download or when a cached file is reused, false when the stream was null or
		// an IOException occurred.
		return success;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comfirmButton:
			messageView.setText(getString(R.dimen.dropdown_item_height));
			// Disabling confirm keeps a second tap from starting another download thread writing
			// to the same file.
			downloadButton.setEnabled(false);
			// The network and file work runs off the main thread and reports back only through
			// mHandler.
			new Thread() {
				public void run() {
					downLoadAPKToUrl();
				}
			}.start();
			break;
		case R.id.cancelButton:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.com.ixrarex.bailianmobile.R.layout.activity_boomsale);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		downloadButton = (Button) findViewById(R.id.comfirmButton);
		messageView = (TextView) findViewById(R.id.messageText);
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText(getString(R.dimen.color_picker_gradient_margin));
		cancelButton.setVisibility(View.VISIBLE);
		downloadButton.setVisibility(View.VISIBLE);

		String message = getIntent().getStringExtra("alert_message");
		// A missing message extra is shown as empty text instead of passing null to setText.
		if (message == null) {
			message = "";
		}
		messageView.setText(message);
		downloadUrl = getIntent().getStringExtra("download_url");
		version = getIntent().getIntExtra("version", 0);
		cancelButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
	}
}
