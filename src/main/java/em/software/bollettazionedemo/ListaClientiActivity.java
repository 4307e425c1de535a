/*
 * Lists customers from the clienti table, filtered by company name, and hands the tapped
 * customer's code, name and email back to the caller as the activity result. The menus also let
 * the user add a customer, import customers from a text file, empty the table, and view, call or
 * delete one row. refreshSearchAdapter builds a new cursor and adapter from the search box, and
 * refreshQuery requeries the current cursor after data changes. The field mView holds the last row
 * clicked or long-pressed, and the context-menu handlers read it to know which row to act on.
 * ImportTask runs the file import off the UI thread behind a progress dialog.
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ListaClientiActivity extends Activity {
	private SimpleCursorAdapter mSchedule = null;
	/**
	 * The current cursor, shared by refreshSearchAdapter, refreshQuery and the confirm dialogs; it
	 * is replaced on every search.
	 */
	private Cursor results = null;
	private ListView myList = null;
	private EditText srcBox = null;
	private Resources mRes = null;
	private Context mContext = null;
	private ProgressDialog m_progressDialog = null;
	/**
	 * Set by the item click and long-click listeners, then read by onContextItemSelected and the
	 * delete dialog.
	 */
	private View mView = null;
	/**
	 * Prefix for the extra keys sent to CustDetailsActivity.
	 */
	private String packName = this.getClass().getPackage().getName();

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

		// Re-reads the list, so a row added or changed on the screen that it opened shows on return.
		refreshQuery(results);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista);
		
		this.mContext = getApplicationContext();
		this.mRes = this.getResources();
		
		myList = (ListView) findViewById(R.id.listView1);
		srcBox = (EditText) findViewById(R.id.editText1);
		
		final TextView titolo = (TextView) findViewById(R.id.lista_titolo);
		titolo.setText(mRes.getString(R.string.menu_clienti));
		
		final ImageButton srcBtn = (ImageButton) findViewById(R.id.ImageButton01);
		srcBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick( View view) {
				refreshSearchAdapter();
			}
		});

		// The search box is empty at this point, so no WHERE clause is built.
		refreshSearchAdapter();
		// Registering the list makes a long press open the cliente_context_menu.
		registerForContextMenu(myList);
		
		// A tap returns the row's displayed text through setResult, so a caller started for a
		// result gets the chosen customer. The activity then closes.
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view , int position, long id) {
		        final TextView codcli = (TextView) view.findViewById(R.id.row_id);
		        final TextView ragsoc = (TextView) view.findViewById(R.id.row_customer);
		        final TextView cemail = (TextView) view.findViewById(R.id.row_email);
		         
		        Intent resultData = new Intent();
		        resultData.putExtra("codcliente", codcli.getText().toString());
		        resultData.putExtra("ragionesociale", ragsoc.getText().toString());
		        resultData.putExtra("email", cemail.getText().toString());
		         
		        setResult(Activity.RESULT_OK, resultData);
				mView = view;
		        finish();
		    }
		});
		
		myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    // Returning false leaves the long press unconsumed, so the context menu still opens
		    // after mView is stored.
		    public boolean onItemLongClick(AdapterView<?> parent, View view , int position, long id) {
				mView = view;
		        return false;
		    }
		});
		

	}
	
	private void refreshSearchAdapter() {
		
		String filter = srcBox.getText().toString();
		// An empty box leaves the filter empty, so no WHERE clause is added.
		if (filter.compareTo("") == 0) {
			filter = "";
		}
		else {
			// Quotes, semicolons and percent signs are stripped before the text goes inside the
			// LIKE literal. For example, "Rossi's" becomes a search for '%Rossis%'.
			filter = filter.replace("'", "");
			filter = filter.replace(";", "");
			filter = filter.replace("%", "");
			filter = "WHERE ragionesociale LIKE '%" + filter + "%'";
		}
		// The previous search's cursor is released before the new one takes its place.
		if (results != null) {
			stopManagingCursor(results);
			results.close();
		}
		results = DatabaseHelper.em_getClienti(filter);
        results.moveToFirst();
        // Ties the cursor to the activity lifecycle.
        startManagingCursor(results);
        
        // The column names and view ids pair by position, so codice fills row_id, ragionesociale
        // fills row_customer, and so on.
        mSchedule = new CliSimpleCursorAdapter(this,
                R.layout.lista_clienti_row,
                results,
                new String[] {"_id", "codice", "ragionesociale", "email", "telefono"},
                new int[] {0, R.id.row_id, R.id.row_customer, R.id.row_email, R.id.row_phone}          
                );   
        mSchedule.notifyDataSetChanged();
        myList.setAdapter(mSchedule);
	}
	
	/**
	 * The parameter shadows the field, and every caller passes the field. requery reloads the
	 * cursor with its original filter.
	 */
	private void refreshQuery(Cursor results) {

		if (results != null) {
			mSchedule.notifyDataSetChanged();
			results.requery();
		}
		
	}
	
	// Creazione del Menu Aggiuntivo/Opzioni
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater mInflater = new MenuInflater(this);
		mInflater.inflate(R.menu.lista_clienti, menu);
		return true;
	}

	// Risposta alle selezioni del Menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch( item.getItemId() ) {
		case R.id.menu_aggiungi:
			// Mode 0 with code "0" opens the detail screen for a new customer. onResume refreshes
			// the list when that screen returns.
			final Intent intent = new Intent(mContext, CustDetailsActivity.class);
			intent.putExtra(packName + ".iMode" , 0);
			intent.putExtra(packName + ".codCli" , "0");
			startActivity(intent);
			break;
		case R.id.menu_importa:
			// The Context argument is null, and doInBackground never reads it.
			new ImportTask().execute((Context) null);		
			break;
		case R.id.menu_svuota:			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setIcon(mRes.getDrawable(R.drawable.icon));
			builder.setTitle(mRes.getString(R.string.menu_svuota));
			builder.setMessage(mRes.getString(R.string.menu_svuota_clienti));

			builder.setCancelable(false);
			builder.setNegativeButton(mRes.getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setPositiveButton(mRes.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Removes every customer. Requerying the cursor then empties the list.
					DatabaseHelper.execSql("DELETE FROM clienti");
					refreshQuery(results);
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
			break;
		}
		
		// Every options item reports itself handled, including unmatched ids.
		return true;
	}
		
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  getMenuInflater().inflate(R.menu.cliente_context_menu, menu);
	}
	    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		TextView codcli;
		TextView phonenum;
			
		switch( item.getItemId() ) {
		case R.id.cust_menu_view:
			// Mode 1 with the row's code opens that customer's details.
			codcli = (TextView) mView.findViewById(R.id.row_id);
			intent = new Intent(mContext, CustDetailsActivity.class);
			intent.putExtra(packName + ".iMode" , 1);
			intent.putExtra(packName + ".codCli" , codcli.getText().toString());
			startActivity(intent);
			break;
		case R.id.cust_menu_phone:
			phonenum = (TextView) mView.findViewById(R.id.row_phone);
			// ACTION_CALL dials at once instead of showing the dialer, and it needs the CALL_PHONE
			// permission.
			intent = new Intent(Intent.ACTION_CALL);
			// The call is started from the application context, which is not an Activity, so it
			// needs a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("tel:"+phonenum.getText().toString()));  
			mContext.startActivity(intent);
			break;
		case R.id.cust_menu_dele:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setIcon(mRes.getDrawable(R.drawable.icon));
			builder.setTitle(mRes.getString(R.string.list_del));
			builder.setMessage(mRes.getString(R.string.cust_del_confirm));

			builder.setCancelable(false);
			builder.setNegativeButton(mRes.getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setPositiveButton(mRes.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						final TextView lblID = (TextView) mView.findViewById(R.id.row_id);
						// quotes in the code are doubled so the SQL literal stays intact
						DatabaseHelper.execSql ("DELETE FROM clienti WHERE codice='" + lblID.getText().toString().replace("'", "''") + "'");
						refreshQuery(results);
					} 
					catch ( final Exception e) {}
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
			break;
		default:
		}
		
		return super.onContextItemSelected(item);
	}
	
	private String fField (String field) {
		// Strips double quotes and outer spaces. For example, a field written as "ABC " with its
		// quotes becomes ` ABC  ` after the replace and "ABC" after trim.
		return field.replace('\"', ' ').trim();
	}
	
	/**
	 * Reads clienti.txt with one customer per line and ten ';' fields in fixed order. Any
	 * exception ends the import at that point, leaving earlier rows inserted and the file in
	 * place, and gives the message that says so; "" otherwise.
	 */
	private String ImportaFileCSV() {
		try {
	        File impFile = new File(MiscBollette.em_getAppSDPath() + "/clienti.txt");
			// If there is no file, nothing is imported and "" is returned.
			if (impFile.exists()) {
				FileReader myCsv =   new FileReader (MiscBollette.em_getAppSDPath() + "/clienti.txt");        
				BufferedReader in = new BufferedReader(myCsv);
			        
				while (true) {
					String line = in.readLine();
					if (line == null) {
						break;
					}
			                 
					// The -1 limit keeps trailing empty fields: A;B;;;;;;;; yields 10 elements.
					String[] RowData = line.split(";", -1);
					ContentValues myValues = new ContentValues(); 

					// A line with fewer than nine ';' splits into fewer than 10 elements. The
					// index then throws, and that ends the import.
					myValues.put("codice", fField(RowData[0]));
					myValues.put("ragionesociale", fField(RowData[1]));
					myValues.put("partitaiva", fField(RowData[2]));
					myValues.put("email", fField(RowData[3]));
					myValues.put("indirizzo", fField(RowData[4]));
					myValues.put("localita", fField(RowData[5]));
					myValues.put("cap", fField(RowData[6]));
					myValues.put("provincia", fField(RowData[7]));
					myValues.put("telefono", fField(RowData[8]));
					myValues.put("annotazioni", fField(RowData[9]));
					DatabaseHelper.em_insertCustomer(myValues);
				}
				in.close();
				// The file is deleted only after every line has been inserted, so a later import
				// does not add the same rows again.
				impFile.delete();
				// After a complete import the list screen closes.
				finish();
			}
		} 
		catch (final Exception e) {
			return mRes.getString(R.string.toast_importa_err);
		}
		return "";
	}
	
	/**
	 * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the UI
	 * thread around it.
	 */
	protected class ImportTask extends AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(final Context... parms) {
			return ImportaFileCSV();
		}
		
		@Override
		protected void onPreExecute () {
			// An indeterminate progress dialog stays up until onPostExecute dismisses it.
			m_progressDialog = ProgressDialog.show(ListaClientiActivity.this, mRes.getString(R.string.menu_importa), mRes.getString(R.string.toast_importa), true);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute (String result) {
			m_progressDialog.dismiss();
			// Only a non-empty result, which is the import error message, shows a toast.
			if (result.length() > 0) Toast.makeText(ListaClientiActivity.this, result, Toast.LENGTH_LONG).show();
		}
	}	


}
