/*
 * Renders order subtotal lines into a LinearLayout, one inflated row per description and value
 * pair, with discount and coupon lines shown as negative green amounts.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import java.util.ArrayList;

import utilities.Utility;

public class SubtotalAdapter {

	/**
	 * desc and value are parallel lists: each value must parse as a number, and value must be at
	 * least as long as desc.
	 */
	private ArrayList<String> desc = new ArrayList<String>();
	private ArrayList<String> value = new ArrayList<String>();

	public SubtotalAdapter(ArrayList<String> desc,ArrayList<String> value){
		this.desc= desc;
		this.value = value;
	}

	public void addSubTotalView(LinearLayout subtotalLayout){
		// Clearing first lets the method be called repeatedly without duplicating rows.
		subtotalLayout.removeAllViews();
		
		View view = null;
		LayoutInflater inflater = (LayoutInflater) BaseActivity.appInstance
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for(int i =0 ; i< desc.size();i++){
			view = inflater.inflate(R.layout.subtotalinflater, null);

			TextView desctxt = (TextView) view.findViewById(R.id.tv_desc);
			TextView pricetxt = (TextView) view.findViewById(R.id.tv_price);
			desctxt.setText(desc.get(i));

			String price = Utility.getRoundPrice(Double.parseDouble(value.get(i)));

			// Each listed phrase contains "Discount" or "Coupon", so any description containing
			// either word is negated; e.g. "Online Discount" shows as "-" plus the rounded price
			// in green.
			if(desc.get(i).contains("Discount") || desc.get(i).contains("Collection Discount") || desc.get(i).contains("Online Discount") || desc.get(i).contains("Discount (Collection)") || desc.get(i).contains("Coupon")) {
				pricetxt.setText("-" + price);
				pricetxt.setTextColor(Color.parseColor("#47A740"));
			}
			else {
				pricetxt.setText(price);
				pricetxt.setTextColor(Color.parseColor("#000000"));
			}
			// Rows whose formatted price comes back empty are left out.
			if(!price.isEmpty())
				subtotalLayout.addView(view);
		}
	}
}
