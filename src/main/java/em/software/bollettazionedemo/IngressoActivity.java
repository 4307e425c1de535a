/*
 * Shows the title menu of the demo build. On start it makes sure the app folder holds its default
 * files, opens, creates or adapts the database, and shows a demo notice in either its running or
 * its expired form. The menu buttons start the other screens, open the online guide or show a
 * credits dialog. Dialogs go through the platform's showDialog/onCreateDialog pair: credits are
 * built there, and every other ID goes to createDemoDialog. The database is opened in onCreate and
 * closed in onDestroy, and onResume rereads one stored setting to show or hide the header strip.
 */
package em.software.bollettazionedemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

// Title screen class
public class IngressoActivity extends LicenseCheckActivity {
	
	// Context related variables
	private Context mContext = null;
	private Resources mRes = null;
	
	// Database handler
	private DatabaseHelper helper = null;
	
	// Dialog IDs
	private static final int CREDITS_DIALOG_ID = 1201;
	/**
	 * Any ID other than CREDITS_DIALOG_ID is passed to createDemoDialog, which tells these two
	 * apart by value; the expired one offers only buying or quitting.
	 */
	private static final int DEMO_RUN_DIALOG_ID = 9800;
	private static final int DEMO_EXP_DIALOG_ID = 9801;
	
	@Override
	protected void onDestroy() {	
		// Closes database
		try {
			// Any failure on close is swallowed, so super.onDestroy still runs.
			helper.close();
		} catch (Exception e) {}
		
		// Destroy activity
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Hide or show informative boilerplate section
		LinearLayout winhead = (LinearLayout) findViewById(R.id.winhead);
    	// The intestazione value of the parametri table acts as a flag: 0 hides the header strip
    	// and any other number shows it. Reading it on every resume makes the visibility follow
    	// the stored value each time the screen comes back to the front.
    	int wh = DatabaseHelper.em_getIntFromTable("intestazione", "parametri");
		if (wh == 0) {
			winhead.setVisibility(View.GONE);
		} else {
			winhead.setVisibility(View.VISIBLE);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ingresso);
        
		// Make sure that all data and configuration folders are available and populated
        mContext = getApplicationContext();
        mRes = getResources();
		// The app folder has to exist before copyAsset writes into it.
		MiscBollette.em_MakeExtPath();
		// Each asset is copied only when its target name is missing, so files already in the
		// folder are kept as they are; two of them are stored under names other than their asset
		// names.
		copyAsset("logo_facsimile.png", "logo.png");
		copyAsset("report_base.png", "report.png");
		copyAsset("report.txt", "report.txt");
        
        // Open or create database
        helper = new DatabaseHelper(this);
        
        // The three steps run in this order: create if absent, open, then adapt the schema. An
        // exception stops the remaining steps and is ignored, so the menu still opens.
        try {
        	// Create the database if it doesn't already exist
        	helper.createDataBase();
            // Open database
			helper.openDataBase();
			// Check database consistency and fix it if needed
			helper.adeguaDatabase();
		} catch (Exception e) {}


	    // Ask for a rating
        AppRater.app_launched(this);

        // Say that we're in demo mode
        TextView lblDemo = (TextView) findViewById(R.id.demoLabel);
        // The demo label is shown in every case, before either notice is chosen.
        lblDemo.setVisibility(View.VISIBLE);
		Date mNow = new Date();
        
		// Set end demo here
        if (mNow.getTime() > (new Date(118, 10 , 30)).getTime()) {
        	showDialog(DEMO_EXP_DIALOG_ID);
        } else {
        	if (!DatabaseHelper.isDemoValid()) {
        		showDialog(DEMO_EXP_DIALOG_ID);
        	} else {
        		showDialog(DEMO_RUN_DIALOG_ID);
        	}
        }
        
        // Button 1
        Button newBtn = (Button) findViewById(R.id.mnu_new);
        newBtn.setOnClickListener(new View.OnClickListener() {			
    		public void onClick(View v) {
    			// Run Activity
    			Intent nuAct;
    			// Inside the listener, this.getClass() is the anonymous class, which is in the
    			// same package, so the key matches the packName + ".updId" extra that the list
    			// screen sends.
    			String packName = this.getClass().getPackage().getName();
    			nuAct = new Intent(mContext, MainActivity.class);
    			// Passes 0 as the row id, where the list screen's edit action passes the selected
    			// row's _id.
    			nuAct.putExtra(packName + ".updId", 0);
    			startActivity(nuAct);

    		}
        });

        // Button 2
        Button cusBtn = (Button) findViewById(R.id.mnu_cust);
        cusBtn.setOnClickListener(new View.OnClickListener() {			
    		public void onClick(View v) {
    			// Run Activity
    			Intent nuAct = new Intent(mContext, ListaClientiActivity.class);
    			startActivity(nuAct);
    		}
        });
		  
        // Button 3
        Button lisBtn = (Button) findViewById(R.id.mnu_list);
        lisBtn.setOnClickListener(new View.OnClickListener() {			
    		public void onClick(View v) {
    			// Run Activity
    			Intent nuAct = new Intent(mContext, ListaDirectoryActivity.class);
    			startActivity(nuAct);
    		}
        });

        // Button 4
        Button forBtn = (Button) findViewById(R.id.mnu_formula);
        forBtn.setOnClickListener(new View.OnClickListener() {			
    		public void onClick(View v) {
    			// Run Activity
    			Intent nuAct = new Intent(mContext, ListaFormularioActivity.class);
    			startActivity(nuAct);
    		}
        });
        
        // Button 5
        Button cfgBtn = (Button) findViewById(R.id.mnu_conf);
        cfgBtn.setOnClickListener(new View.OnClickListener() {			
    		public void onClick(View v) {
    			// Run Activity
    			Intent nuAct = new Intent(mContext, GConfActivity.class);
    			startActivity(nuAct);
    		}
        });

        // Button 7
        Button crdBtn = (Button) findViewById(R.id.mnu_cred);
        crdBtn.setOnClickListener(new View.OnClickListener() {			
    		public void onClick(View v) {
 			   showDialog(CREDITS_DIALOG_ID);
    		}
        });

        // Button 8 (and link to online guide)
        Button webBtn = (Button) findViewById(R.id.mnu_website);
        webBtn.setOnClickListener(new View.OnClickListener() {			
    		public void onClick(View v) {
    			// Run Activity
    			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-guide.example/"));
    			startActivity(browserIntent);
    		}
        });
        
        TextView bLink = (TextView) findViewById(R.id.droidHintTxt);
        bLink.setMovementMethod(LinkMovementMethod.getInstance());
        // Builds HTML from the hint text followed by an anchor labelled with the menu_website
        // string. Html.fromHtml turns it into a link, and the LinkMovementMethod set above makes
        // the link respond to taps.
        bLink.setText(Html.fromHtml(mRes.getString(R.string.hint_guide) + " " + "<a href='" +
        		"https://app-guide.example/" + "'>" + mRes.getString(R.string.menu_website) + "</a>"));
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch (id) {
	    case CREDITS_DIALOG_ID:
	        // Dialogo "credits"
		    LinearLayout showCred;
	        // The dialog is not cancellable with the back key, so the cancel button is the only
	        // way out.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setIcon(mRes.getDrawable(R.drawable.icon));
	        builder.setTitle(mRes.getString(R.string.app_name));
	        builder.setCancelable(false);
	        builder.setNegativeButton(mRes.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
	        });
	        AlertDialog alertDialog = builder.create();
	        dialog = alertDialog;
	        // Inserisci contenuto credits
        	showCred = new LinearLayout(this);
        	showCred.setOrientation(LinearLayout.VERTICAL);
        	showCred.setGravity(Gravity.CENTER_HORIZONTAL);
        	showCred.setPadding(4, 4, 4, 4);
        	// If the package lookup fails, the label stays empty and the view reads just "v.";
        	// otherwise it reads v.<versionName> (<versionCode>).
        	String versionName = "";
        	try {
        		PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        		versionName = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        	} catch (Exception ex) { }
        	TextView tVersion = new TextView(this);
			tVersion.setText("v." + versionName);
			tVersion.setTextColor(Color.LTGRAY);
			tVersion.setGravity(Gravity.CENTER_HORIZONTAL);
        	TextView tInfo = new TextView(this);
			tInfo.setText(mRes.getString(R.string.app_info));
			tInfo.setTextColor(Color.WHITE);
			tInfo.setGravity(Gravity.CENTER_HORIZONTAL);
        	TextView tBy = new TextView(this);
			tBy.setText(mRes.getString(R.string.app_by) + " Luca Bianchi");
			tBy.setTextColor(Color.CYAN);
			tBy.setGravity(Gravity.CENTER_HORIZONTAL);

			showCred.addView(tVersion);
			showCred.addView(tInfo);
			showCred.addView(tBy);
			alertDialog.setView(showCred);
	        alertDialog.show();
	        break;
	    default:
	    	// DEMO_RUN_DIALOG_ID and DEMO_EXP_DIALOG_ID both end up here.
	    	dialog = createDemoDialog(id);
	    }
	    return dialog;
}

    /**
     * Copies one file from the APK assets into the app folder in 1024-byte chunks, unless the
     * destination already exists. Any exception, such as a missing asset or a folder that can't be
     * written, is swallowed, so callers get no signal whether the copy happened.
     */
    private void copyAsset(String origFile, String destFile) {
		File destination = new File(MiscBollette.em_getAppSDPath() + "/" + destFile);
		boolean exists = destination.exists();
		try {
			if (!exists) { 
				InputStream in = getAssets().open(origFile);
				OutputStream out = new FileOutputStream(MiscBollette.em_getAppSDPath() + "/" + destFile);
				byte[] buffer = new byte[1024];
				int read;
				// read returns -1 at end of stream. Only the bytes actually read into each chunk
				// are written, since the last chunk is usually shorter than the buffer.
				while((read = in.read(buffer)) != -1){
				  out.write(buffer, 0, read);
				}
				out.flush();
				out.close();
				in.close();
			}
		} catch (Exception e) {};
    }

	/**
	 * Builds the demo notice for either ID. Both versions carry a buy button that opens the store
	 * page and then closes this screen. The second button either quits (expired) or just dismisses
	 * the notice so the menu stays usable (running).
	 */
	private Dialog createDemoDialog(int id) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(mRes.getDrawable(R.drawable.icon));
        builder.setTitle(mRes.getString(R.string.demo_dlg_title));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
    			Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=em.software.bollettazione"));
    			startActivity(marketIntent);
    			finish();
			}
        });
        
        if (id == DEMO_EXP_DIALOG_ID) {
        	builder.setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
        		  public void onClick(DialogInterface dialog, int whichButton) {
	  					finish();
	  				}
        	});
        } else {
	        builder.setNegativeButton(mRes.getString(R.string.goon_button), new DialogInterface.OnClickListener() {
	        		  public void onClick(DialogInterface dialog, int whichButton) {
		  					dialog.dismiss();
		  				}
	        });       	
        }
        
        AlertDialog alert = builder.create();
        
        // Inserisci contenuto avviso
    	LinearLayout showDemo;
	    showDemo = new LinearLayout(this);
	    showDemo.setOrientation(LinearLayout.VERTICAL);
	    showDemo.setGravity(Gravity.CENTER_HORIZONTAL);
	    showDemo.setPadding(4, 4, 4, 4);

	    TextView tMsg = new TextView(this);
		tMsg.setTextColor(Color.WHITE);
		tMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		// The message text follows the same ID test as the second button above.
		if (id == DEMO_EXP_DIALOG_ID) {
			tMsg.setText(mRes.getString(R.string.demo_exp_message));
		} else {
			tMsg.setText(mRes.getString(R.string.demo_run_message));
		}
		showDemo.addView(tMsg);

		alert.setView(showDemo);
        alert.show();
        return alert;
	}    
}
