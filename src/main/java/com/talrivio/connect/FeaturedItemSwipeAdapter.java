/*
 * Pager adapter that builds one swipeable card per featured news or event item held in a
 * NewsEventsData. Each card loads its image through the shared image loader and shows a headline
 * and a date line whose format depends on the tab type. Taps are forwarded to the listener with
 * the card's position. The Id list sets the page count, and every other list read here is indexed
 * by the same position, so each must be at least as long.
 */
package com.talrivio.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wang.avi.AVLoadingIndicatorView;

public class FeaturedItemSwipeAdapter extends PagerAdapter {
	
    public interface FeaturedItemSwipeAdapterOnClickListener {

    	public void featuredItemClick(int position);
    }
	
	private Context context;
	private NewsEventsData featuredItemData;
	private FeaturedItemSwipeAdapterOnClickListener clickListener;
	private String newsEventsDataType;
	
	FeaturedItemSwipeAdapter(Context context, NewsEventsData featuredItemData, FeaturedItemSwipeAdapterOnClickListener clickListener, String newsEventsDataType) {
		
		this.context = context;
		this.featuredItemData = featuredItemData;
		this.clickListener = clickListener;
		this.newsEventsDataType = newsEventsDataType;
	}
	
	@Override
	public int getCount() {
		
		return featuredItemData.getId().size();
	}
	
	@Override
    public boolean isViewFromObject(View view, Object object) {
		
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }
	
	@Override
    public Object instantiateItem(ViewGroup container, final int position) {
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater service is available, no page is created and null is returned.
        if (inflater != null) {
        	
        	View view = inflater.inflate(R.layout.news_events_featured_item, container, false);
	        
	        final AVLoadingIndicatorView imgNewsEventsFeaturedItemLoader = view.findViewById(R.id.imgNewsEventsFeaturedItemLoader);
	        final ImageView imgNewsEventsFeaturedItem = view.findViewById(R.id.imgNewsEventsFeaturedItem);
	        final ImageView imgNewsEventsFeaturedItemError = view.findViewById(R.id.imgNewsFeaturedItemError);
	        
	        TextView lblNewsEventsFeaturedItemHeadline = view.findViewById(R.id.lblNewsEventsFeaturedItemHeadline);
	        TextView lblNewsEventsFeaturedItemExtra = view.findViewById(R.id.lblNewsEventsFeaturedItemExtra);
	        
	        // Each card starts with only the spinner visible until the load reports back or the
	        // URL is found to be blank.
	        imgNewsEventsFeaturedItem.setVisibility(View.GONE);
	        imgNewsEventsFeaturedItemError.setVisibility(View.GONE);
	        imgNewsEventsFeaturedItemLoader.setVisibility(View.VISIBLE);
	        
	        if (!featuredItemData.getImage().get(position).trim().isEmpty()) {
	        	
		        // GET ITEM IMAGE AND CACHE LOCALLY
				Globals.imageLoader.displayImage(featuredItemData.getImage().get(position), imgNewsEventsFeaturedItem, null, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
						imgNewsEventsFeaturedItemError.setVisibility(View.VISIBLE);
						imgNewsEventsFeaturedItemLoader.setVisibility(View.GONE);
						imgNewsEventsFeaturedItem.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						
						imgNewsEventsFeaturedItem.setVisibility(View.VISIBLE);
						imgNewsEventsFeaturedItemLoader.setVisibility(View.GONE);
						imgNewsEventsFeaturedItemError.setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
	        } else {
	        	
	        	// A blank image URL skips loading and shows the error image at once.
	        	imgNewsEventsFeaturedItemError.setVisibility(View.VISIBLE);
				imgNewsEventsFeaturedItemLoader.setVisibility(View.GONE);
				imgNewsEventsFeaturedItem.setVisibility(View.GONE);
	        }
	        
	        lblNewsEventsFeaturedItemHeadline.setText(featuredItemData.getTitle().get(position));
	        
    		// The NewsTabGroup type gets a date-only line; every other value is treated as an
    		// event.
    		if (newsEventsDataType.equalsIgnoreCase("NewsTabGroup")) {
				
    			lblNewsEventsFeaturedItemExtra.setText(context.getString(R.string.news_extra, Globals.getFullDateString(featuredItemData.getDate().get(position))));
    			
    		} else {
    			
    			// An AllDayEvent value of "T", in any case, replaces the date and times with the
    			// all-day text; other values show the date, start time and end time.
    			if (featuredItemData.getAllDayEvent().get(position).equalsIgnoreCase("T")) {
					
    				lblNewsEventsFeaturedItemExtra.setText(context.getString(R.string.general_all_day_event));
				} else {
					
					lblNewsEventsFeaturedItemExtra.setText(context.getString(R.string.events_extra, Globals.getFullDateString(featuredItemData.getDate().get(position)), featuredItemData.getStartTime().get(position), featuredItemData.getEndTime().get(position)));
				}
    		}
	
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// position is final and captured per card, so each card reports its own index.
					clickListener.featuredItemClick(position);
				}
			});
	
	        //Add view
	        container.addView(view);
	
	        return view;
        }

        return null;
    }
		
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		
		// The page root must be a LinearLayout for this cast; the object is the view that
		// instantiateItem returned.
		container.removeView((LinearLayout) object);
	}
}
