/*
 * Lists the names of the subfolders in the app's storage folder, in reverse string order. A tap
 * opens ListaBolletteActivity for the chosen folder, passing the folder name as the fYear extra.
 * The filter row of the shared list layout is hidden, since this list has no search.
 */
package em.software.bollettazionedemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListaDirectoryActivity extends Activity {

	private ArrayAdapter<String> mSchedule = null;
	private Context mContext = null;
	private Resources mRes = null;
	private ListView myList = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LinearLayout winhead = (LinearLayout) findViewById(R.id.winhead);
		// The header row stays visible unless the intestazione value in parametri is 0.
		int wh = DatabaseHelper.em_getIntFromTable("intestazione", "parametri");
		if (wh == 0) {
		    winhead.setVisibility(View.GONE);
		}
		else {
		    winhead.setVisibility(View.VISIBLE);
		}

	}	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista);
		
		mRes = this.getResources();
		mContext = getApplicationContext();
		
		myList = (ListView) findViewById(R.id.listView1);
		
		final LinearLayout fl = (LinearLayout) findViewById(R.id.filter_layout);
		fl.setVisibility(View.GONE);

		TextView titolo = (TextView) findViewById(R.id.lista_titolo);
		titolo.setText(mRes.getString(R.string.menu_lista));

		
		refreshSearchAdapter();
		
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        public void onItemClick(AdapterView<?> parent, View view , int position, long id){
		        	// this is the anonymous listener here, but it is in the same package as the
		        	// activity, so the key prefix matches.
		        	final String packName = this.getClass().getPackage().getName();

		        	final TextView mYear = (TextView) view.findViewById(R.id.row_name);
		        	final Intent nuAct = new Intent(mContext, ListaBolletteActivity.class);
		        	nuAct.putExtra(packName + ".fYear" , mYear.getText().toString());
		        	startActivity(nuAct);
		        }
		});	
	
	}

	private void refreshSearchAdapter() {
		
		final File navDir = new File(MiscBollette.em_getAppSDPath());
		final File [] subDir = navDir.listFiles();
		final ArrayList<String> myDir = new ArrayList<String>();
		
		// listFiles() returns null when the folder is missing or unreadable
		if (subDir != null) {
			for (int i=0; i < subDir.length; i++) {
				// Only folders are listed, and plain files are skipped.
				if (subDir[i].isDirectory()) {
					myDir.add(subDir[i].getName());
				}
			}
		}
		
		// Reverse string order puts "10" before "09", but it also puts "9" before "10".
		final Comparator<String> comparator = Collections.reverseOrder(); 
		Collections.sort(myDir,comparator);    
		mSchedule = new DirArrayAdapter(this, R.layout.lista_cartelle, myDir);
		mSchedule.notifyDataSetChanged();
		myList.setAdapter(mSchedule);
		
	}	

}
