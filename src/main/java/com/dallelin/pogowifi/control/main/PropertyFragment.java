package com.dallelin.pogowifi.control.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallelin.pogowifi.R;

/**
 * Fragment that only inflates the property layout, with no state or behaviour of its own.
 */
public class PropertyFragment extends Fragment{
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
		            Bundle savedInstanceState) {  
		return inflater.inflate(R.layout.frag_property, null);
	}  
}
