/*
 * Holds shared comparators: one orders home tabs, and two order ad slots by their screen
 * coordinates. None of them changes the objects it compares.
 */
package com.selnolix.tvmall.data;

import com.selnolix.tvmall.domain.kkserver.model.dynamic.Adver;
import com.selnolix.tvmall.domain.kkserver.model.dynamic.TabData;

import java.util.Comparator;

public class CommonComparator
{
    // 有轮播视频的在前；都有时"推荐"在前；其余按权重降序
    public static final Comparator<TabData>SortTabByWeight  =new Comparator<TabData> (){

        @Override
        public int compare(TabData lhs, TabData rhs)
        {
        	// The checks run top to bottom, so the 推荐 rule applies only when both tabs have
        	// rotating video, and trim() lets a name with padding still match. Otherwise the
        	// higher weight comes first: weights 5 and 3 return -1, which puts the weight-5 tab
        	// earlier.
        	return lhs.hasRotateVideo && !rhs.hasRotateVideo?-1:
        		!lhs.hasRotateVideo && rhs.hasRotateVideo?1:
        		lhs.hasRotateVideo && rhs.hasRotateVideo && lhs.menu_item_name!=null && lhs.menu_item_name.trim().equals("推荐")?-1:
        		lhs.hasRotateVideo && rhs.hasRotateVideo && rhs.menu_item_name!=null && rhs.menu_item_name.trim().equals("推荐")?1:
        		lhs.menu_item_weight>rhs.menu_item_weight?-1:
        		lhs.menu_item_weight<rhs.menu_item_weight?1:
                0;
        }

    };


	public static final Comparator<Adver> SortByY = new Comparator<Adver>() {

		@Override
		public int compare(Adver lhs, Adver rhs) {

			// Sorts by y ascending only, so ads on the same row compare as equal and a stable sort
			// keeps their input order.
			return  lhs.coordinate_y>rhs.coordinate_y?1:
					lhs.coordinate_y<rhs.coordinate_y?-1:0;

		}
	};

	public static final Comparator<Adver> SortAdvertByXY= new Comparator<Adver>() {

		@Override
		public int compare(Adver lhs, Adver rhs) {
			// Orders by row first, then by column. An ad at (x=2,y=1) sorts before one at
			// (x=0,y=3) because y decides whenever it differs. The -1 start value is overwritten
			// on every path.
			int result = -1;
			if (lhs.coordinate_y != rhs.coordinate_y) {
				if (lhs.coordinate_y < rhs.coordinate_y) {
					result = -1;
				} else {
					result = 1;
				}
				return result;
			}

			if (lhs.coordinate_x != rhs.coordinate_x) {
				if (lhs.coordinate_x < rhs.coordinate_x) {
					result = -1;
				} else {
					result = 1;
				}
			} else {
				result = 0;
			}
			return result;
		}

	};
}//end class
