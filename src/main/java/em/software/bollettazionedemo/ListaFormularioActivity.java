/*
 * Shows the descriptions of the formulario table in a searchable list and hands the tapped
 * description back to the calling activity as the result. refreshSearchAdapter turns the search
 * box text into a WHERE clause, replaces the managed cursor and binds a new adapter to the list.
 * The options menu adds a description (also returning it as the result), imports descriptions from
 * a text file on a background task, or empties the table. The context menu edits, duplicates or
 * deletes the long-pressed row, whose view the long-click listener stores in mView before the menu
 * opens. Changes made while the list stays open are shown by requerying the current cursor through
 * refreshQuery.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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

public class ListaFormularioActivity extends Activity {

	private SimpleCursorAdapter mSchedule = null;
	/**
	 * Cursor currently bound to the list; refreshSearchAdapter closes it before replacing it, and
	 * refreshQuery requeries it in place.
	 */
	private Cursor results = null;
	private ListView myList = null;
	private EditText srcBox = null;
	
	private Resources mRes = null;

	/**
	 * Text field of the add or edit dialog built most recently; each dialog creates a new one, and
	 * its OK handler reads from it.
	 */
	private EditText addedDesc = null;
	private ProgressDialog m_progressDialog = null;
	
	/**
	 * Row view last long-pressed; onContextItemSelected reads the row's id and description labels
	 * from it.
	 */
	private View mView = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		LinearLayout winhead = (LinearLayout) findViewById(R.id.winhead);
		int wh = DatabaseHelper.em_getIntFromTable("intestazione", "parametri");
		if(wh==0) winhead.setVisibility(View.GONE);
		else winhead.setVisibility(View.VISIBLE);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lista);
        
        mRes = getResources();
        
        myList = (ListView) findViewById(R.id.listView1);
        srcBox = (EditText) findViewById(R.id.editText1);
        
        // Long-pressing a row opens formula_context_menu; the long-click listener below runs first
        // and records the row.
        this.registerForContextMenu(myList);
        
        TextView titolo = (TextView) findViewById(R.id.lista_titolo);
        titolo.setText(mRes.getString(R.string.menu_formula));
        ImageButton srcBtn = (ImageButton) findViewById(R.id.ImageButton01);
        
        srcBtn.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// Reruns the query with whatever the search box holds at the moment of the click.
        		refreshSearchAdapter();
        	}
        });
        
        // The box is empty at creation, so the first load has no WHERE clause and lists every row.
        refreshSearchAdapter();
        
        myList.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The description comes from the row view rather than the cursor; it is returned
				// under the "descrizione" extra, the same key the add dialog uses.
				TextView desc = (TextView) v.findViewById(R.id.row_description);
				Intent resultData = new Intent();
				resultData.putExtra("descrizione", desc.getText().toString());
				setResult(Activity.RESULT_OK, resultData);
				finish();
			}
        });
        
        myList.setOnItemLongClickListener(new OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				mView = v;
				// Returning false leaves the long press unconsumed, so the registered context menu
				// still opens after mView is set.
				return false;
			}
        });
        
    }

    /**
     * Empty search text gives an empty clause; otherwise single quotes, semicolons and percent
     * signs are removed and the rest is matched anywhere in descrizione. Example: "50% d'acqua"
     * becomes "50 dacqua", giving WHERE descrizione LIKE '%50 dacqua%'.
     */
    private void refreshSearchAdapter() {
    	String where = srcBox.getText().toString();
    	if(where.compareTo("")==0) where = "";
    	else {
    		where = where.replace("'", "").replace(";", "").replace("%", "");
    		where = "WHERE descrizione LIKE '%"+where+"%'";
    	}
    	// The previous search's cursor is released before the new one takes its place.
    	if (results != null) {
    		stopManagingCursor(results);
    		results.close();
    	}
    	// The clause string, possibly empty, is passed whole to em_getFormulario.
    	results = DatabaseHelper.em_getFormulario(where);
    	results.moveToFirst();
    	
    	// Ties this cursor to the activity lifecycle.
    	startManagingCursor(results);
    	// For the cursor adapter, specify which columns go into which views
    	String[] fields = new String[] { "_id", "descrizione" };
    	int[]  views = new int[] { 0, R.id.row_description };
    	   
    	// A new adapter is built on each search, and setAdapter below swaps it into the list.
    	mSchedule = new ForSimpleCursorAdapter(this, R.layout.lista_formula_row, results, fields, views);
    	
    	mSchedule.notifyDataSetChanged();
    	
    	myList.setAdapter(mSchedule);

	}
    
    /**
     * Reloads the existing cursor with its original query, so the current search filter is kept
     * and the adapter stays the same; a null cursor does nothing.
     */
    private void refreshQuery(Cursor mcur) {
    	if(mcur!=null) {
    		mSchedule.notifyDataSetChanged();
    		mcur.requery();
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.lista_formula, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        // Builds a dialog around a new EditText; OK inserts the text as a new row, returns it to
        // the caller as the result and closes this activity.
        case R.id.menu_aggiungi:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setIcon(mRes.getDrawable(R.drawable.icon));
        	builder.setTitle(mRes.getString(R.string.menu_formula_add));
        	builder.setCancelable(false);
        	builder.setNegativeButton(mRes.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		dialog.dismiss();
	        	}
			});
        	builder.setPositiveButton(mRes.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		//Aggiungo la descrizione al DB
	        		ContentValues myValues = new ContentValues();
	        		myValues.put("descrizione", addedDesc.getText().toString());
	        		DatabaseHelper.em_insertFormulario(myValues);
	        		Intent resultData = new Intent();
	    			resultData.putExtra("descrizione", addedDesc.getText().toString());
	    			setResult(Activity.RESULT_OK, resultData);
	        		dialog.dismiss();
	        		finish();
	        	}
			});
        	AlertDialog alert = builder.create();
    		LinearLayout layout = new LinearLayout(this);
    		layout.setOrientation(LinearLayout.VERTICAL);
    		layout.setPadding(4, 4, 4, 4);
        	addedDesc = new EditText(this);
        	addedDesc.setGravity(Gravity.CENTER_HORIZONTAL);
            addedDesc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
            layout.addView(addedDesc);
        	alert.setView(layout);
        	alert.show();
            break;
        case R.id.menu_importa:
        	// The null argument is never read; doInBackground ignores its parameters.
        	new ImportTask().execute((Context[]) null);
            break;
        // After confirmation every row of formulario is deleted and the current cursor is
        // requeried, leaving the list empty.
        case R.id.menu_svuota:
        	AlertDialog.Builder b_svuota = new AlertDialog.Builder(this);
        	b_svuota.setIcon(mRes.getDrawable(R.drawable.icon));
        	b_svuota.setTitle(mRes.getString(R.string.menu_svuota));
        	b_svuota.setMessage(mRes.getString(R.string.menu_svuota_formula));
        	b_svuota.setCancelable(false);
        	b_svuota.setNegativeButton(mRes.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		dialog.dismiss();
	        	}
			});
        	b_svuota.setPositiveButton(mRes.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		DatabaseHelper.execSql("DELETE FROM formulario");
	        		refreshQuery(results);
	        		dialog.dismiss();
	        	}
			});
        	AlertDialog alert_svuota = b_svuota.create();
        	alert_svuota.show();
            break;
    	}
    	// Returns true for every item, handled or not.
    	return true;
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	getMenuInflater().inflate(R.menu.formula_context_menu, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	
    	// Both labels come from the row stored in mView by the long-click listener, and the edit
    	// dialog's OK handler reads lblID when it is pressed.
    	TextView lblID = (TextView) mView.findViewById(R.id.row_id);
    	TextView lblDc = (TextView) mView.findViewById(R.id.row_description);
    	
    	switch (item.getItemId()) {
        // The edit dialog opens pre-filled with the row's description; OK writes the new text to
        // the row whose _id equals the row_id label, passed as a bound argument.
        case R.id.menu_modifica:
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setIcon(mRes.getDrawable(R.drawable.icon));
        	builder.setTitle(mRes.getString(R.string.list_mdf));
        	builder.setCancelable(false);
        	builder.setNegativeButton(mRes.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		dialog.dismiss();
	        	}
			});
        	builder.setPositiveButton(mRes.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		ContentValues myValues = new ContentValues();
	        		myValues.put("descrizione", addedDesc.getText().toString());
	        		DatabaseHelper.updateTable("formulario", myValues, "_id=?", new String[]{lblID.getText().toString()});
	        		refreshQuery(results);
	        		dialog.dismiss();
	        	}
			});
        	AlertDialog alert = builder.create();
    		LinearLayout layout = new LinearLayout(this);
    		layout.setOrientation(LinearLayout.VERTICAL);
    		layout.setPadding(4, 4, 4, 4);
        	addedDesc = new EditText(this);
        	addedDesc.setGravity(Gravity.CENTER_HORIZONTAL);
            addedDesc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
            addedDesc.setText(lblDc.getText().toString());
            layout.addView(addedDesc);
        	alert.setView(layout);
        	alert.show();
            break;
        // Inserts a new row holding the same description as the long-pressed one and requeries so
        // it appears.
        case R.id.menu_duplica:
        	ContentValues myValues = new ContentValues();
    		myValues.put("descrizione", lblDc.getText().toString());
    		DatabaseHelper.em_insertFormulario(myValues);
        	refreshQuery(results);
            break;
        case R.id.menu_elimina:
        	// The id label is parsed as an int before it is placed in the statement; text that is
        	// not a whole number throws NumberFormatException here.
        	DatabaseHelper.execSql("DELETE FROM formulario WHERE _id="+Integer.parseInt(lblID.getText().toString()));
        	refreshQuery(results);
            break;
    	}
        // The result of the superclass call is returned for every item.
        return super.onContextItemSelected(item);
    }
    
    /*** Modulo Import CSV ***/
    protected class ImportTask extends AsyncTask<Context, Integer, String> {
		  /**
		   * Runs the import off the UI thread; the message it returns goes to onPostExecute.
		   */
		  @Override
		  protected String doInBackground(Context... ctx) {
		      return ImportaFileCSV();
		  }
		 
		  @Override
		  protected void onPreExecute() {
			  // Indeterminate progress dialog, shown on the UI thread before the background work
			  // starts and dismissed in onPostExecute.
			  m_progressDialog = ProgressDialog.show(ListaFormularioActivity.this, mRes.getString(R.string.menu_importa), mRes.getString(R.string.toast_importa), true);
		      super.onPreExecute();
		  }
		 
		  @Override
		  protected void onPostExecute(String result) {
		      m_progressDialog.dismiss();
		      // An empty result, meaning success or no file, shows no toast.
		      if (result.length() > 0) Toast.makeText(ListaFormularioActivity.this, result, Toast.LENGTH_LONG).show();
		  }
    }
	
    /**
     * Turns each double quote into a space and then trims the ends, so "\"Luce\"" becomes "Luce";
     * quotes inside the text are left as spaces.
     */
    private String fField(String field) {
		return field.replace('"', ' ').trim();
	}
    
    /**
     * Reads bollette/formulario.txt under external storage and inserts the first ";"-separated
     * field of each line. A missing file does nothing. Any exception ends the import, so rows
     * inserted before a failure stay in the table and the file is kept, and gives the message
     * that says so; "" otherwise.
     */
    private String ImportaFileCSV() {
		try {
			/*** Verifico l'esistenza del file ***/
			File impFile = new File(MiscBollette.em_getAppSDPath()+"/formulario.txt");
			// With no file the method returns "" straight away, and the activity stays open.
			if(impFile.exists()) {
				FileReader myCsv = new FileReader(MiscBollette.em_getAppSDPath()+"/formulario.txt");
				BufferedReader in = new BufferedReader(myCsv);
				String line;
				while ((line = in.readLine()) != null) {
					// A line with no semicolon keeps its whole text in RowData[0], and an empty
					// line splits to a single empty string, so it is inserted as an empty
					// description.
					String[] RowData = line.split(";");
					ContentValues myValues = new ContentValues();
					myValues.put("descrizione", fField(RowData[0]));
					DatabaseHelper.em_insertFormulario(myValues);
				}
				in.close();
				// The file is deleted only after every line has been inserted, so running the
				// import again does not add the same rows a second time.
				impFile.delete();
				// After a successful import the activity closes, so the list is not reloaded here.
				finish();
			}
		} catch (Exception e) {
			return mRes.getString(R.string.toast_importa_err);
		}
		return "";
	}
    
}
