/*
 * Feeds a grid of sharing icons, one ImageButton per entry of iconIds, each wired to a
 * SharingClickListener that receives this adapter and the item's position.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.elvalio.mobiledialer.parifone_dialer.apps_78412.R;

final class MultimediaGridAdapter extends BaseAdapter{

    /**
     * The order of this array fixes which position each icon reports to SharingClickListener, and
     * its length is the grid's item count, so reordering or adding entries changes both.
     */
    public Integer[] iconIds = 
    {
    	R.drawable.device_access_camera,
    	R.drawable.device_access_video,
    	R.drawable.ic_content_picture,
    	R.drawable.collections_collection
    };
    
    private Context context;
    final MultimediaShareFragment fragment;
    
    public MultimediaGridAdapter(MultimediaShareFragment multimediaShareFragment, Context applicationContext)
    {
    	this.fragment = multimediaShareFragment;
    	this.context= applicationContext;
    }
	@Override
	public final int getCount() {
        return iconIds.length;
	}

	@Override
	public final Object getItem(final int position) {
        return iconIds[position];
	}

	@Override
	public final long getItemId(final int position) {
		 // Every item has id 0, so items are told apart by position, not id.
		 return 0;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View gridItemView = LayoutInflater.from(context).inflate(R.layout.multimedia_sharing_grid_item,parent, false);
		
		ImageButton button =(ImageButton) gridItemView.findViewById(R.id.sharing_icon);
		
		button.setImageResource(iconIds[position]);
		button.setOnClickListener(new SharingClickListener(this,position));
		return gridItemView;

	}

}
