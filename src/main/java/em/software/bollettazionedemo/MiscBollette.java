/*
 * Static helpers: paths to the "bollette" folder on external storage and its subfolders, a
 * splitter that cuts a string into fixed-length pieces, conversions between boolean and int, and a
 * byte-for-byte file copy.
 */
package em.software.bollettazionedemo;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MiscBollette {
	private static String PATH_ON_SD = "bollette";
	
	public static String em_getExtPath () {
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	public static String em_getAppSDPath() {
		return em_getExtPath()+"/"+PATH_ON_SD;
	}
	
	/**
	 * mkdir creates only the last directory of the path, and its result is ignored, so a folder
	 * that already exists is left as it is.
	 */
	public static void em_MakeExtPath() {
		File sdPath = new File(em_getExtPath()+"/"+PATH_ON_SD);
    	sdPath.mkdir();
	}
	
	/**
	 * The folder name is the last four characters of data; for example "ref0042" gives
	 * ".../bollette/0042". A string shorter than four characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String em_MakeYearPath(String data) {
		String path = em_getExtPath()+"/"+PATH_ON_SD+"/"+data.substring(data.length()-4);
		File sdPath = new File(path);
    	sdPath.mkdir();
		return path;
	}
	
	/**
	 * Puts a "|" after every limit characters and then splits on "|": ("abcdefg", 3) gives
	 * "abc|def|g" and then ["abc", "def", "g"]. A "|" already in origin also splits, and an empty
	 * origin gives [""].
	 */
	public static String[] splitN(String origin, int limit) {
		int j=0;
		StringBuilder sb = new StringBuilder();
    	for(int i=0; i<origin.length(); i++) {
    		if (j==limit) {
    			sb.append("|");
    			j=0;
    		}
    		sb.append(origin.charAt(i));
    		j++;
    	}
    	return sb.toString().split("\\|");
    }
	
	 public static int BoolToInt(boolean b) {
	    	int retVal = 1;
			if(!b) retVal=0;
			return retVal;
	    }
	    
	    /**
	     * Only 1 maps to true; 0, 2 and negative values all give false.
	     */
	    public static boolean IntToBool(int n) {
	    	boolean retVal = false;
	    	if(n==1) retVal = true;
	    	return retVal;
	    }
	    
	    /*** Copia il file in input in quello di output ***/
		public static void em_copyfile(String orig, String dest) throws IOException {
			InputStream myInput = new FileInputStream(orig);
			// Both streams are closed also when opening the destination, a read or a write throws.
			try {
				OutputStream myOutput = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[1024];
					int length;
					// read returns -1 at end of file, which ends the loop; each pass copies at
					// most 1024 bytes.
					while ((length = myInput.read(buffer))>0){
						myOutput.write(buffer, 0, length);
					}
					myOutput.flush();
				} finally {
					myOutput.close();
				}
			} finally {
				myInput.close();
			}
		}
}
