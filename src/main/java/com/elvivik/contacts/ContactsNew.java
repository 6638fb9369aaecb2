package com.elvivik.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * ContactsContract implementation, chosen for API level 5 and above.
 */
public class ContactsNew extends ContactManager
{


    public Intent getContactIntent()
    {
        return new Intent(
                Intent.ACTION_PICK, 
                ContactsContract.Contacts.CONTENT_URI
        );

    }


	
	/**
	 * Returns every phone number stored for the contact id. The list is empty when the contact has
	 * none.
	 */
	public ArrayList<String> contactList(Context con, String id) {

        // Get the ContentResolver
		ContentResolver cr = con.getContentResolver();
		ArrayList<String> contactList=new ArrayList<String>();
        
        // Get the Cursor of all the phone numbers stored for this contact
        Cursor phones = cr.query(
        		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, // Phone data rows.
                null,       // All columns.
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ", // Rows of this contact only.
                new String[]{id},       // Selection arguments.
                null        // Ordering.
        );

        // Column position of the number. It is looked up once and reused for each row.
        int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        // The do-while reads the current row before advancing, so the cursor must start on the
        // first row. The count check keeps an empty cursor from being read.
        phones.moveToFirst();
        
        // Loop through the phone numbers
    	   
if(phones.getCount()>0){
        do {
        	String phoneNumber = phones.getString(index); 
        	System.out.println("Got phoneNo : "+phoneNumber);
        	contactList.add(phoneNumber);
        } while (phones.moveToNext());
       }
			    	else
			    	{  
			    		 System.out.println("no contact records");
			    		}
        phones.close();
        

        return contactList;
    }
	}
