/*
 * Customer form that shows and edits an existing clienti row when iMode is 1, and enters a new
 * customer for any other mode. onCreate reads the code and mode from package-prefixed intent
 * extras, binds the fields, then either loads the matching row and locks the code field or
 * proposes the next code as the current maximum plus one. Save updates or inserts through
 * DatabaseHelper and closes; cancel just closes; the home button opens a map search for the
 * address. onResume shows or hides the header from the intestazione parameter.
 */
package em.software.bollettazionedemo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class CustDetailsActivity extends Activity {
	/**
	 * Only read in mode 1, where it must hold a number.
	 */
	String iCodCli 	= "";
	int	   iMode	= 0;
	
	EditText p_codice	= null;
	EditText p_ragsoc	= null;
	EditText p_piva		= null;
	EditText p_cofis	= null;
	EditText p_tele		= null;
	EditText p_email	= null;
	EditText p_indir	= null;
	EditText p_local	= null;
	EditText p_cap		= null;
	EditText p_prov		= null;
	EditText p_note		= null;
	
	ImageButton homeBtn = null;
	
	
	@Override
	 protected void onResume() {
	  super.onResume();
	
	  // Checked on every resume, so an intestazione change made on another screen applies on
	  // return.
	  LinearLayout winhead = (LinearLayout)findViewById(R.id.winhead);
	  int wh = DatabaseHelper.em_getIntFromTable("intestazione", "parametri");
	  
	  	if (wh==0) {
	  		winhead.setVisibility(View.GONE);
	  	} else {
	  		winhead.setVisibility(View.VISIBLE);
	  	}
	 }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detcust);
        
        String packName= this.getClass().getPackage().getName();
		
		Intent intent = getIntent();
		Bundle callBundle = intent.getExtras();
		// Callers must supply both extras under these keys, with iMode as an Integer, or the casts
		// and unboxing fail.
		iCodCli 	= (String)callBundle.get(packName+".codCli");
		iMode 		= ((Integer)callBundle.get(packName+".iMode")).intValue();
		
		p_codice= (EditText)findViewById(R.id.cust_code);
		p_ragsoc= (EditText)findViewById(R.id.cust_rags);
		p_piva	= (EditText)findViewById(R.id.cust_piva);
		p_cofis	= (EditText)findViewById(R.id.cust_cofis);
		p_tele	= (EditText)findViewById(R.id.cust_tele);
		p_email	= (EditText)findViewById(R.id.cust_mail);
		p_indir	= (EditText)findViewById(R.id.cust_indi);
		p_local	= (EditText)findViewById(R.id.cust_loca);
		p_cap	= (EditText)findViewById(R.id.cust_cap);
		p_prov	= (EditText)findViewById(R.id.cust_pro);
		p_note	= (EditText)findViewById(R.id.cust_note);
		
		homeBtn = (ImageButton)  findViewById(R.id.homeBtn);
		
		if (iMode==1) {
			//-- Dati da visualizzare
			Cursor cur = DatabaseHelper.em_getClienti("WHERE codice="+Long.parseLong(iCodCli.trim()));
			// Assumes the row exists; with an empty cursor the getInt below throws.
			cur.moveToFirst();
        	p_codice.setText(String.valueOf(cur.getInt(cur.getColumnIndex("codice"))));
        	p_codice.setEnabled(false);
        	p_ragsoc.setText(cur.getString(cur.getColumnIndex("ragionesociale")));
        	p_piva.setText(cur.getString(cur.getColumnIndex("partitaiva")));
        	p_cofis.setText(cur.getString(cur.getColumnIndex("codicefiscale")));
        	p_tele.setText(cur.getString(cur.getColumnIndex("telefono")));
        	p_email.setText(cur.getString(cur.getColumnIndex("email")));
        	p_indir.setText(cur.getString(cur.getColumnIndex("indirizzo")));
        	p_local.setText(cur.getString(cur.getColumnIndex("localita")));
        	p_cap.setText(cur.getString(cur.getColumnIndex("cap")));
        	p_prov.setText(cur.getString(cur.getColumnIndex("provincia")));
        	p_note.setText(cur.getString(cur.getColumnIndex("annotazioni")));
        	cur.close();
		} else {
			//-- In inserimento calcolo l'ultimo codice cliente disponibile
			int nuovo_codice = DatabaseHelper.em_getIntFromTable("MAX(codice)","clienti")+1;
			p_codice.setText(String.valueOf(nuovo_codice));
			p_ragsoc.requestFocus();
		}
		
		Button savBtn = (Button) 	findViewById(R.id.Button01);
		savBtn.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The code is left out of the values in edit mode because it serves only as the
				// WHERE argument.
				ContentValues mValues = new ContentValues();
					mValues.put("ragionesociale",p_ragsoc.getText().toString());
					mValues.put("partitaiva",p_piva.getText().toString());
					mValues.put("codicefiscale",p_cofis.getText().toString());
					mValues.put("telefono",p_tele.getText().toString());
					mValues.put("email",p_email.getText().toString());
					mValues.put("indirizzo",p_indir.getText().toString());
					mValues.put("localita",p_local.getText().toString());
					mValues.put("cap",p_cap.getText().toString());
					mValues.put("provincia",p_prov.getText().toString());
					mValues.put("annotazioni",p_note.getText().toString());
				
				if (iMode==1) {
					DatabaseHelper.updateTable("clienti", mValues,"codice=?",new String[]{p_codice.getText().toString()});
				} else {
					// In insert mode the code comes from the field as typed, including any edit
					// the user made.
					mValues.put("codice",p_codice.getText().toString());
					DatabaseHelper.em_insertCustomer(mValues);
				}
				finish();
			}
		});
		
		Button canBtn = (Button) 	findViewById(R.id.button1);
		canBtn.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		homeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {	
				// Joins address, locality, postal code and province with commas and spaces turned
				// into "+", so "Via Roma 1" and "Milano" give q=Via+Roma+1,Milano,...
				String URL = "http://maps.google.com/maps?q="+ p_indir.getText().toString().replace(" ", "+") 
													  +","+ p_local.getText().toString().replace(" ", "+") 
													  +","+ p_cap.getText().toString().replace(" ", "+") 
													  +","+ p_prov.getText().toString().replace(" ", "+");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
				startActivity(intent);
			}
		});



    }
}
