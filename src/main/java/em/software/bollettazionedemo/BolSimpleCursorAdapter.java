/*
 * Renders each list row from the adapter's cursor into the lista_row layout, filling five text
 * views and picking one of two sheet images by whether the "esportato" column reads "1". getView
 * reuses the row view it is given or inflates one, then moves the current cursor to the row's
 * position before any read.
 */
package em.software.bollettazionedemo;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class BolSimpleCursorAdapter extends SimpleCursorAdapter {
	/**
	 * Static, so every instance shares these; getView uses the context and resources from
	 * whichever adapter was constructed last.
	 */
	static Context mContext=null;
	static Cursor mCursor=null;
	static Resources mRes=null;
	
	public BolSimpleCursorAdapter(Context context, Resources res, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		mContext = context;
		mRes = res;
		mCursor = c;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView==null)
			convertView = View.inflate(mContext, R.layout.lista_row, null);
		// Re-read from the adapter rather than kept from construction, so a cursor swapped in
		// later is the one that gets moved and read.
		mCursor = getCursor();
    	mCursor.moveToPosition(position);
		TextView id = (TextView) convertView.findViewById(R.id.row_id);
		TextView numero = (TextView) convertView.findViewById(R.id.row_num);
		TextView data = (TextView) convertView.findViewById(R.id.row_date);
		TextView cliente = (TextView) convertView.findViewById(R.id.row_customer);
		TextView exported = (TextView) convertView.findViewById(R.id.row_exported);
		// Columns 0, 1, 3 and 9 are read by position, so the query feeding this adapter must keep
		// that column order.
		id.setText(String.valueOf(mCursor.getInt(0)));
		numero.setText(String.valueOf(mCursor.getInt(1)));
		data.setText(mCursor.getString(3));
		cliente.setText(mCursor.getString(9));
		exported.setText(String.valueOf(mCursor.getString(mCursor.getColumnIndex("esportato"))));
		
		ImageView immagine = (ImageView) convertView.findViewById(R.id.row_image);
		// Reads back the text just set; a null column becomes "null" through String.valueOf and
		// falls to the plain image.
		if (exported.getText().toString().compareTo("1")==0) {
			immagine.setImageDrawable(mRes.getDrawable(R.drawable.foglio_exp));
		} else {
			immagine.setImageDrawable(mRes.getDrawable(R.drawable.foglio));
		}
		return convertView;
	}

}
