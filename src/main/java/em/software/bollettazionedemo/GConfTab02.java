/*
 * Edits the mail settings in parametri: a send flag, recipients, subject and message. onCreate
 * loads them from the first row of readParameters; Save writes the four columns to every parametri
 * row and closes, while Exit closes without saving.
 */
package em.software.bollettazionedemo;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class GConfTab02 extends Activity {
	// Variabili private per gli oggetti della Form /////////////////////////////////////////////////
	CheckBox p_snd = null;
	EditText p_dst = null;
	EditText p_sbj = null;
	EditText p_msg = null;
	
	// Override della procedura onCreate /////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.gconf_tab_02);
		
		// Connessione con gli oggetti della Form ///////////////////////////////////////////////////
		p_snd = (CheckBox) findViewById(R.id.p_send);
		p_dst = (EditText) findViewById(R.id.p_dst);
		p_sbj = (EditText) findViewById(R.id.p_sbj);
		p_msg = (EditText) findViewById(R.id.p_msg);
		
		// Reperimento dei dati memorizzati /////////////////////////////////////////////////////////
		try {
			// Any failure stops loading at that point and leaves the remaining fields empty.
			Cursor savedParms;
			savedParms = DatabaseHelper.readParameters();
			savedParms.moveToFirst();
			boolean iCheck = false;
			// getInt reads an empty or missing flag as 0, so the other settings still load.
			if (savedParms.getInt(savedParms.getColumnIndex("inviamail")) == 1) {
				iCheck = true;
			}
			p_snd.setChecked(iCheck);
			p_dst.setText(savedParms.getString(savedParms.getColumnIndex("destinatari")));
			p_sbj.setText(savedParms.getString(savedParms.getColumnIndex("oggetto")));
			p_msg.setText(savedParms.getString(savedParms.getColumnIndex("messaggio")));
			savedParms.close();
		} catch (Exception e) {
		}
		
		// Bottone di Exit /////////////////////////////////////////////////////////////////////////
		final Button extBtn = (Button) findViewById(R.id.button1);
		extBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GConfTab02.this.finish();
			}
		});
		// Bottone di Salva ////////////////////////////////////////////////////////////////////////
		final Button savBtn = (Button) findViewById(R.id.Button01);
		savBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Memorizzazioni dei parametri in tabella parametri
				ContentValues mValues = new ContentValues();
				int lCheck = 0;
				if (p_snd.isChecked()) lCheck = 1;
				// The flag is stored as the text "1" or "0", which getInt reads back when the tab
				// reopens.
				mValues.put("inviamail", String.valueOf(lCheck));
				mValues.put("destinatari", p_dst.getText().toString());
				mValues.put("oggetto", p_sbj.getText().toString());
				mValues.put("messaggio", p_msg.getText().toString());
				DatabaseHelper.updateTable("parametri", mValues, null, null);
				// Chiusura della finestra //////////////////////////////////////////////////////////
				GConfTab02.this.finish();
			}
		});
	}
}
