/*
 * Lists the user's addresses in a RecyclerView and requests them from the server on each
 * onFragmentResume. The list is filled when the GET_ADDRESS_LIST reply arrives. The address count
 * starts from the "AddressSize" argument and is replaced by the fetched count, which is also
 * stored in GlobalPreferences. That count is forwarded to AddAddressFragment when the add button
 * is tapped.
 */
package uifragment;

import adapter.AddressListAdapter;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import apiinterface.Apiclient;

import com.t2s.main.R;

import java.util.ArrayList;

import model.Address;
import model.AddressListResponse;

import utilities.APIRequestEndPoint;
import utilities.DividerItemDecorator;
import utilities.GlobalPreferences;

/**
 * Picks the delivery address of the order among the user's addresses (a tap sets pref delivery_address_id and goes back)
 */

public class DeliveryAddressSelectionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Refilled in place on each reply, so the instance passed to AddressListAdapter in
     * onCreateView is the one that changes.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private AddressListAdapter mAdapter;
    /**
     * Stays 0 when no argument carries it and no reply has arrived yet.
     */
    private int addressSize;

    public static DeliveryAddressSelectionFragment newInstance() {
        return new DeliveryAddressSelectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery_address_selection, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            addressSize = bundle.getInt("AddressSize");
        }
        parentLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        FrameLayout add_address_btn_layout = (FrameLayout) view.findViewById(R.id.add_address_btn_layout);
        add_address_btn_layout.setOnClickListener(this);

        RecyclerView addressListView = (RecyclerView) view.findViewById(R.id.addressList);
        mAdapter = new AddressListAdapter(addressList, this, true);
        addressListView.setLayoutManager(new LinearLayoutManager(appInstance));
        // Dividers go between rows but not after the last one.
        addressListView.addItemDecoration(new DividerItemDecorator(ContextCompat.getDrawable(appInstance, R.drawable.divider)));
        addressListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_address_btn_layout) {
            // FROM delivery_address: AddAddressFragment makes the new address the delivery address and goes back twice
            Bundle bun = new Bundle();
            bun.putString("FROM", getString(R.string.delivery_address));
            // The add screen receives the count known now, which is still the argument value if no
            // reply has arrived.
            bun.putInt("AddressSize", addressSize);
            AddAddressFragment addAddressFragment = AddAddressFragment.newInstance();
            addAddressFragment.setArguments(bun);
            appInstance.addFragmentOnTop(addAddressFragment);
        }
    }

    @Override
    public void onRequestSuccess(Object result, APIRequestEndPoint apiRequestEndPoint) {
        try {
            // Replies for other endpoints are ignored; a failed cast or any other exception is
            // printed and swallowed.
            if (apiRequestEndPoint == APIRequestEndPoint.GET_ADDRESS_LIST) {
                AddressListResponse response = (AddressListResponse) result;
                addressList.clear();
                // Null data leaves an empty list and stores a count of 0.
                if (response.getData() != null) {
                    addressList.addAll(response.getData());
                }
                addressSize = addressList.size();
                GlobalPreferences.putInt("address_list_size", addressSize);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentResume() {
        try {
            appInstance.setToolbarTitle(getString(R.string.delivery_address));
            // A request is sent on each call, and its reply reaches onRequestSuccess under
            // GET_ADDRESS_LIST.
            Apiclient.getInstance().getCustomerAddressList(true, parentLayout, DeliveryAddressSelectionFragment.this, APIRequestEndPoint.GET_ADDRESS_LIST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
