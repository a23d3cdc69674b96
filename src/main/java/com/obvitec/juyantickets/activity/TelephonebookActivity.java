/*
 * Picks a contact from the system contacts app and passes its phone number to a web page. onCreate
 * launches the picker at once. onActivityResult then reads the chosen contact's numbers and calls
 * the page's selectContacts function on the static mwv WebView, which the caller must set
 * beforehand. The screen finishes after a number is sent, when no contact row is found, or when it
 * resumes after the picker returns.
 */
package com.obvitec.juyantickets.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.webkit.WebView;

import com.obvitec.juyantickets.util.Toast;

public class TelephonebookActivity extends Activity {
	String usernumber;
	private boolean isback = false;
	/**
	 * Cleared after the first number is sent, so the contact's other numbers are skipped and the
	 * next pick needs it set again.
	 */
	public static WebView mwv;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set before the result check so that a cancelled pick still lets onResume, which runs
		// after this, close the screen.
		isback = true;
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// 读取所选联系人的电话号码
		ContentResolver contentResolver = getContentResolver();
		Uri contactData = data.getData();
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(contactData, null, null, null, null);
		if (cursor.moveToFirst()) {
			String contactId = cursor.getString(cursor.getColumnIndex("_id"));
			Cursor phone = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
			while (phone.moveToNext()) {
				usernumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
				if (mwv != null && usernumber != null) {
					// 转义后传入网页脚本
					String con = "javascript:selectContacts('"
							+ usernumber.replace(" ", "").replace("\\", "\\\\").replace("'", "\\'") + "');";
					// Spaces are removed and backslashes doubled before quotes are escaped, so the
					// added backslashes are not doubled again. For example, "138 '5" becomes
					// 138\'5 inside the quotes.
					mwv.loadUrl(con);
					mwv = null;
					this.finish();
				}
			}
			phone.close();
		} else {
			Toast.makeText(TelephonebookActivity.this,"当前无法取到号码，请确保开启通讯录权限！", 1).show();
			this.finish();
		}
	}	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent phone = new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(phone, 0);

	}
	
	@Override
	protected void onResume() {				
		super.onResume();		
		if(isback){
			this.finish();
		}
	}
	
}
