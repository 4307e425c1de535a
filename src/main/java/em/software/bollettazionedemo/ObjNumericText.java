/*
 * Numeric input widget: a decimal text box next to plus and minus buttons, laid out in a
 * horizontal row. Each button press parses the box, adds or subtracts the step stored as
 * "incremento" in the parametri table, and writes the result back. setText and getText pass
 * through to the inner box, so callers work with it as they would with a plain EditText.
 */
package em.software.bollettazionedemo;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ObjNumericText extends LinearLayout {
	
	EditText mNumBox = null;
	ImageButton mPlusBtn = null;
	ImageButton mMinuBtn = null;
	Resources mRes = null;
	
	public ObjNumericText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		// This widget takes layout weight 3, and the box and the two buttons below take weight 1
		// each.
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
		
		mRes = getResources();
		
		mNumBox = new EditText(context);
		mNumBox.setHint("0.0");
		mNumBox.setGravity(Gravity.RIGHT);
		mNumBox.setLines(1);
		mNumBox.setSingleLine(true);
		mNumBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		// The keyboard offers only digits and a decimal point; the text itself is still parsed
		// with Double.parseDouble on each press.
		mNumBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Focusing the box selects its whole content, so typing replaces the value instead of
		// adding to it.
		mNumBox.setSelectAllOnFocus(true);
		
		mPlusBtn = new ImageButton(context);
		mPlusBtn.setImageDrawable(mRes.getDrawable(R.drawable.qty_plus));
		mPlusBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mPlusBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				clickPlusMinus(true);
			}
		});
		
		mMinuBtn = new ImageButton(context);
		mMinuBtn.setImageDrawable(mRes.getDrawable(R.drawable.qty_minus));
		mMinuBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mMinuBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				clickPlusMinus(false);
			}
		});
		
		addView(mNumBox);
		addView(mPlusBtn);
		addView(mMinuBtn);
	}
	
	private void clickPlusMinus(boolean isPlus) {
		String mValue = mNumBox.getText().toString();
		// An empty field counts as 0, so the first press gives plus or minus one step. Text that
		// is no number yet, such as "." or "-", counts as 0 too.
		if(mValue.compareTo("")==0) mValue="0";
		double tmp = 0;
		try {
			tmp = Double.parseDouble(mValue);
		} catch (NumberFormatException e) {
		}
		// The step is read from the table on every press, so a changed increment applies from the
		// next click.
		if(isPlus) tmp = tmp + DatabaseHelper.em_getDblFromTable("incremento", "parametri");
		else tmp = tmp - DatabaseHelper.em_getDblFromTable("incremento", "parametri");
		// String.valueOf always writes decimal form: with a step of 0.5, "2" plus gives "2.5", and
		// "1.5" minus gives "1.0".
		mNumBox.setText(String.valueOf(tmp));
	}
	
	public void setText(String testo) {
		mNumBox.setText(testo);
	}
	
	public Editable getText() {
		return mNumBox.getText();
	}
	
}
