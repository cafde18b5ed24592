package com.garravio.map;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pages of CellularStatusActivity, in the order of its tab labels: SIM slot 1, SIM slot 2, Wi-Fi,
 * location, device.
 */
class CellularStatusPagerAdapter extends FragmentStateAdapter {

    CellularStatusPagerAdapter(AppCompatActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0: return SimSlotFragment.newInstance(1);
            case 1: return SimSlotFragment.newInstance(2);
            case 2: return new WifiStatusFragment();
            case 3: return new LocationStatusFragment();
            default: return new DeviceStatusFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 5;
    }
}
