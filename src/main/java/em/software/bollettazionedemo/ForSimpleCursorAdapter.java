package em.software.bollettazionedemo;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Formulario rows of lista_formula_row: the description, and the row's _id in row_id, which the
 * context menu reads.
 */
public class ForSimpleCursorAdapter extends SimpleCursorAdapter {
	public ForSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		TextView id = (TextView) view.findViewById(R.id.row_id);
		id.setText(cursor.getString(cursor.getColumnIndex("_id")));
	}
}
