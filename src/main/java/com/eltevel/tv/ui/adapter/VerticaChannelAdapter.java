/*
 * Adapter for the vertical channel page that supplies its poster layouts to VerticalDataAdapter:
 * one large horizontal poster for the header and four poster layouts of different sizes for the
 * body.
 */
package com.eltevel.tv.ui.adapter;

import android.content.Context;

import com.eltevel.tv.R;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.POJOData;

import java.util.List;

/*
 * 竖向频道的adapter
 */
public class VerticaChannelAdapter extends VerticalDataAdapter {
	
	
	public VerticaChannelAdapter(Context context, List<POJOData> list,HomeFirstTags.TagItem item) {
		super(context, list,item);
	}
	
	@Override
	protected void addBodyLayouts(HorizontalDataAdapter bodyItemAdapter) {
		
		// Body layouts are registered in this order through AddType.
		bodyItemAdapter.AddType(R.layout.item_poster_hori_200_300_for_title);
		bodyItemAdapter.AddType(R.layout.item_poster_hori_200_300);
		bodyItemAdapter.AddType(R.layout.item_poster_hori_180_180);
		bodyItemAdapter.AddType(R.layout.item_poster_hori_320_180);
		
	}

	@Override
	protected void addHeaderLayouts(HorizontalDataAdapter headerAdapter) {
		
		headerAdapter.AddType(R.layout.item_poster_channel_large_horizontal);
	}




	

	
	
}
