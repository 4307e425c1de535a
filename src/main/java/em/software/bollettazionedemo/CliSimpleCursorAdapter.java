package em.software.bollettazionedemo;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Customer rows of lista_clienti_row, bound column to view as the from/to pairs give them.
 */
public class CliSimpleCursorAdapter extends SimpleCursorAdapter {
	public CliSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
}
