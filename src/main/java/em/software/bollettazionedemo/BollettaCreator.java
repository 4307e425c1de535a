/*
 * Draws a document page on a bitmap by following the layout records in report.txt under the app's
 * SD path, fills text from the ContentValues passed to create and from the parametri table, and
 * overlays a watermark. The page is then saved as a PDF and, depending on the inviamail parameter,
 * offered for sending through an email chooser. create stores its arguments in static fields that
 * value, expand and inviaMail read, so those helpers are only meaningful during or after a create
 * call. save returns the PDF path, or an empty string if any step throws.
 */
package em.software.bollettazionedemo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Classe per la creazione della bolletta in formato Immagine/PDF
 * 
 * */
public class BollettaCreator {
	/**
	 * Shared state set by create and read by value, expand and inviaMail; create must assign it
	 * before any of them run.
	 */
	static ContentValues mVal=null;
	static Context mCtx=null;
	static Resources mRes=null;
	
	
	/**
	 * One paint from here serves every text and bitmap in create, so size, colour and typeface set
	 * by one campo record carry over to later records.
	 */
	private static Paint ColorPainter(int color) {
		Paint mPaint = new Paint();
		mPaint.setDither(false);
		mPaint.setColor(color);
		mPaint.setAntiAlias(true);
		mPaint.setSubpixelText(true);
		return mPaint;
	}
	
	private static String save(Bitmap mBM) {
		String mPDFPath = "";
		try {
	        // PNG and PDF share the base name built from "data" and "progressivo", so saving the
	        // same number again overwrites both files.
	        String genfpath = MiscBollette.em_MakeYearPath(value("data")) +"/"+ value("progressivo");
	        String imgfpath = genfpath + ".png";
	        mPDFPath = genfpath  + ".pdf";
			FileOutputStream out = new FileOutputStream(imgfpath);
			mBM.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			
			Document document = new Document();
			PdfWriter.getInstance(document, new FileOutputStream(mPDFPath));
			document.open();
			Image bolletta = Image.getInstance(imgfpath);
			// Percentage that makes the image exactly as wide as the printable area; for example
			// 523 printable points and a 1046-pixel-wide image give 50.
			float scaler = ((document.getPageSize().getWidth() - document.leftMargin()
					    - document.rightMargin()) / bolletta.getWidth()) * 100;
			bolletta.scalePercent(scaler);
			document.add(bolletta);
			document.close();
			File imgFile = new File(imgfpath);
			// The PNG is only an intermediate for the PDF and is removed once embedded.
			imgFile.delete();
			
		} catch (Exception e) {
			// Any failure yields an empty path; create still passes it on to inviaMail when
			// mailing is enabled.
			mPDFPath="";
		}
		return  mPDFPath;
	}

	private static int parseInt(String value) {
		// Trimming lets padded fields such as " 120" parse; a non-numeric field throws
		// NumberFormatException.
		return Integer.parseInt(value.trim());
	}
	
	private static String value(String fldname) {
		return mVal.getAsString(fldname);
	}
	
	/**
	 * Splits on single spaces; words starting with % are placeholders, lowercased with every %
	 * removed, and five names come from parametri while the rest come from mVal. For example "N.
	 * %Progressivo" with progressivo 42 becomes "N. 42 ", and a key absent from mVal appends
	 * "null".
	 */
	private static String expand(String testo) {
		String[] parms = testo.split(" ");
		StringBuilder retVal = new StringBuilder();
		for (int i = 0; i < parms.length; i++) {
			if (parms[i].startsWith("%")==true) {
				parms[i] = parms[i].toLowerCase().trim();
				String parName = parms[i].replace("%", "");
				if (parName.compareTo("ragionesociale") == 0
						|| parName.compareTo("etichetta01") == 0
						|| parName.compareTo("etichetta02") == 0
						|| parName.compareTo("etichetta03") == 0
						|| parName.compareTo("notapiede") == 0) {
					retVal.append(DatabaseHelper.em_getStringFromTable(parName,
							"parametri"));
				} else {
					retVal.append(value(parName));
				}
				retVal.append(" ");
			} else {
				retVal.append(parms[i]).append(" ");
			}
		}
		// \p{C} covers control and format characters such as tabs and carriage returns, which
		// would otherwise reach drawText.
		return retVal.toString().replaceAll("\\p{C}", " ");
	}

	
	public static void create(Context context,Resources resource,ContentValues mValues,String contactEmail) {
		mVal = mValues;
		mCtx = context;
		mRes = resource;
		
		Bitmap bolletta = null;
		Canvas cbol = null;
		Paint textPaint = ColorPainter(Color.BLACK);
		try {
			FileInputStream fstream = new FileInputStream(MiscBollette.em_getAppSDPath() +"/report.txt");
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;

			while ((strLine = br.readLine()) != null) {
				
				// Lines starting with ";" are comments in the layout file.
				if (strLine.startsWith(";") == true) continue;
				String[] parms = strLine.split(";");
				// Record kinds are matched case-insensitively; later fields are positional.
				parms[0] = parms[0].trim().toLowerCase(); 

				// report;width;height creates the white page and stretches report.png over it; a
				// missing background is ignored.
				if (parms[0].compareTo("report") == 0) {
					bolletta = Bitmap.createBitmap(parseInt(parms[1]), 
							parseInt(parms[2]), Bitmap.Config.ARGB_8888);
					cbol = new Canvas(bolletta);
					cbol.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					bolletta.eraseColor(Color.WHITE);
					try {
						Bitmap repBase = BitmapFactory.decodeFile(MiscBollette.em_getAppSDPath() +"/report.png");
						cbol.drawBitmap(repBase, null, new RectF(0,0,parseInt(parms[1]),parseInt(parms[2])), textPaint);
					} catch (Exception ep) {
						
					}
				}

				// logo;x;y places logo.png with its top-left corner at x,y; any failure just skips
				// the logo.
				if (parms[0].compareTo("logo") == 0) {
					try {
						Bitmap logo = BitmapFactory.decodeFile(MiscBollette.em_getAppSDPath()+"/logo.png");
						cbol.drawBitmap(logo, parseInt(parms[1]), parseInt(parms[2]), textPaint);
					} catch (Exception ep) {
						
					}
				}
				
				// campo;x;y;text;width;size;bold;colour. With width 0 the expanded text is drawn
				// on one baseline; otherwise splitN breaks it and lines go 21 pixels apart, so
				// y=300 with three lines gives baselines 300, 321 and 342. An unparsable number or
				// colour throws out to the outer catch and ends the loop, leaving later records
				// undrawn.
				if (parms[0].compareTo("campo") == 0) {
					textPaint.setTextSize(parseInt(parms[5]));
					textPaint.setColor(Color.parseColor(parms[7].trim()));
					if (parseInt(parms[6]) == 1) {
						textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					} else {
						textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					}
					if (parseInt(parms[4]) == 0) {
						cbol.drawText(expand(parms[3]), parseInt(parms[1]), parseInt(parms[2]), textPaint);
					} else {
						String[] desc = MiscBollette.splitN(expand(parms[3]), parseInt(parms[4]));
						int sY = parseInt(parms[2]);
						for (int i = 0; i < desc.length; i++) {
							cbol.drawText(desc[i], parseInt(parms[1]), sY, textPaint);
							sY += 21;
						}
					}
				}

				// The signature file is deleted only after it has been drawn, so a signature is
				// used for one page at most.
				if (parms[0].compareTo("firma") == 0) {
					try {
						FileInputStream fin = new FileInputStream(MiscBollette.em_getAppSDPath()+"/sign.tmp");
						BufferedInputStream buf = new BufferedInputStream(fin);
						Bitmap firma = BitmapFactory.decodeStream(buf);
						cbol.drawBitmap(firma, parseInt(parms[1]), parseInt(parms[2]), textPaint);
						fin.close();
						buf.close();
						File _tmp = new File(MiscBollette.em_getAppSDPath()+"/sign.tmp");
						_tmp.delete();
					} catch (Exception ef) {
						
					}
				}
			}

			in.close();
		} catch (Exception e) {
		}
		// Without the report record (report.txt missing, unreadable, or a record before it that
		// failed) there is no page: nothing is drawn, saved or sent, and the caller goes on.
		if (cbol == null) return;

		//-- Watermark
		Paint watrPaint = ColorPainter(Color.LTGRAY);
		// Five light-grey copies of the demo title at fixed positions mark every generated page.
		watrPaint.setTextSize(30.0f);
		cbol.drawText(mRes.getString(R.string.demo_dlg_title), 40.0f, 240.0f, watrPaint);
		cbol.drawText(mRes.getString(R.string.demo_dlg_title), 120.0f, 320.0f, watrPaint);
		cbol.drawText(mRes.getString(R.string.demo_dlg_title), 80.0f, 440.0f, watrPaint);
		cbol.drawText(mRes.getString(R.string.demo_dlg_title), 20.0f, 580.0f, watrPaint);
		cbol.drawText(mRes.getString(R.string.demo_dlg_title), 80.0f, 690.0f, watrPaint);

		// A value of 0 only saves; any other value saves and then opens the mail chooser with the
		// resulting path.
		if (DatabaseHelper.em_getIntFromTable("inviamail","parametri")==0) {
			save(bolletta);
		} else {
			inviaMail(save(bolletta),contactEmail);
		}
	}

	/**
	 * Recipients are the parametri list, a ";" and then the contact email; "a@x;b@y" plus "c@z"
	 * gives three entries. With both empty, split returns one empty entry.
	 */
	private static void inviaMail(String imagePath,String cEmail) {
		String compEmail = DatabaseHelper.em_getStringFromTable("destinatari","parametri");
		if (compEmail==null) compEmail = ""; 
		if (!compEmail.isEmpty()) compEmail += ";";
		if (cEmail!=null && !cEmail.isEmpty()) compEmail += cEmail;
		String mailto[] = compEmail.split(";");
		Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_EMAIL, mailto);
			i.putExtra(Intent.EXTRA_SUBJECT, DatabaseHelper.em_getStringFromTable("oggetto","parametri"));
			i.putExtra(Intent.EXTRA_TEXT, DatabaseHelper.em_getStringFromTable("messaggio","parametri"));
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+imagePath));
		// The chooser is started from the context passed to create, titled with the blt_head_6
		// string.
		mCtx.startActivity(Intent.createChooser(i, mRes.getString(R.string.blt_head_6)));
	}

}
