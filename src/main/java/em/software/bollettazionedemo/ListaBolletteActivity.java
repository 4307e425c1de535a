/*
 * Lists stored bollette rows in a searchable list, limited to the year passed in the starting
 * intent, and offers actions on them. The list is backed by one managed cursor in results, which
 * is replaced on each search and requeried after any change. mView holds the row view last tapped
 * or long-pressed, and the context menu reads the row's id, number and date from it. From the
 * options menu, every row can be deleted, or the rows not yet exported can be appended to a text
 * file by a background task, each row marked as exported once its line is written.
 */
package em.software.bollettazionedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;

public class ListaBolletteActivity extends Activity {
	private SimpleCursorAdapter mSchedule = null;
	private Cursor results = null;
	private Context mContext = null;
	private Resources mRes = null;
	
	private ListView myList = null;
	private ProgressDialog m_progressDialog = null;
	/**
	 * Set by both click listeners before the context menu opens, because onContextItemSelected
	 * reads the chosen row's labels from this view rather than from the menu info.
	 */
	private View mView = null;
	private EditText srcBox = null;
	/**
	 * Year text from the starting intent; an empty string means no year limit.
	 */
	private String yearFilter = "";
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Hide or show informative boilerplate section
		LinearLayout winhead = (LinearLayout) findViewById(R.id.winhead);
    	int wh = DatabaseHelper.em_getIntFromTable("intestazione", "parametri");
		if (wh == 0) {
			winhead.setVisibility(View.GONE);
		} else {
			winhead.setVisibility(View.VISIBLE);
		}
		// Re-reads the list, so a row added or changed on the screen that it opened shows on return.
		refreshQuery(results);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista);
		
		mRes = getResources();
		mContext = getApplicationContext();
		myList = (ListView) findViewById(R.id.listView1);
		srcBox = (EditText) findViewById(R.id.editText1);
	
		String packName = this.getClass().getPackage().getName();
		
    	Intent intent = getIntent();
    	Bundle extras = intent.getExtras();
    	// The extra key is the package name plus ".fYear", and the value is later compared as a
    	// string, with empty meaning all years.
    	yearFilter = (String)extras.get(packName + ".fYear");
		
		TextView titolo;
		titolo = (TextView)findViewById(R.id.lista_titolo);
		titolo.setText(mRes.getString(R.string.menu_lista));
		
		ImageButton srcBtn = (ImageButton) findViewById(R.id.ImageButton01);
		srcBtn.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				refreshSearchAdapter();
			}
		});
		
		// Builds the first cursor and adapter here, so they exist before onResume calls
		// refreshQuery.
		refreshSearchAdapter();
				
		// Crea il menu contestuale richiamabile
		registerForContextMenu(myList);
		
        // Cattura selezione di un elemento della lista
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	// A plain tap only records the row view; no screen is opened.
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    		mView = v;
	    	};
	    }); 
        
        // Cattura selezione di un elemento della lista
        myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
	    		mView = v;
	    		// Returning false leaves the long press unhandled, so the registered context menu
	    		// still opens for the same row.
	    		return false;
	    	};
	    });        
	} 
	
	/**
	 * Builds the WHERE clause from the search box and the year filter, then replaces the cursor
	 * and the adapter. With search text ros and a year filter, the clause becomes WHERE (cliente
	 * LIKE '%ros%' OR data LIKE '%ros%') AND data LIKE '%/%/<year>'. The space kept after the
	 * closing bracket is what separates it from AND. With both empty, the clause is empty and
	 * every row is read.
	 */
	private void refreshSearchAdapter() {
		String srcFor = "";
		String filter = srcBox.getText().toString();
		if (!(filter.compareTo("") == 0)) {
			// Strip wildcard characters from the search text
			filter = filter.replace("%", "");
			// sqlEscapeString adds the surrounding single quotes and doubles any quote inside the
			// text, so the result can be joined straight into the SQL.
			String likeFilter = DatabaseUtils.sqlEscapeString("%" + filter + "%");
			srcFor = "WHERE (cliente LIKE " + likeFilter + " OR data LIKE " + likeFilter + ") ";
		} else {
			srcFor = "";
		}
		
		if (!(yearFilter.compareTo("") == 0)) {
			// The pattern matches a data value that ends with the year after two slash-separated
			// parts.
			String likeYear = DatabaseUtils.sqlEscapeString("%/%/" + yearFilter);
			if (srcFor.compareTo("") == 0) {
				srcFor = "WHERE data LIKE " + likeYear;
			} else {
				srcFor = srcFor + "AND data LIKE " + likeYear;
			}
		}
		
        // Estrai query dal database; the previous search's cursor is released first
        if (results != null) {
        	// Stopping management before closing keeps the activity from later requerying a closed
        	// cursor.
        	stopManagingCursor(results);
        	results.close();
        }
        results = DatabaseHelper.em_getBollette(srcFor);
        results.moveToFirst();      
        startManagingCursor(results);

        // Columns map onto row views by position, _id to row_id and so on; the id, number and date
        // views are what the context menu later reads back.
        mSchedule = new BolSimpleCursorAdapter(this, mRes, 
            R.layout.lista_row, 
            results, 
            new String[] { "_id", "progressivo", "data", "cliente", "esportato" },
            new int[] { R.id.row_id, R.id.row_num, R.id.row_date, R.id.row_customer, R.id.row_exported } );
        
        mSchedule.notifyDataSetChanged();
    	  
        myList.setAdapter(mSchedule);
 	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		MenuInflater inflater = new MenuInflater(this); 
		inflater.inflate(R.menu.lista_menu, menu); 
		return true; 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_svuota:
			AlertDialog.Builder builder = new AlertDialog.Builder(ListaBolletteActivity.this);
			builder.setIcon(mRes.getDrawable(R.drawable.icon));
			builder.setTitle(mRes.getString(R.string.menu_svuota));
			builder.setMessage(mRes.getString(R.string.menu_svuota_confirm));
			builder.setCancelable(false);
			builder.setNegativeButton(mRes.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton(mRes.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {							
					// Deletes every row of the table, not only the ones shown under the current
					// filter.
					DatabaseHelper.execSql("DELETE FROM bollette");
					refreshQuery(results);
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.menu_esporta:
			// The task ignores its parameters, so a null array is passed.
			new ExportTask().execute((Context[]) null);
		}
		return true;
	}	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.lista_context_menu, menu);
	}	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String filePath = "";
		switch (item.getItemId()) {
			case R.id.list_img: // Show Image
				
				// The date text picks the year folder and the number text the file name. The file
				// is tried first as .png, then as .pdf; if neither exists, nothing happens.
				TextView lblNum = (TextView)mView.findViewById(R.id.row_num);
				TextView lblDat = (TextView)mView.findViewById(R.id.row_date);
				
				filePath = MiscBollette.em_MakeYearPath(lblDat.getText().toString()) + "/" + 
						 lblNum.getText().toString();
				File imgFile = new  File(filePath + ".png");
				if(imgFile.exists()){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(imgFile), "image/png");
					startActivity(intent);
				} else {
					File pdfFile = new File(filePath + ".pdf");
					if(pdfFile.exists()){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}          
				}
			    break; 
			case R.id.list_mdf:
				// Run Activity
				TextView lblID = (TextView)mView.findViewById(R.id.row_id);

				String packName = this.getClass().getPackage().getName();
				Intent nuAct = new Intent(mContext, MainActivity.class);
				// The row's _id goes to MainActivity under the same key that the title menu sets
				// to 0.
				nuAct.putExtra(packName + ".updId", Integer.parseInt(lblID.getText().toString()));
				startActivity(nuAct); 	
				break; 
			case R.id.list_exp: // Mark for export
				modExport(1, Integer.parseInt(((TextView)mView.findViewById(R.id.row_id)).getText().toString()), results);
				break;            
			case R.id.list_nxp: // Unmark for export
				lblID = (TextView)mView.findViewById(R.id.row_id);
				modExport(0, Integer.parseInt(lblID.getText().toString()), results);
				break; 			
			case R.id.list_del:
				AlertDialog.Builder builder = new AlertDialog.Builder(ListaBolletteActivity.this);
				builder.setIcon(mRes.getDrawable(R.drawable.icon));
				builder.setTitle(mRes.getString(R.string.list_del));
				builder.setMessage(mRes.getString(R.string.list_del_confirm));
				builder.setCancelable(false);
				builder.setNegativeButton(mRes.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton(mRes.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {							
						TextView lblID = (TextView)mView.findViewById(R.id.row_id);
						// The id is read from the row view only when OK is pressed, so mView must
						// still point to the row the menu was opened on.
						DatabaseHelper.execSql("DELETE FROM bollette WHERE _id=" + Integer.parseInt(lblID.getText().toString()));
						refreshQuery(results);
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			    break;         	        
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Writes 1 or 0 into esportato for one row by _id, then refreshes through mcur. The export
	 * loop passes null here so the cursor it is walking is not requeried under it; refreshQuery
	 * then does nothing.
	 */
	private void modExport(int exported, int bollettaID, Cursor mcur) {
		// Update statistics
		ContentValues mValues = new ContentValues();
		mValues.put("esportato", exported);
		DatabaseHelper.updateTable("bollette", mValues, "_id=?", new String[] {String.valueOf(bollettaID)});
		// Show updated list
		refreshQuery(mcur);
	}
	
	/**
	 * A null cursor does nothing. Otherwise the adapter is notified and the cursor rerun with its
	 * original query and filter.
	 */
	private void refreshQuery(Cursor mcur) { 
        // Ricarica la lista
		if (mcur != null) {
			mSchedule.notifyDataSetChanged();
			mcur.requery();
		}
	} 
	
	private String fField(Cursor cur, String field) {
		// Quotes one text column for the export line: the value is wrapped in double quotes, and
		// any double quote inside it becomes a single quote, so ab"c is written as "ab'c".
		return '\"' + cur.getString(cur.getColumnIndex(field)).replace('\"','\'') + '\"';
	}
	
	private String EsportaFileCSV() {
		String mLine;
		FileWriter fW = null;
		Cursor cur = null;
		try {
			// Opens exp_<codice>.txt in the app folder in append mode, so each export adds its
			// lines after earlier ones; codice is read from the parametri table.
			fW = new FileWriter(MiscBollette.em_getAppSDPath() + "/exp_" + DatabaseHelper.em_getStringFromTable("codice", "parametri") + ".txt", true);
			
			// Prendi le bollette non ancora esportate
			cur = DatabaseHelper.em_getBollette("WHERE esportato=0");
            startManagingCursor(cur);
    		cur.moveToFirst();
    		// Loops until moveToNext passes the last row; with no unexported rows, the condition
    		// fails at once and nothing is written.
    		while (cur.getPosition() <=  (cur.getCount() - 1)) {
    			// Each line has 30 fields joined by semicolons and ends with CR LF. Text columns
    			// are quoted through fField, while numeric ones are written bare from getInt or
    			// getDouble, so a time of 1.5 comes out as 1.5.
    			mLine = String.valueOf(cur.getInt(cur.getColumnIndex("progressivo"))) + ";" +
    					fField(cur, "appendice") + ";" +
    					fField(cur, "data") + ";" +
    					fField(cur, "intinizio") + ";" +
    					fField(cur, "intfine") + ";" +
    					fField(cur, "codtecnico") + ";" +
    					fField(cur, "destecnico") + ";" +
    					String.valueOf(cur.getDouble(cur.getColumnIndex("tempotot"))) + ";" +
    					String.valueOf(cur.getDouble(cur.getColumnIndex("tempotrf"))) + ";" +
    					String.valueOf(cur.getDouble(cur.getColumnIndex("tempofat"))) + ";" +
    					fField(cur, "codcliente") + ";" +
    					fField(cur, "cliente") + ";" +					
    					fField(cur, "descrizione") + ";" +
    					fField(cur, "annotazioni") + ";" +
    					fField(cur, "materiale") + ";" +
    	            	String.valueOf(cur.getDouble(cur.getColumnIndex("rimborso"))) + ";" +
    	            	String.valueOf(cur.getDouble(cur.getColumnIndex("diritto"))) + ";" +
        				fField(cur, "artcod01") + ";" +
    	            	String.valueOf(cur.getDouble(cur.getColumnIndex("artqta01"))) + ";" +		
        				fField(cur, "artcod02") + ";" +
    	            	String.valueOf(cur.getDouble(cur.getColumnIndex("artqta02"))) + ";" +		
        				fField(cur, "artcod03") + ";" +
    	            	String.valueOf(cur.getDouble(cur.getColumnIndex("artqta03"))) + ";" +	
        				fField(cur, "artcod04") + ";" +
    	            	String.valueOf(cur.getDouble(cur.getColumnIndex("artqta04"))) + ";" +		
        				fField(cur, "artcod05") + ";" +
    	            	String.valueOf(cur.getDouble(cur.getColumnIndex("artqta05"))) + ";" +	
    	            	fField(cur, "campolibero01") + ";" +
    	            	fField(cur, "campolibero02") + ";" +
    	            	fField(cur, "campolibero03") + "\r\n";
    			fW.write(mLine);

    			// Imposta lo stato di esportato per la bolletta
    			modExport(1, cur.getInt(0), null);	
    			cur.moveToNext();
    		}
			cur.close(); // Closes the cursor
			fW.close(); // Sync and close
			// On success the list screen closes as well.
			finish(); // Close
		} catch (Exception e) {
			// The rows written so far are marked; the writer is closed below so their lines stay.
			return mRes.getString(R.string.toast_esporta_err);
		} finally {
			if (cur != null) cur.close();
			try { if (fW != null) fW.close(); } catch (Exception e) { }
		}
		// An empty string tells onPostExecute there is nothing to show.
		return "";
	}
	
    /**
     * Runs the export off the UI thread behind a progress dialog. doInBackground returns
     * EsportaFileCSV's message, and onPostExecute dismisses the dialog and shows that message as a
     * toast when it is not empty.
     */
    protected class ExportTask extends AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(Context... params) {
			// Fai la vera esportazione
			return EsportaFileCSV();
		}

		@Override
		protected void onPreExecute() {
			// The final true makes the progress indeterminate, since the export loop reports no
			// progress.
			m_progressDialog = ProgressDialog.show(ListaBolletteActivity.this, mRes.getString(R.string.menu_esporta), mRes.getString(R.string.toast_esporta), true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			m_progressDialog.dismiss();
			if (result.length() > 0) Toast.makeText(ListaBolletteActivity.this, result, Toast.LENGTH_LONG).show();
		}
    }

}
