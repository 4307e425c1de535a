/*
 * Settings screen with three tabs, each hosting its own activity: general parameters, mail
 * settings, and backup and restore. On every resume it re-reads the intestazione flag from
 * parametri and shows or hides the winhead header bar accordingly.
 */
package em.software.bollettazionedemo;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class GConfActivity extends TabActivity {
	
	protected void onResume() {
		super.onResume();
		final LinearLayout winhead = (LinearLayout) findViewById(R.id.winhead);
		int wh = DatabaseHelper.em_getIntFromTable("intestazione", "parametri");
		// 0 hides the header, and 0 is also what em_getIntFromTable returns when the read fails;
		// any other value shows it.
		if (wh == 0) {
			winhead.setVisibility(LinearLayout.GONE);
		} else {
			winhead.setVisibility(LinearLayout.VISIBLE);
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.gconf);
		
		Resources mRes = getResources();
		TabHost tabHost = getTabHost();
		
		// Tab per Generali
		Intent intent = new Intent().setClass(this, GConfTab01.class);
		// The same string serves as tab tag and label; each tab's content is its activity started
		// from the intent.
		TabHost.TabSpec spec = tabHost.newTabSpec(mRes.getString(R.string.tabhost_head_0)).setIndicator(mRes.getString(R.string.tabhost_head_0), mRes.getDrawable(R.drawable.gconf_preferences)).setContent(intent);
		tabHost.addTab(spec);
		
		// Tab per Posta elettronica
		intent = new Intent().setClass(this, GConfTab02.class);
		spec = tabHost.newTabSpec(mRes.getString(R.string.tabhost_head_1)).setIndicator(mRes.getString(R.string.tabhost_head_1), mRes.getDrawable(R.drawable.gconf_mail)).setContent(intent);
		tabHost.addTab(spec);
		
		// Tab per Backup e Ripristino
		intent = new Intent().setClass(this, GConfTab03.class);
		spec = tabHost.newTabSpec(mRes.getString(R.string.tabhost_head_2)).setIndicator(mRes.getString(R.string.tabhost_head_2), mRes.getDrawable(R.drawable.gconf_database)).setContent(intent);
		tabHost.addTab(spec);
		
		// The general tab opens first.
		tabHost.setCurrentTab(0);
	}
}
