/*
 * Backup screen with three buttons: one copies the database file to the backup file, one copies
 * the backup back over the database, and one offers the backup file to another app through a share
 * chooser. Each copy runs in an AsyncTask that shows a progress dialog first and, on finishing,
 * closes the screen on success or shows the returned error as a toast.
 */
package em.software.bollettazionedemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;

public class GConfTab03 extends Activity {
	/**
	 * Shared by both tasks: each onPreExecute replaces it and its onPostExecute dismisses it.
	 */
	private ProgressDialog m_progressDialog = null;
	private Resources mRes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gconf_tab_03);
		mRes = getResources();
		final Button exBackup = (Button) findViewById(R.id.button2);
		exBackup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null Context array is passed; doInBackground never reads its params.
				new BackupTask().execute((Context[])null);
			}
		});

		final Button exRestore = (Button) findViewById(R.id.button3);
		exRestore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new RestoreTask().execute((Context[])null);
			}
		});

		final Button shBackup = (Button) findViewById(R.id.button4);
		shBackup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("*/*");
				i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + MiscBollette.em_getAppSDPath() + "/" + DatabaseHelper.getBackupName()));
				startActivity(Intent.createChooser(i, mRes.getString(R.string.backup_shr)));
			}
		});

	}

	protected class BackupTask extends AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(Context... params) {
		     try {
				DatabaseHelper.dumpDataBase();
			} catch (IOException e) {
				return mRes.getString(R.string.toast_bck_err);
			}
		     return "";
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground; the dialog is indeterminate, with the
			// tab title and the backup message.
			m_progressDialog = ProgressDialog.show( GConfTab03.this
												  , mRes.getString(R.string.tabhost_head_2)
												  , mRes.getString(R.string.toast_bck_exe)
												  , true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			m_progressDialog.dismiss();
			// A failure is told and keeps the screen open; a success closes it.
			if (result.length() > 0) Toast.makeText(GConfTab03.this, result, Toast.LENGTH_LONG).show();
			else finish();
		}
	}

	protected class RestoreTask extends AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(Context... params) {
		     // Same pattern as the backup: an empty result means the backup file was copied over
		     // the database file.
		     try {
				DatabaseHelper.restoreDataBase();
			} catch (IOException e) {
				return mRes.getString(R.string.toast_res_err);
			}
		     return "";
		}
	
		@Override
		protected void onPreExecute() {
			m_progressDialog = ProgressDialog.show( GConfTab03.this
												  , mRes.getString(R.string.tabhost_head_2)
												  , mRes.getString(R.string.toast_res_exe)
												  , true);
			super.onPreExecute();
		}
	
		@Override
		protected void onPostExecute(String result) {
			m_progressDialog.dismiss();
			// A failure is told and keeps the screen open; a success closes it.
			if (result.length() > 0) Toast.makeText(GConfTab03.this, result, Toast.LENGTH_LONG).show();
			else finish();
		}
	}
}
