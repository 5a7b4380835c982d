/*
 * Swaps the fragment shown in R.id.content_frame, with or without a back-stack entry. Every method
 * casts the stored Context to MainActivity, so the helper must be built with that activity or the
 * cast throws ClassCastException.
 */
package com.renreto.bacameter.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import com.renreto.bacameter.R;
import com.renreto.bacameter.activity.MainActivity;
import com.renreto.bacameter.fragment.MainFragment;

public class Layout_Helper {

	private Context context;
    
	public Layout_Helper(Context context){
		this.context=context;
	}
	
	public void switchMainFragment(){
		MainActivity main=(MainActivity)context;
        FragmentManager fm = main.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MainFragment fragment = new MainFragment();
        // The back-stack entry is named "tag", so Back restores whatever fragment was in
        // content_frame before.
        ft.replace(R.id.content_frame, fragment).addToBackStack("tag").commit(); 
	}
	
	/**
	 * Shows the given fragment under the given tag, and does not add to the back stack.
	 */
	public void popBackStack(Fragment fragment,String tag){
		MainActivity main=(MainActivity)context;
        FragmentManager fm = main.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, fragment, tag).commit(); 
	}
	
	public void switchMenuContent(Fragment fragment,String tag) {
	}
	
	public void switchContentWithBackStack(Fragment fragment,String tag) {
	      
		MainActivity main=(MainActivity)context;
        FragmentManager fm = main.getFragmentManager();
        // addToBackStack(null) records an unnamed entry. The tag lets the new fragment be found
        // later with findFragmentByTag.
        fm.beginTransaction().addToBackStack(null).replace(R.id.content_frame, fragment, tag).commit();
    }
	
	public void configureSlideMenu(){
		
	}
	
	
	
	
}
