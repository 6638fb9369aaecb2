/*
 * Picks a contacts implementation by platform level: ContactsNew when the parsed SDK number is
 * Eclair or higher, ContactsOld below that.
 */
package com.elvivik.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

public abstract class ContactManager
{
	public static ContactManager getContactManager()
	{
		return 	(new Integer(Build.VERSION.SDK)).intValue() >= Build.VERSION_CODES.ECLAIR ? new ContactsNew() : new ContactsOld();
	}

	public abstract Intent getContactIntent();
	
	public abstract ArrayList<String> contactList(Context con, String id);
}
