/*
 * Shows a list of strings, each in a row built from the lista_cartelle layout with the string in
 * its row_name text view.
 */
package em.software.bollettazionedemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DirArrayAdapter extends ArrayAdapter<String> {
	private Context mContext = null;
	private ArrayList<String> mObj = null;

	public DirArrayAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mObj = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list supplies one, so inflating happens only for new
		// rows; position indexes the same list the superclass holds.
		View row = (convertView == null) ? View.inflate(mContext, R.layout.lista_cartelle, null) : convertView;
		TextView label = (TextView) row.findViewById(R.id.row_name);
		label.setText(mObj.get(position));
		return (row);
	}
}
