package com.talrivio.connect;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Each entry in classes must exactly match an activity class name in com.talrivio.connect.
 */
public class Menu extends ListActivity {
/** An array of strings to populate dynamic menu*/
private final String[] classes = { "Status", "Mileage", "Vendors", "Expenses", "More" };

@Override     
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setListAdapter(new ArrayAdapter<String>(this, 
			android.R.layout.simple_list_item_1, classes));
}

@Override
protected void onListItemClick(ListView l, View v, int position, long id) {
	super.onListItemClick(l, v, position, id);
	//Get selected activity name
	String activity = classes[position];
	//Create class instance from string and pass to intent
	try {
		// Names that resolve to no class are ignored, so the click simply does nothing.
		Class<?> activityToStart = Class.forName("com.talrivio.connect." + activity);
		Intent intent = new Intent(this, activityToStart);
		startActivity(intent);
	} catch (ClassNotFoundException e) {
		//Ignore unknown activity names
	}
}
}
