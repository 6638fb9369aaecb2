/*
 * Looks up one person's phone numbers through the legacy Contacts provider and builds the pick
 * intent that targets its people list.
 */
package com.elvivik.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Contacts;
import android.provider.Contacts.Phones;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ContactsOld extends ContactManager {
	public Intent getContactIntent() {
		return new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
	}

	
	public ArrayList<String> contactList(Context con, String id) {
		 ArrayList<String> contactList=new ArrayList<String>();
		 String arg[]={id};
		    // The id is bound to the ? placeholder as a selection argument, so it is matched as a
		    // value and not spliced into the SQL text.
		    Cursor cursor = con.getContentResolver().query(
		   Phones.CONTENT_URI, null,
		   Phones.PERSON_ID+"=?", 
		   arg, null);

		    int numberIndex = cursor.getColumnIndex(Phones.NUMBER);
		    String phNumber ="";
		    
		    cursor.moveToFirst();
		    // moveToFirst runs before the count check; with zero rows only the log line runs, and
		    // an empty list is returned.
		    if(cursor.getCount()>0)
			    	{
			    	do
			    	{
			    		 phNumber= cursor.getString(numberIndex);
			    		 System.out.println("Got phoneNo : "+phNumber);
		    			contactList.add(phNumber);
			    	}while(cursor.moveToNext());
			    	}
			    	else
			    	{  
			    		 System.out.println("no contact records");
			    		}
		    cursor.close();
		    
		    return contactList;
	}

}
