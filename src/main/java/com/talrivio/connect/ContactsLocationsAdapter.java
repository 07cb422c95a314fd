/*
 * Backs a scrolling list of either contacts or locations, each row a string map keyed by
 * upper-case field names such as NAME, LASTNAME, FIRSTNAME and THUMB, with the boolean mode
 * choosing which keys are read for search, section letters and row text. The filter narrows the
 * shown rows by a lower-cased substring test against the full list, and publishes the result as
 * the list that getCount, getItem, getView and the section lookup all read. Each row is bound
 * through a cached view holder, shows an optional letter header and loads its thumbnail
 * asynchronously, toggling spinner, photo and placeholder.
 */
package com.talrivio.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsLocationsAdapter extends BaseAdapter implements SectionIndexer, Filterable {
    /**
     * The list every position-based method reads; it is replaced whenever a filter result is
     * published.
     */
    private ArrayList<HashMap<String, String>> filteredData;
    /**
     * The unfiltered rows that every search runs against, so clearing the query restores them all.
     */
    private ArrayList<HashMap<String, String>> originalData;
    private LayoutInflater inflater;
    /**
     * One character per side-index section, in order; getSections and getPositionForSection both
     * index into it.
     */
    private String sections;
	private boolean isContactListing;

    /**
     * Both lists start as the same caller-owned list, so no rows are copied and the adapter sees
     * the caller's list until a filter result replaces filteredData.
     */
    ContactsLocationsAdapter(Context context, ArrayList<HashMap<String, String>> data, boolean isContactList) {
    	isContactListing = isContactList;
		originalData = data;
    	filteredData = data;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sections = Globals.getListSideIndex();
    }

    public int getCount() {
        return filteredData.size();
    }

    public HashMap<String, String> getItem(int position) {
        return filteredData.get(position);
    }

    /**
     * The ID value must parse as an int, or a NumberFormatException is thrown.
     */
    public long getItemId(int position) {
        return Integer.parseInt(filteredData.get(position).get("ID"));
    }

    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android calls this on the UI thread after performFiltering has run on a worker
                // thread.
                filteredData = (ArrayList<HashMap<String, String>>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<HashMap<String, String>> FilteredArrList = new ArrayList<HashMap<String, String>>();

                if (originalData == null) {
                    originalData = new ArrayList<HashMap<String, String>>(filteredData); // saves the original data
                }

                /*
                 *  If constraint(CharSequence that is received) is null or empty returns the original values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *  */
                if (constraint == null || constraint.length() == 0) {
                    // set the Original result to return
                    results.count = originalData.size();
                    results.values = originalData;
                } else {
                    // Lower-casing both sides makes the match case-insensitive.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalData.size(); i++) {
                    	// Contacts concatenate last and first name with no separator: LASTNAME
                    	// "Smith" and FIRSTNAME "Ann" give "smithann", so both "smi" and "thann"
                    	// keep the row.
                    	String checkString = isContactListing ? originalData.get(i).get("LASTNAME") + originalData.get(i).get("FIRSTNAME") : originalData.get(i).get("NAME");
                        if (checkString.toLowerCase().contains(constraint.toString()))  {
                            FilteredArrList.add(originalData.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

    	// A null convertView means no row is free for reuse, so a new one is inflated and its
    	// child views are looked up once and cached in the tag.
    	if (convertView == null) {
	        convertView = inflater.inflate(R.layout.contacts_locations_item, parent, false);
	        viewHolder = new ViewHolder();
	        viewHolder.layoutContactsLocationDataContainer = (RelativeLayout) convertView.findViewById(R.id.layoutContactsLocationDataContainer);
	        viewHolder.lblContactsLocationsSectionHeader = (TextView) convertView.findViewById(R.id.lblContactsLocationsSectionHeader);
	        viewHolder.lblContactsLocationsItemLine1 = (TextView) convertView.findViewById(R.id.lblContactsLocationsItemLine1);
	        viewHolder.lblContactsLocationsItemLine2 = (TextView) convertView.findViewById(R.id.lblContactsLocationsItemLine2);
	        viewHolder.lblContactsLocationsItemLine3 = (TextView) convertView.findViewById(R.id.lblContactsLocationsItemLine3);
	        viewHolder.layoutContactLocationsItemPhotoContainer = (RelativeLayout) convertView.findViewById(R.id.layoutContactLocationsItemPhotoContainer);
	        viewHolder.imgContactsLocationsItemPhoto = (ImageView) convertView.findViewById(R.id.imgContactsLocationsItemPhoto);
	        viewHolder.imgContactsLocationsItemPhotoLoader = (AVLoadingIndicatorView) convertView.findViewById(R.id.imgContactsLocationsItemPhotoLoader);
	        viewHolder.imgContactsLocationsItemPhotoPlaceholder = (ImageView) convertView.findViewById(R.id.imgContactsLocationsItemPhotoPlaceholder);
            convertView.setTag(viewHolder);
    	}
    	else {
    		viewHolder = (ViewHolder) convertView.getTag();
    	}

        // Rows alternate backgrounds by position in the current list: positions 0 and 2 get the
        // even drawable, 1 and 3 the odd one.
        viewHolder.layoutContactsLocationDataContainer.setBackgroundResource((position % 2 == 0) ? R.drawable.list_selector_even : R.drawable.list_selector_odd);

    	HashMap<String, String> data = filteredData.get(position);
    	
    	String photoDef = "";

    	try {
	    	if(isContactListing) {
	        	photoDef += data.get("FIRSTNAME").substring(0, 1);
	        	photoDef += data.get("LASTNAME").substring(0, 1);
	    	}
	    	else {
	        	photoDef += data.get("NAME").substring(0, 2);
	    	}
    	} catch(Exception ex){}

        // A row whose SEPARATOR is "T" starts a new letter and shows it as its section header.
        if ("T".equals(data.get("SEPARATOR"))) {
            // The header shows the upper-cased first letter of LASTNAME for contacts or NAME for
            // locations, e.g. "smith" gives "S".
            String key = isContactListing ? data.get("LASTNAME") : data.get("NAME");
            viewHolder.lblContactsLocationsSectionHeader.setText(key.substring(0, 1).toUpperCase());
            viewHolder.lblContactsLocationsSectionHeader.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lblContactsLocationsSectionHeader.setVisibility(View.GONE);
        }

        viewHolder.imgContactsLocationsItemPhotoLoader.setClipToOutline(true);
        viewHolder.imgContactsLocationsItemPhoto.setClipToOutline(true);
        // Recycled rows keep the visibility of their last binding, so every row resets to
        // spinner-only before loading.
        viewHolder.layoutContactLocationsItemPhotoContainer.setVisibility(View.VISIBLE);
        viewHolder.imgContactsLocationsItemPhotoPlaceholder.setVisibility(View.GONE);
        viewHolder.imgContactsLocationsItemPhotoLoader.setVisibility(View.VISIBLE);
        viewHolder.imgContactsLocationsItemPhoto.setVisibility(View.GONE);

        // A blank or whitespace-only THUMB skips loading and shows the placeholder at once.
        if(!data.get("THUMB").trim().isEmpty()) {
            Globals.imageLoader.displayImage(data.get("THUMB"), viewHolder.imgContactsLocationsItemPhoto, null, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load hides both spinner and photo and leaves only the placeholder
                    // visible.
                    viewHolder.imgContactsLocationsItemPhotoLoader.setVisibility(View.GONE);
                    viewHolder.imgContactsLocationsItemPhoto.setVisibility(View.GONE);
                    viewHolder.imgContactsLocationsItemPhotoPlaceholder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    viewHolder.imgContactsLocationsItemPhotoPlaceholder.setVisibility(View.GONE);
                    viewHolder.imgContactsLocationsItemPhotoLoader.setVisibility(View.GONE);
                    viewHolder.imgContactsLocationsItemPhoto.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

            });
        }
        else {
            viewHolder.imgContactsLocationsItemPhotoLoader.setVisibility(View.GONE);
            viewHolder.imgContactsLocationsItemPhoto.setVisibility(View.GONE);
            viewHolder.imgContactsLocationsItemPhotoPlaceholder.setVisibility(View.VISIBLE);
        }

    	if(isContactListing) {
    		String itemName = data.get("NAME");
	        viewHolder.lblContactsLocationsItemLine1.setText(itemName);
	        viewHolder.lblContactsLocationsItemLine2.setText(data.get("TITLE"));
	        viewHolder.lblContactsLocationsItemLine3.setVisibility(View.GONE);
    	}
    	else {
        	// Builds "CITY, STATE ZIP", e.g. "Springfield", "IL", "62701" give "Springfield, IL
        	// 62701".
        	String cityState = data.get("CITY") + ", " + data.get("STATE") + " " + data.get("ZIP");
	        viewHolder.lblContactsLocationsItemLine1.setText(data.get("NAME"));
	        viewHolder.lblContactsLocationsItemLine2.setText(cityState);
	        viewHolder.lblContactsLocationsItemLine3.setVisibility(View.GONE);
    	}
    	
        return convertView;
	}

	public Object[] getSections() {
        // Each section character becomes its own one-letter string, e.g. "ABC" yields "A", "B",
        // "C".
        Object[] listStr = new String[sections.length()];
        for (int i=0; i<sections.length(); i++) {
            listStr[i] = ""+sections.charAt(i);
        }
		return listStr;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan of the filtered rows for the first whose key starts with the section's
		// character; the comparison is case-sensitive, and 0 is returned when nothing matches.
		for (int i = 0; i < filteredData.size(); i++) {
            char firstChar = isContactListing ? filteredData.get(i).get("LASTNAME").charAt(0) : filteredData.get(i).get("NAME").charAt(0);
			if(firstChar == sections.charAt(sectionIndex)) {
				return i;
            }
		}
        return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0.
		return 0;
	}

	/**
	 * Holds the row's child views so rebinding a recycled row avoids repeated findViewById calls.
	 */
	static class ViewHolder {
        RelativeLayout layoutContactsLocationDataContainer;
        TextView lblContactsLocationsSectionHeader;
        TextView lblContactsLocationsItemLine1;
        TextView lblContactsLocationsItemLine2;
        TextView lblContactsLocationsItemLine3;
        RelativeLayout layoutContactLocationsItemPhotoContainer;
        ImageView imgContactsLocationsItemPhoto;
        ImageView imgContactsLocationsItemPhotoPlaceholder;
        AVLoadingIndicatorView imgContactsLocationsItemPhotoLoader;
    }

}
