// Stand-in for photofilters' ThumbnailItem: one row of the filter list (thumbnail, name, filter).
package com.zomato.photofilters.utils;

import android.graphics.Bitmap;
import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {
    public Bitmap image;
    public String filterName = "";
    public Filter filter = new Filter();
}
