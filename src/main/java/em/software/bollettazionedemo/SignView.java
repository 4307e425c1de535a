package em.software.bollettazionedemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;

/**
 * Pad on which the customer signs with a finger. save() writes the strokes as a PNG to sign.tmp
 * in the app folder, where BollettaCreator draws it on the bolletta.
 */
public class SignView extends View {
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint();

	public SignView(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4f);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mPath.moveTo(event.getX(), event.getY());
		} else {
			mPath.lineTo(event.getX(), event.getY());
		}
		invalidate();
		return true;
	}

	public void clear() {
		mPath.reset();
		invalidate();
	}

	public void save() {
		try {
			Bitmap sign = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			draw(new Canvas(sign));
			FileOutputStream out = new FileOutputStream(MiscBollette.em_getAppSDPath() + "/sign.tmp");
			sign.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
		}
	}
}
