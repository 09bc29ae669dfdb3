/*
 * Shows a list of saved addresses in a RecyclerView in one of two modes chosen at construction: a
 * picker that marks and stores the delivery address, or a manager that offers delete and edit.
 * Each row's click handlers are rebuilt on every bind and find their row through the position
 * stored as the clicked view's tag. Picking an address writes its id to the "delivery_address_id"
 * preference and then calls the activity's back action. Deleting goes through a confirm dialog and
 * then hands the position to the owning fragment. Editing opens an AddAddressFragment on top,
 * carrying the address and its position.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import java.util.ArrayList;

import model.Address;

import uifragment.AddAddressFragment;
import uifragment.BaseFragment;

import utilities.DialogOptions;
import utilities.GlobalPreferences;
import utilities.Utility;

public class AddressListAdapter extends
        RecyclerView.Adapter<AddressListAdapter.ViewHolder> {

    private ArrayList<Address> addressList;
    private Context mContext;
    /**
     * Read once from the "delivery_address_id" preference in the constructor and not changed by
     * the adapter afterwards; 0 means no delivery address is stored, and binding then falls back
     * to each address's is_primary flag.
     */
    int selectedDeliveryAddressId = 0;
    private BaseFragment baseFragment;
    /**
     * True gives picker mode (selection icon shown, delete hidden); false gives manage mode
     * (delete shown, primary badge on the primary address).
     */
    private boolean isPrimarySelection;
    /**
     * Holds the row position between the delete click and the dialog callback, because the
     * anonymous dialog listener reads this field rather than a captured local.
     */
    private int selectedPosition;

    public AddressListAdapter(ArrayList<Address> addressList,
                              BaseFragment baseFragment, boolean isPrimarySelection) {
        this.addressList = addressList;
        // The fragment must already be attached to an activity, since its activity becomes the
        // context used for dialog strings and resources.
        this.mContext = baseFragment.getActivity();
        this.baseFragment = baseFragment;
        this.isPrimarySelection = isPrimarySelection;
        selectedDeliveryAddressId = GlobalPreferences.getInt("delivery_address_id");
    }

    @Override
    public AddressListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_row, parent, false);
        return new AddressListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AddressListAdapter.ViewHolder holder, int position) {

        final Address address = addressList.get(position);
        if (isPrimarySelection) {
            holder.primarySelection.setVisibility(View.VISIBLE);
            holder.deleteAddress.setVisibility(View.GONE);
            // A stored delivery id outranks the is_primary flags. For example, if id 7 is stored,
            // only the row whose address id is 7 gets the selected drawable, even when another row
            // has is_primary "YES".
            if (selectedDeliveryAddressId != 0) {
                if (address.getId() == selectedDeliveryAddressId) {
                    holder.primarySelection.setBackgroundResource(R.drawable.primary_address_selected);
                } else {
                    holder.primarySelection.setBackgroundResource(R.drawable.primary_address_not_selected);
                }
            } else {
                if (address.getIs_primary().equalsIgnoreCase("YES")) {
                    holder.primarySelection.setBackgroundResource(R.drawable.primary_address_selected);
                } else {
                    holder.primarySelection.setBackgroundResource(R.drawable.primary_address_not_selected);
                }
            }
        } else {
            holder.primarySelection.setVisibility(View.GONE);
            holder.deleteAddress.setVisibility(View.VISIBLE);
            if (address.getIs_primary().equalsIgnoreCase("YES")) {
                holder.isPrimaryView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the badge keeps its space and rows with and
                // without it stay aligned.
                holder.isPrimaryView.setVisibility(View.INVISIBLE);
            }
        }
        String addressLine = address.getHouse_number() + " " + address.getAddress_line1();

        // This visibility replaces whatever the ViewHolder constructor set from the app type,
        // because binding always runs after construction.
        if (address.getShop_name() != null && !address.getShop_name().isEmpty()) {
            holder.takeawayName.setVisibility(View.VISIBLE);
        } else {
            holder.takeawayName.setVisibility(View.GONE);
        }
        holder.takeawayName.setText(address.getShop_name());
        holder.address.setText(addressLine);
        String cityAndPostcode = address.getAddress_line2() + " "
                + address.getPostcode();
        holder.city.setText(cityAndPostcode);

        // The position is stored on the view so the listener reads the row it was bound to;
        // rebinding a recycled holder overwrites both the tag and the listener.
        holder.deleteAddress.setTag(position);
        holder.deleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = (int) view.getTag();
                Utility.showConfirmDialog(mContext,
                        mContext.getString(R.string.hey_there),
                        mContext.getString(R.string.address_delete_msg),
                        mContext.getString(R.string.cancel),
                        mContext.getString(R.string.yes_delete), true,
                        DialogOptions.LEFT_BUTTON_GREEN,
                        new Utility.DialogClick() {
                            @Override
                            public void onDialogPositiveClick() {
                                // Only the position is passed on; the adapter does not remove the
                                // item from addressList itself.
                                baseFragment.deleteAddress(selectedPosition);
                            }

                            @Override
                            public void onDialogNegativeClick() {

                            }
                        });
            }
        });

        // The selection icon is clickable only in picker mode. Unlike a tap on the row content, it
        // stores the id without rewriting any is_primary flags.
        if (isPrimarySelection) {
            holder.primarySelection.setTag(position);
            holder.primarySelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int selectedPosition = (int) view.getTag();
                    GlobalPreferences.putInt("delivery_address_id", addressList.get(selectedPosition).getId());
                    BaseActivity.appInstance.backButtonClick();
                }
            });
        }

        holder.addressContentLayout.setTag(position);
        holder.addressContentLayout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        final int item_position = (int) view.getTag();

                        final Address address = addressList
                                .get(item_position);
                        if (isPrimarySelection) {
                            // Exactly one address ends up flagged "YES" and every other one "NO".
                            // For example, tapping position 2 of 4 sets positions 0, 1 and 3 to
                            // "NO".
                            for (int count = 0; count < addressList.size(); count++) {
                                if (count == item_position) {
                                    addressList.get(count).setIs_primary("YES");
                                } else {
                                    addressList.get(count).setIs_primary("NO");
                                }
                            }
                            // The list is refreshed before leaving, so the flags changed above are
                            // redrawn if this list is shown again.
                            notifyDataSetChanged();
                            GlobalPreferences.putInt("delivery_address_id", address.getId());
                            BaseActivity.appInstance.backButtonClick();
                        } else {
                            // Manage mode opens the address for editing. The bundle keys "FROM",
                            // "isEdit", "addressObject", "POSITION" and "AddressSize" are what the
                            // edit fragment reads back.
                            AddAddressFragment addaddress = AddAddressFragment.newInstance();
                            Bundle args = new Bundle();
                            args.putString("FROM", mContext.getString(R.string.profile));
                            args.putBoolean("isEdit", true);
                            args.putSerializable("addressObject", address);
                            args.putInt("POSITION", item_position);
                            args.putInt("AddressSize", addressList.size());
                            addaddress.setArguments(args);
                            BaseActivity.appInstance.addFragmentOnTop(addaddress);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView address, city, takeawayName;
        private FrameLayout deleteAddress;
        private LinearLayout addressContentLayout;
        private ImageView primarySelection, isPrimaryView;

        private ViewHolder(View view) {
            super(view);

            takeawayName = (TextView) view.findViewById(R.id.takeawayName);
            // Sets the shop name's starting visibility from the app type; onBindViewHolder later
            // sets it again from whether the address has a shop name.
            if (GlobalPreferences.getString("app_type").equalsIgnoreCase("CASH_AND_CARRY"))
                takeawayName.setVisibility(View.VISIBLE);
            else
                takeawayName.setVisibility(View.GONE);
            address = (TextView) view.findViewById(R.id.address);
            city = (TextView) view.findViewById(R.id.city);
            deleteAddress = (FrameLayout) view
                    .findViewById(R.id.delete_btn_layout);
            addressContentLayout = (LinearLayout) view.findViewById(R.id.addressContentLayout);
            primarySelection = (ImageView) view.findViewById(R.id.primarySelection);
            isPrimaryView = (ImageView) view.findViewById(R.id.isPrimaryView);
        }
    }
}
