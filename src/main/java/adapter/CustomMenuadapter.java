package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.t2s.main.R;

import java.util.ArrayList;
import java.util.Locale;

import model.Categorymenu;
import model.Items;
import model.Subcategorydata;

import utilities.Utility;

public class CustomMenuadapter extends BaseAdapter {

    private Context context;
    private ArrayList<Categorymenu> menuResponsesFilter;
    private ArrayList<Categorymenu> menuResponses;


    public CustomMenuadapter(Context paramContext,
                             ArrayList<Categorymenu> paramArrayList) {
        this.menuResponses = paramArrayList;
        updateFilterArray(paramArrayList);
        this.context = paramContext;
    }

    public void updateFilterArray(ArrayList<Categorymenu> menuResponses) {
        menuResponsesFilter = new ArrayList<>();
        menuResponsesFilter.addAll(menuResponses);
    }

    public int getCount() {
        return this.menuResponses.size();
    }

    public Object getItem(int paramInt) {
        return paramInt;
    }

    public long getItemId(int paramInt) {
        return paramInt;
    }

    public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {

        LayoutInflater localLayoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Listholder localListholder;
        if (convertView == null) {
            convertView = localLayoutInflater.inflate(R.layout.category_inflate,
                    null);
            localListholder = new Listholder();
            localListholder.menu_name = convertView
                    .findViewById(R.id.staff_name);
            convertView.setTag(localListholder);
        } else {
            localListholder = (Listholder) convertView.getTag();
        }
        if (paramInt % 2 == 1) {
            convertView.setBackgroundResource(R.drawable.ripple_lv_odd);
        } else {
            convertView.setBackgroundResource(R.drawable.ripple_lv_even);
        }
        if (menuResponses != null && menuResponses.size() != 0) {
            try {
                if (menuResponses.size() > paramInt) {
                    String name = Utility.replaceSpecialChar((menuResponses
                            .get(paramInt).getName()
                            + " "
                            + menuResponses.get(paramInt)
                            .getSecond_language_name()).trim());
                    localListholder.menu_name.setText(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    private class Listholder {
        TextView menu_name;

    }

    // Filter Class - search
    public void filter(String searchTerm) {
        searchTerm = searchTerm.toLowerCase(Locale.getDefault());
        menuResponses.clear();
        if (searchTerm.length() == 0) {
            menuResponses.addAll(menuResponsesFilter);
        } else {
            menuResponses.clear();
            for (int i = 0; i < menuResponsesFilter.size(); i++) {
                Categorymenu categorymenu = menuResponsesFilter.get(i);
                if (categorymenu.getName().toLowerCase().contains(searchTerm)
                        || categorymenu.getSecond_language_name()
                        .toLowerCase().contains(searchTerm)) {
                    menuResponses.add(categorymenu);
                } else {
                    subcategoryLoop:
                    for (int i2 = 0; i2 < categorymenu.getSubcat().size(); i2++) {
                        Subcategorydata subcategorydata = categorymenu
                                .getSubcat().get(i2);

                        if (subcategorydata.getName().toLowerCase()
                                .contains(searchTerm)
                                || subcategorydata.getSecond_language_name()
                                .toLowerCase().contains(searchTerm)) {

                            menuResponses.add(menuResponsesFilter.get(i));
                            break;
                        } else {
                            for (int i3 = 0; i3 < subcategorydata.getItems()
                                    .size(); i3++) {
                                if (subcategorydata.getItems().get(i3)
                                        .getName().toLowerCase()
                                        .contains(searchTerm)
                                        || subcategorydata.getItems().get(i3)
                                        .getSecond_language_name()
                                        .toLowerCase().contains(searchTerm)) {

                                    menuResponses.add(menuResponsesFilter
                                            .get(i));
                                    break subcategoryLoop;
                                }
                            }

                        }

                    }
                }
            }
        }
        notifyDataSetChanged();
    }

}
