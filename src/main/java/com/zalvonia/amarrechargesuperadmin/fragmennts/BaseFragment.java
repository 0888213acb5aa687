/*
 * Gives subclasses a shared pull-to-refresh setup. swipeRefresh links a SwipeRefreshLayout to
 * MainViewModel.loadData, stops the spinner when the load ends, and passes the result to two hooks
 * that do nothing unless a subclass overrides them.
 */
package com.zalvonia.amarrechargesuperadmin.fragmennts;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;

public abstract class BaseFragment extends Fragment {

    protected void swipeRefresh(final SwipeRefreshLayout swipeRefreshLayout, final MainViewModel viewModel) {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(true);

            if (viewModel != null) {

                viewModel.loadData(new AppDataManager.AppDataCallback() {
                    @Override
                    public void onSuccess(AppDataManager.AppDataBundle data) {
                        swipeRefreshLayout.setRefreshing(false);
                        onSwipeRefreshSuccess(data);
                    }

                    @Override
                    public void onError(String error) {
                        swipeRefreshLayout.setRefreshing(false);
                        onSwipeRefreshError(error);
                    }
                });

            } else {
                // Without a view model the spinner stops at once and neither hook is called.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    protected void onSwipeRefreshSuccess(AppDataManager.AppDataBundle data) { }

    protected void onSwipeRefreshError(String error) { }
}
