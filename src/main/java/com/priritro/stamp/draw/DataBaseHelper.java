package com.priritro.stamp.draw;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled asset "Album.db" into the app's database folder as "zICEapp.db". dbn is a
 * static handle shared with the activities.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static String DB_PATH;
	private static String DB_NAME = "Album.db";
	static SQLiteDatabase dbn;
	private static String myDB_NAME = "zICEapp.db";
	private SQLiteDatabase myDataBase;
	private final Context myContext;
	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DataBaseHelper(Context context) {

		// Version 1, and onCreate and onUpgrade are empty, so the schema comes only from the
		// copied asset.
		super(context, myDB_NAME, null, 1);
		this.myContext = context;
	}

	/**
	 * Copies the bundled database from the assets into the database folder
	 * if no valid copy exists yet, trying up to three times.
	 * */
	public void createDataBase() throws IOException {
		// Copies and re-checks up to three times. An IOException on any copy becomes an Error at
		// once. If the third check still fails, the method returns without throwing.
		boolean dbExist = checkDataBase();
		if (dbExist) {
			// do nothing - database already exist
		} else {

			try {

				copyDataBase();
				dbExist = checkDataBase();
			} catch (IOException e) {

				throw new Error("Error copying database1");

			}
			
			if (dbExist) {
		        
				} else {

			try {

				copyDataBase();
				dbExist = checkDataBase();
			} catch (IOException e) {

				throw new Error("Error copying database2");

			}
		   
			    if (dbExist) {
		        
				} else {

			try {

				copyDataBase();
				dbExist = checkDataBase();
			} catch (IOException e) {

				throw new Error("Error copying database3");

				        }
			     }
			 }
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		
		SQLiteDatabase checkDB = null;
		
		String dd = myContext.getDatabasePath("t1.db").toString();
		// The directory is derived from a dummy name: ".../databases/t1.db" minus its last 5
		// characters gives ".../databases/", with the trailing slash.
		DB_PATH = dd.substring(0,  dd.length()-5);//拿掉T1.DB
		
		String myPath = DB_PATH + myDB_NAME;
        globalC.mDBFilePath = myPath;
		try {
				checkDB = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {

			// database does't exist yet.

		}
		
		if (checkDB != null) {

		try { 
			   // A missing AppUID table makes the query throw; the catch below then deletes the
			   // file. COUNT always returns one row, so an empty table still passes.
			   Cursor cur = checkDB.rawQuery("SELECT COUNT(_id) FROM AppUID", null);
			   if( cur.getCount() > 0 )
			   {
				   cur.moveToFirst();
				   cur.getInt(0);
					   // The handle is kept so close() can release it.
					   myDataBase = checkDB;
				   
			   }
			   else                                                       // unusable database: delete it so it can be copied again
			   {    
				   checkDB = null;
				   File myDB = new File(myPath); 
				   myDB.delete();           
			   }
			   cur.close();
			}
			catch(Exception e) {                                            // unusable database: delete it so it can be copied again
                checkDB.close();
                checkDB = null;
				File myDB = new File(myPath); 
                myDB.delete();
			}
		}
		
		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the
	 * database folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path of the target db
		String dd = myContext.getDatabasePath("t1.db").toString();
		DB_PATH = dd.substring(0,  dd.length()-5);
		String outFileName = DB_PATH + myDB_NAME;
		// Open the target db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() throws SQLException {

		// Open the database

		String dd = myContext.getDatabasePath("t1.db").toString();
		DB_PATH = dd.substring(0,  dd.length()-5);
		String myPath = DB_PATH + myDB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public synchronized void close() {

		// Closes the handle opened by checkDataBase or openDataBase before the helper's own.
		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
