/*
 * Inflates the zoom-controls layout into this LinearLayout and turns clicks on its zoom-in,
 * zoom-out and center buttons into calls on a ZoomListener. The listener is read at click time, so
 * it can be set or replaced after construction. Clicks that arrive while it is null are dropped.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.calrelin.res.CalreLinIds;
import app.calrelin.res.CalreLinLayouts;

class ZoomControls extends LinearLayout
{
	interface ZoomListener
	{
		void zoomIn();
		void zoomOut();
		void recenter();
	}
	
	private ZoomListener listener;
	
	ZoomControls(Context context)
	{
		super(context);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views as children, which is why
        // findViewById below can find the buttons.
        layoutInflater.inflate(CalreLinLayouts.zoom_controls, this);
        
        View zoomIn = findViewById(CalreLinIds.zoom_in_btn);
        View zoomOut = findViewById(CalreLinIds.zoom_out_btn);
        View zoomPlace = findViewById(CalreLinIds.zoom_center_btn);
        
        zoomIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				if( listener != null)
					listener.zoomIn();
			}
        });
        
        zoomOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				if( listener != null)
					listener.zoomOut();
			}
        });
        
        zoomPlace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				if( listener != null)
					listener.recenter();
			}
        });
	}
	
	void setListener(ZoomListener listener)
	{
		this.listener = listener;
	}
}
