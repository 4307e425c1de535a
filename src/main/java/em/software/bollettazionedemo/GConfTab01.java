/*
 * Edits the general parameters kept in the parametri table. onCreate binds the form fields and
 * fills them from the first row of readParameters. Save writes every field back through an update
 * with no where clause, so every parametri row gets the values, then closes; Exit closes without
 * saving.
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

public class GConfTab01 extends Activity {
	// Variabili private per gli oggetti della Form /////////////////////////////////////////////////
	CheckBox p_hea = null;
	EditText p_inc = null;
	EditText p_rag = null;
	EditText p_cod = null;
	EditText p_nome = null;
	EditText p_prog = null;
	EditText p_app = null;
	EditText p_pid = null;
	EditText p_e01 = null;
	EditText p_e02 = null;
	EditText p_e03 = null;
	
	// Override della procedura onCreate /////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.gconf_tab_01);
		
		// Connessione con gli oggetti della Form ///////////////////////////////////////////////////
		p_hea = (CheckBox) findViewById(R.id.p_header);
		p_inc = (EditText) findViewById(R.id.p_incr);
		p_rag = (EditText) findViewById(R.id.p_rag);
		p_cod = (EditText) findViewById(R.id.p_cod);
		p_nome = (EditText) findViewById(R.id.p_nome);
		p_prog = (EditText) findViewById(R.id.p_prog);
		p_app = (EditText) findViewById(R.id.p_app);
		p_pid = (EditText) findViewById(R.id.p_piede);
		p_e01 = (EditText) findViewById(R.id.p_et01);
		p_e02 = (EditText) findViewById(R.id.p_et02);
		p_e03 = (EditText) findViewById(R.id.p_et03);
		
		// Reperimento dei dati memorizzati /////////////////////////////////////////////////////////
		try {
			// If the cursor has no row or a column is missing, the exception stops filling at that
			// point, later fields stay empty and the screen still opens.
			Cursor savedParms;
			savedParms = DatabaseHelper.readParameters();
			savedParms.moveToFirst();
			// The header flag is stored as an integer and turned into the checkbox state through
			// MiscBollette.IntToBool.
			p_hea.setChecked(MiscBollette.IntToBool(savedParms.getInt(savedParms.getColumnIndex("intestazione"))));
			// incremento is read as a double, so a stored 5 shows as "5.0".
			p_inc.setText(String.valueOf(savedParms.getDouble(savedParms.getColumnIndex("incremento"))));
			p_rag.setText(savedParms.getString(savedParms.getColumnIndex("ragionesociale")));
			p_pid.setText(savedParms.getString(savedParms.getColumnIndex("notapiede")));
			p_cod.setText(savedParms.getString(savedParms.getColumnIndex("codice")));
			p_nome.setText(savedParms.getString(savedParms.getColumnIndex("nome")));
			// This is the base em_getMaxProgressivo adds one to: saving 41 makes the next number
			// 42.
			p_prog.setText(String.valueOf(savedParms.getInt(savedParms.getColumnIndex("progressivo"))));
			p_app.setText(savedParms.getString(savedParms.getColumnIndex("appendice")));
			p_e01.setText(savedParms.getString(savedParms.getColumnIndex("etichetta01")));
			p_e02.setText(savedParms.getString(savedParms.getColumnIndex("etichetta02")));
			p_e03.setText(savedParms.getString(savedParms.getColumnIndex("etichetta03")));
			savedParms.close();
		} catch (Exception e) {
		}
		
		// Bottone di Exit /////////////////////////////////////////////////////////////////////////
		final Button extBtn = (Button) findViewById(R.id.button1);
		extBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GConfTab01.this.finish();
			}
		});
		// Bottone di Salva ////////////////////////////////////////////////////////////////////////
		final Button savBtn = (Button) findViewById(R.id.Button01);
		savBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Connessione con gli oggetti della Form ///////////////////////////////////////////
				p_hea = (CheckBox) findViewById(R.id.p_header);
				p_inc = (EditText) findViewById(R.id.p_incr);
				p_rag = (EditText) findViewById(R.id.p_rag);
				p_cod = (EditText) findViewById(R.id.p_cod);
				p_nome = (EditText) findViewById(R.id.p_nome);
				p_prog = (EditText) findViewById(R.id.p_prog);
				p_app = (EditText) findViewById(R.id.p_app);
				p_pid = (EditText) findViewById(R.id.p_piede);
				p_e01 = (EditText) findViewById(R.id.p_et01);
				p_e02 = (EditText) findViewById(R.id.p_et02);
				p_e03 = (EditText) findViewById(R.id.p_et03);
				// Memorizzazioni dei parametri nella tabella parametri
				ContentValues mValues = new ContentValues();
				mValues.put("intestazione", MiscBollette.BoolToInt(p_hea.isChecked()));
				// Numeric fields are put as the typed text, leaving conversion to SQLite.
				mValues.put("incremento", p_inc.getText().toString());
				mValues.put("ragionesociale", p_rag.getText().toString());
				mValues.put("notapiede", p_pid.getText().toString());
				mValues.put("codice", p_cod.getText().toString());
				mValues.put("nome", p_nome.getText().toString());
				mValues.put("progressivo", p_prog.getText().toString());
				mValues.put("appendice", p_app.getText().toString());
				mValues.put("etichetta01", p_e01.getText().toString());
				mValues.put("etichetta02", p_e02.getText().toString());
				mValues.put("etichetta03", p_e03.getText().toString());
				// With a null where clause every parametri row is updated.
				DatabaseHelper.updateTable("parametri", mValues, null, null);
				// Chiusura della finestra //////////////////////////////////////////////////////////
				GConfTab01.this.finish();
			}
		});
	}
}
