/*
 * Runs the main screen of the super-admin app: a toolbar with a side drawer menu, four ViewPager2
 * pages switched from a custom bottom bar, and a notification badge on the toolbar. On creation it
 * asks for notification permission, sends the Firebase messaging token to the server when a
 * session token exists, then builds views, drawer, bottom bar and pager in that order, because the
 * later steps use the fields the earlier ones fill. A MainViewModel LiveData emission acts as the
 * trigger to read the super admin, device log and notification arrays from the shared
 * AppDataManager. Those arrays fill AppSession, the drawer header and the badge. Logout, app reset
 * and the back button all go through PremiumDialog confirmations.
 */
package com.zalvonia.amarrechargesuperadmin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvonia.amarrechargesuperadmin.adapter.DrawerAdapter;
import com.zalvonia.amarrechargesuperadmin.adapter.ViewPagerAdapter;
import com.zalvonia.amarrechargesuperadmin.api.ApiManager;
import com.zalvonia.amarrechargesuperadmin.api.ApiRequest;
import com.zalvonia.amarrechargesuperadmin.app.PremiumDialog;
import com.zalvonia.amarrechargesuperadmin.helpers.AppSession;
import com.zalvonia.amarrechargesuperadmin.helpers.DeviceInfoCollector;
import com.zalvonia.amarrechargesuperadmin.helpers.SharedPrefManager;
import com.zalvonia.amarrechargesuperadmin.models.MenuModel;
import com.zalvonia.amarrechargesuperadmin.models.NotificationModel;
import com.zalvonia.amarrechargesuperadmin.models.SubMenuModel;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdmin;
import com.zalvonia.amarrechargesuperadmin.models.SuperAdminDeviceLog;
import com.zalvonia.amarrechargesuperadmin.utils.AppDataManager;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModel;
import com.zalvonia.amarrechargesuperadmin.utils.MainViewModelFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Each tab layout must hold an ImageView as child 0 and a TextView as child 1, because
     * setActiveTab and resetTabs cast those children directly.
     */
    private LinearLayout navHomeLayout, navAdminResellerLayout, navNoticeLayout, navProfile;
    private ViewPager2 viewPager;
    private FloatingActionButton fabCart;
    /**
     * Orange tint for the selected bottom tab's icon and label; inactiveColor below is the grey
     * every other tab is reset to.
     */
    private final int activeColor = Color.parseColor("#FE7A0A");
    private final int inactiveColor = Color.parseColor("#666666");
    private PremiumDialog dialog;
    private AppUpdateManager updateManager;
    /**
     * Holds the last created options menu so the static updateNotificationBadge can reach the
     * badge view without an activity reference.
     */
    private static Menu optionsMenu; // static so it can updated externally;
    private MaterialToolbar toolbar;
    private DrawerLayout drawerLayout;
    private List<MenuModel> menuList;
    private DrawerAdapter adapter;
    private RecyclerView recyclerViewMenu;
    private AppBarLayout mainTopLayout;
    private View headerview;
    private TextView nameTextView, phoneText, levelText;
    private MainViewModel viewModel;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    private SharedPrefManager sharedPrefManager;
    /**
     * Rebuilt from scratch on every data load, so repeated LiveData emissions never stack
     * duplicate notifications.
     */
    private ArrayList<NotificationModel> notificationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launcher must be registered here, before the activity reaches STARTED, or
        // registerForActivityResult throws. The callback stores whatever the user chose.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MainViewModelFactory factory = new MainViewModelFactory(this);
        viewModel = new ViewModelProvider(this, factory).get(MainViewModel.class);
        sharedPrefManager = SharedPrefManager.getInstance(this);
        dialog = new PremiumDialog(this);
        updateManager = new AppUpdateManager(this);
        // Save notification state to SharedPreferences
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        sharedPrefManager.setNotificationState(true);
                    } else {
                        sharedPrefManager.setNotificationState(false);
                    }
                }
        );

        // Android 13+ POST_NOTIFICATIONS
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            } else {
                // Permission already granted earlier, so the stored state is brought in line
                // without showing the system prompt.
                sharedPrefManager.setNotificationState(true);
            }
        }
//====================================Save FCM Token======================================
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String fcmToken = task.getResult();
                ApiManager apiManager = new ApiManager(this);
                DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector(this);
                // Only the IPv4 entry of the collected info is used; a missing "ip_addresses"
                // object or "ipv4" key leaves the address as an empty string that is still sent.
                JSONObject deviceInfo = deviceInfoCollector.collectInfo();
                JSONObject ipAddresses = null;
                String ipAddress = "";
                try {
                    ipAddresses = deviceInfo.optJSONObject("ip_addresses");
                    if (ipAddresses != null) {
                        ipAddress = ipAddresses.optString("ipv4", "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String token = sharedPrefManager.getToken();
                // The server call needs the saved session token, so a user without a stored token
                // never reports the messaging token from this screen.
                if (token != null && !token.isEmpty()) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("token", token);
                    param.put("fcmToken", fcmToken);
                    // The device description sent here comes from the messaging service's static
                    // helper, not from the collector used above for the IP.
                    param.put("device_info", MyFirebaseMessagingService.getDeviceInfo());
                    param.put("phone", sharedPrefManager.getPhone());
                    param.put("userType", "super_admin");
                    param.put("ip_address", ipAddress);
                    apiManager.connect_to_server("save_fcm_token", param, new ApiRequest.ApiCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws when "message" is absent; the catch below only
                                // logs that, and the server result changes nothing in the UI
                                // either way.
                                String message = jsonObject.getString("message");
                                Log.d("FCM_SUCCESS", message);
                            } catch (Exception e) {
                                Log.e("FCM_PARSE", e.getMessage());
                            }

                        }

                        @Override
                        public void onError(String error) {

                            Log.d("FCM_ERROR", error);
                        }
                    });
                }
            }
        });

        // These calls depend on each other: the setup steps read views found in initViews, and
        // setupBottomNav runs before setupViewPager so the home tab is highlighted directly, since
        // no page callback is registered yet.
        initViews();
        setupDrawerAndToolbar();
        setupBottomNav();
        setupViewPager();
        setClickEvent();
        // The emitted value is only checked for null; the data itself is read from the
        // AppDataManager singleton, so every non-null emission reloads the header, session and
        // badge.
        viewModel.getLiveData().observe(this, liveResponse -> {
            if (liveResponse == null) return;
            loadSuperAdminData(
                    AppDataManager.getInstance().getSuper_admins(),
                    AppDataManager.getInstance().getSuper_admin_device_log());
        });

    }

    private void initViews() {
        navHomeLayout = findViewById(R.id.navHomeLayout);
        navAdminResellerLayout = findViewById(R.id.navFavLayout);
        navNoticeLayout = findViewById(R.id.navOfferLayout);
        navProfile = findViewById(R.id.navProfile);
        fabCart = findViewById(R.id.fabCart);
        drawerLayout = findViewById(R.id.drawerLayout);
        toolbar = findViewById(R.id.materialToolbar);
        recyclerViewMenu = findViewById(R.id.recyclerViewMenu);
        headerview = findViewById(R.id.headerLayout);
        nameTextView = headerview.findViewById(R.id.nameTextView);
        phoneText = headerview.findViewById(R.id.phone);
        levelText = headerview.findViewById(R.id.level);
        viewPager = findViewById(R.id.viewPager);
        mainTopLayout = findViewById(R.id.appBar);
        // Offsets the pager by the app bar height so page content starts below the header;
        // showHeader and hideHeader move it from here.
        viewPager.setTranslationY(mainTopLayout.getHeight());
    }
    // setupDrawerAndToolbar

    private void setupDrawerAndToolbar() {
        menuList = new ArrayList<>();
        setSupportActionBar(toolbar);
        // Passing the toolbar lets the toggle draw the hamburger icon in it and open or close the
        // drawer when the icon is tapped.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawerLayout.addDrawerListener(toggle);
        // syncState matches the icon to the drawer's current open or closed state; without it the
        // arrow may show the wrong frame at start.
        toggle.syncState();
        DrawerArrowDrawable toggleIcon = toggle.getDrawerArrowDrawable();
        toggleIcon.setColor(Color.WHITE); // white hamburger icon
        recyclerViewMenu.setLayoutManager(new LinearLayoutManager(this));
        setupMainMenuSubMenu();

    }

    /**
     * Main items use ids in the 100s and sub-items ids in the 200s; the click handlers below match
     * on these numbers, so changing an id here needs the same change there.
     */
    private void setupMainMenuSubMenu() {
        //============Admin User=========
        List<SubMenuModel> adminUserSubMenuList = new ArrayList<>();
        adminUserSubMenuList.add(new SubMenuModel(200, "Create New Admin"));
        adminUserSubMenuList.add(new SubMenuModel(201, "Manage Admin"));
        MenuModel adminUserMenu = new MenuModel(100, "Activity", "Admin User", R.drawable.user, adminUserSubMenuList);
        menuList.add(adminUserMenu);
        //=================Transactions=============
        MenuModel transactions = new MenuModel(102, "Activity", "Transactions", R.drawable.trx, null);
        menuList.add(transactions);
        //==================Report Menu===========
        List<SubMenuModel> reportSubMenuList = new ArrayList<>();
        reportSubMenuList.add(new SubMenuModel(203, "Today"));
        reportSubMenuList.add(new SubMenuModel(204, "Weekly"));
        reportSubMenuList.add(new SubMenuModel(205, "Monthly"));
        MenuModel reportMenu = new MenuModel(103, "Activity", "Report", R.drawable.email_settings, reportSubMenuList);
        menuList.add(reportMenu);

        //===================Ads Network Menu===========
        List<SubMenuModel> adsNetworkSubMenuList = new ArrayList<>();
        adsNetworkSubMenuList.add(new SubMenuModel(206, "Banner Ad"));
        adsNetworkSubMenuList.add(new SubMenuModel(207, "Interstitial Ad"));
        adsNetworkSubMenuList.add(new SubMenuModel(208, "Slider Ad"));
        MenuModel adsNetwork = new MenuModel(104, "Activity", "Ads Network", R.drawable.ads_click_24px, adsNetworkSubMenuList);
        menuList.add(adsNetwork);

        //==============Release App Menu=========
        List<SubMenuModel> releaseAppSubMenuList = new ArrayList<>();
        releaseAppSubMenuList.add(new SubMenuModel(210, "Admin App"));
        releaseAppSubMenuList.add(new SubMenuModel(211, "User App"));
        releaseAppSubMenuList.add(new SubMenuModel(212, "Automation Bot App"));
        releaseAppSubMenuList.add(new SubMenuModel(213, "Super Admin App"));
        MenuModel releaseApp = new MenuModel(105, "Activity", "Release App", R.drawable.release_app, releaseAppSubMenuList);
        menuList.add(releaseApp);
        //===============SMS Configuration============
        MenuModel smsConfiguration = new MenuModel(106, "Activity", "SMS Configuration", R.drawable.sms_settings, null);
        menuList.add(smsConfiguration);
        //===============Email Configuration===========
        MenuModel emailConfiguration = new MenuModel(107, "Activity", "Email Configuration", R.drawable.email_settings, null);
        menuList.add(emailConfiguration);
        //===========Plan Configuration=================
        List<SubMenuModel> planConfigurationSubMenuList = new ArrayList<>();
        planConfigurationSubMenuList.add(new SubMenuModel(214, "Free"));
        // Standard uses 217 although it sits between 214 and 215; the handler matches by value, so
        // list order and id order need not agree.
        planConfigurationSubMenuList.add(new SubMenuModel(217, "Standard"));
        planConfigurationSubMenuList.add(new SubMenuModel(215, "Premium"));
        planConfigurationSubMenuList.add(new SubMenuModel(216, "Enterprise"));
        MenuModel planConfiguration = new MenuModel(108, "Activity", "Plan Configuration", R.drawable.subscriptions_24px, planConfigurationSubMenuList);
        menuList.add(planConfiguration);
        //================Settings Menu===========
        MenuModel setting = new MenuModel(109, "Activity", "Settings", R.drawable.settings, null);
        menuList.add(setting);
        //==================My profile=================
        MenuModel profile = new MenuModel(110, "Profile", "My Profile", R.drawable.profile, null);
        menuList.add(profile);
        //===============Reset Password Pin================
        MenuModel resetPin = new MenuModel(112, "Profile", "Reset Password PIN", R.drawable.shield_lock_24px, null);
        menuList.add(resetPin);
        //================Logout=======================
        MenuModel logout = new MenuModel(111, "Profile", "Logout", R.drawable.logout, null);
        menuList.add(logout);
        // The adapter field is created inside this call, so it must run before setAdapter; the
        // other order would attach a null adapter.
        mainMenuSubMenuClickEvent();
        recyclerViewMenu.setAdapter(adapter);
    }

    private void mainMenuSubMenuClickEvent() {
        adapter = new DrawerAdapter(this, menuList, new DrawerAdapter.DrawerClickListener() {
            @Override
            public void onMainMenuClick(MenuModel menu) {
                // Each id opens a screen or switches the pager; an id with no branch here only
                // closes the drawer. For example, 110 selects page 3, the profile page the bottom
                // bar also reaches.
                if (menu.id() == 109) {
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(intent);
                } else if (menu.id() == 111) {
                    logoutDialog();
                } else if (menu.id() == 110) {
                    viewPager.setCurrentItem(3, true);
                } else if (menu.id() == 106) {
                    Intent intent = new Intent(MainActivity.this, SmsSettings.class);
                    startActivity(intent);
                } else if (menu.id() == 107) {
                    Intent intent = new Intent(MainActivity.this, EmailSettings.class);
                    startActivity(intent);
                } else if (menu.id() == 112) {
                    Intent intent = new Intent(MainActivity.this, ForgetPassword.class);
                    startActivity(intent);
                } else if (menu.id() == 102) {
                    Intent intent = new Intent(MainActivity.this, TransactionActivity.class);
                    startActivity(intent);
                }
                // Runs after every branch, including the one that starts another activity, so the
                // drawer is already closed when the user comes back.
                drawerLayout.closeDrawer(GravityCompat.START);
            }

            @Override
            public void onSubMenuClick(SubMenuModel sub) {
                if (sub.id() == 200) {
                    Intent intent = new Intent(MainActivity.this, CreateAdminUser.class);
                    startActivity(intent);
                } else if (sub.id() == 201) {
                    // Page 1 is the same page the second bottom tab selects; the page callback
                    // then updates the tab highlight and hides the header.
                    viewPager.setCurrentItem(1, true); //Manage-Admin
                } else if (sub.id() == 210) {
                    // The four release-app ids all open one activity and differ only in the string
                    // under "fragment_update_app", which tells the target which app to show.
                    Intent intent = new Intent(MainActivity.this, UpdateAppActivity.class);
                    intent.putExtra("fragment_update_app", "admin_app");
                    startActivity(intent);
                } else if (sub.id() == 211) {
                    Intent intent = new Intent(MainActivity.this, UpdateAppActivity.class);
                    intent.putExtra("fragment_update_app", "user_app");
                    startActivity(intent);
                } else if (sub.id() == 212) {
                    Intent intent = new Intent(MainActivity.this, UpdateAppActivity.class);
                    intent.putExtra("fragment_update_app", "automation_bot_app");
                    startActivity(intent);
                } else if (sub.id() == 213) {
                    Intent intent = new Intent(MainActivity.this, UpdateAppActivity.class);
                    intent.putExtra("fragment_update_app", "super_admin_app");
                    startActivity(intent);
                } else if (sub.id() == 214) {
                    // Plan ids map to strings under "fragment_subscription_plan": 214 gives
                    // "free_plan", 217 "standard_plan", 215 "premium_plan", 216 "enterprise_plan".
                    Intent intent = new Intent(MainActivity.this, SubscriptionPlan.class);
                    intent.putExtra("fragment_subscription_plan", "free_plan");
                    startActivity(intent);
                } else if (sub.id() == 217) {
                    Intent intent = new Intent(MainActivity.this, SubscriptionPlan.class);
                    intent.putExtra("fragment_subscription_plan", "standard_plan");
                    startActivity(intent);
                } else if (sub.id() == 215) {
                    Intent intent = new Intent(MainActivity.this, SubscriptionPlan.class);
                    intent.putExtra("fragment_subscription_plan", "premium_plan");
                    startActivity(intent);
                } else if (sub.id() == 216) {
                    Intent intent = new Intent(MainActivity.this, SubscriptionPlan.class);
                    intent.putExtra("fragment_subscription_plan", "enterprise_plan");
                    startActivity(intent);
                } else if (sub.id() == 206) {
                    // The ad network and report screens share the plain "fragment" key; note that
                    // the Interstitial item sends "popup".
                    Intent intent = new Intent(MainActivity.this, AdsNetwork.class);
                    intent.putExtra("fragment", "banner");
                    startActivity(intent);
                } else if (sub.id() == 207) {
                    Intent intent = new Intent(MainActivity.this, AdsNetwork.class);
                    intent.putExtra("fragment", "popup");
                    startActivity(intent);
                } else if (sub.id() == 208) {
                    Intent intent = new Intent(MainActivity.this, AdsNetwork.class);
                    intent.putExtra("fragment", "slider");
                    startActivity(intent);
                } else if (sub.id() == 203) {
                    Intent intent = new Intent(MainActivity.this, ReportActivity.class);
                    intent.putExtra("fragment", "today");
                    startActivity(intent);
                } else if (sub.id() == 204) {
                    Intent intent = new Intent(MainActivity.this, ReportActivity.class);
                    intent.putExtra("fragment", "weekly");
                    startActivity(intent);
                } else if (sub.id() == 205) {
                    Intent intent = new Intent(MainActivity.this, ReportActivity.class);
                    intent.putExtra("fragment", "monthly");
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
    }

    private void setClickEvent() {
        fabCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button is a shortcut to the same screen as the "Create New Admin"
                // sub-item (id 200).
                Intent intent = new Intent(MainActivity.this, CreateAdminUser.class);
                startActivity(intent);
            }
        });
    }
    // setupViewPager

    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only positions 0 to 3 are handled; any other position changes neither the
                // highlight nor the header. Page 0 shows the header and every other page hides it.
                switch (position) {
                    case 0:
                        setActiveTab(navHomeLayout);
                        showHeader();

                        break;
                    case 1:
                        setActiveTab(navAdminResellerLayout);
                        hideHeader();
                        break;
                    case 2:
                        setActiveTab(navNoticeLayout);
                        hideHeader();
                        break;
                    case 3:
                        setActiveTab(navProfile);
                        hideHeader();
                        break;
                }
            }
        });

    }

    private void hideHeader() {
        // The visibility check makes repeated calls while swiping among pages 1 to 3 do nothing
        // once the header is gone.
        if (mainTopLayout.getVisibility() == View.VISIBLE) {
            // Move header up and fade out
            int height = mainTopLayout.getHeight();
            // The header slides up by its own height while fading; GONE is set only when the slide
            // finishes, so the layout does not jump mid-animation.
            mainTopLayout.animate()
                    .translationY(-height)
                    .alpha(0f)
                    .setDuration(350)
                    .withEndAction(() -> mainTopLayout.setVisibility(View.GONE))
                    .start();
            mainTopLayout.animate().z(0).setDuration(300).start();
            // The pager moves back to offset 0 at the same time to fill the space the header
            // leaves.
            viewPager.animate()
                    .translationY(0)
                    .setDuration(350)
                    .start();
        }
    }

    private void showHeader() {
        // A slide-out still running is stopped first, so its end action cannot hide the header
        // after it is shown.
        mainTopLayout.animate().cancel();
        // Only animates when the header is hidden or not fully shown, so reselecting page 0 has
        // no visual effect.
        if (mainTopLayout.getVisibility() != View.VISIBLE || mainTopLayout.getAlpha() < 1f) {
            // Height is read while the view may still be GONE; the header starts fully transparent
            // one height above its place, then slides down and fades in over 350 ms.
            int height = mainTopLayout.getHeight();
            mainTopLayout.setAlpha(0f);
            mainTopLayout.setTranslationY(-height);
            mainTopLayout.setVisibility(View.VISIBLE);
            mainTopLayout.animate().translationY(0).alpha(1f).setDuration(350).start();
            // Restores the raised elevation that hideHeader set to 0, so the bar casts its shadow
            // over the pages again.
            mainTopLayout.animate().z(12).setDuration(300).start();
        }
    }

    private void setupBottomNav() {
        setActiveTab(navHomeLayout);
        viewPager.setCurrentItem(0, true);
        // Each tab sets its own highlight right away, and the page callback sets it again when the
        // page changes; both apply the same styling, so the double call looks no different.
        navHomeLayout.setOnClickListener(view -> {
            setActiveTab(navHomeLayout);
            viewPager.setCurrentItem(0, true);
        });
        navAdminResellerLayout.setOnClickListener(view -> {
            setActiveTab(navAdminResellerLayout);
            viewPager.setCurrentItem(1, true);
        });
        navNoticeLayout.setOnClickListener(view -> {
            setActiveTab(navNoticeLayout);
            viewPager.setCurrentItem(2, true);
        });
        navProfile.setOnClickListener((view) -> {
            setActiveTab(navProfile);
            viewPager.setCurrentItem(3, true);
        });
    }

    /**
     * resetTabs runs first so exactly one tab ends up highlighted. The chosen icon then grows to
     * 1.2 times its size and the label to 1.1 times over 150 ms.
     */
    private void setActiveTab(LinearLayout selectedTab) {
        resetTabs();
        ImageView icon = (ImageView) selectedTab.getChildAt(0);
        TextView label = (TextView) selectedTab.getChildAt(1);
        icon.setColorFilter(activeColor);
        label.setTextColor(activeColor);
        icon.animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).start();
        label.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
        selectedTab.setAlpha(1f);

    }

    /**
     * Every tab returns to 70% alpha, grey tint and normal scale; setActiveTab then restores full
     * alpha for the chosen one.
     */
    private void resetTabs() {
        LinearLayout[] tabs = {navHomeLayout, navAdminResellerLayout, navNoticeLayout, navProfile};

        for (LinearLayout tab : tabs) {
            tab.setAlpha(0.7f);
            ImageView icon = (ImageView) tab.getChildAt(0);
            TextView label = (TextView) tab.getChildAt(1);

            icon.setColorFilter(inactiveColor);
            label.setTextColor(inactiveColor);

            icon.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            label.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
    }


    private void logoutDialog(){
        dialog.dialogLogoutAndExit(getString(R.string.logout_title),
                getString(R.string.logout_message),
                getString(R.string.logout_yes),
                v -> {
                    // The progress dialog cannot be cancelled (false), which blocks further taps
                    // during the two-second wait before navigating.
                    dialog.showProgressDialog(getString(R.string.logout_progress), false);
                    sharedPrefManager.logout();
                    // The no-argument Handler binds to this thread's looper, which here is the
                    // main thread, so the delayed block can safely touch the UI.
                    new Handler().postDelayed(() -> {
                        dialog.hideProgressDialog();
                        // CLEAR_TASK with NEW_TASK removes every activity in the task, so pressing
                        // back on the login screen cannot return to this logged-out screen.
                        startActivity(new Intent(MainActivity.this, LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }, 2000);
                },
                getString(R.string.logout_no),
                v -> {});

    }


    /**
     * Back never pops normally here because super is not called; it only opens an exit
     * confirmation, and choosing "no" does nothing.
     */
    @Override
    public void onBackPressed() {
        dialog.dialogLogoutAndExit(getString(R.string.exit_title),
                getString(R.string.exit_message),
                getString(R.string.exit_yes),
                v -> {
                    finishAffinity();
                    // finishAffinity closes this task's activities, then System.exit ends the
                    // whole process, so nothing keeps running afterwards.
                    System.exit(0);
                },
                getString(R.string.exit_no),
                v -> {});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bottom_nav_menu, menu);
        optionsMenu = menu;
        // Click listener for notification
        MenuItem notificationItem = menu.findItem(R.id.notifications);
        View notificationActionView = notificationItem.getActionView();
        // An item with a custom action view does not receive normal menu clicks, so the view's
        // click is forwarded to onOptionsItemSelected by hand.
        notificationActionView.setOnClickListener(v -> onOptionsItemSelected(notificationItem));
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notifications) {
            Intent intent = new Intent(this, NotificationView.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.appReset) {
            openAppResetDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void updateNotificationBadge(int count) {
        // Returns silently when the menu has not been inflated yet, so a call made before
        // onCreateOptionsMenu does not show the count.
        if (optionsMenu == null) return;

        MenuItem notificationItem = optionsMenu.findItem(R.id.notifications);
        View actionView = notificationItem.getActionView();

        if (actionView != null) {
            TextView badge = actionView.findViewById(R.id.badge_count);
            if (badge != null) {
                // A count of 0 or less hides the badge instead of showing "0"; for example, 5
                // shows "5" and 0 removes the badge.
                if (count > 0) {
                    badge.setText(String.valueOf(count));
                    badge.setVisibility(View.VISIBLE);
                } else {
                    badge.setVisibility(View.GONE);
                }
            }
        }
    }


    private void openAppResetDialog() {
        dialog.dialogAppReset(getString(R.string.app_reset_title),getString(R.string.app_reset_message),
                getString(R.string.app_reset_yes),
                v -> {
                    dialog.showProgressDialog( getString(R.string.app_reset_progress), false);
                    // Both sharedPrefManager's app state and the "AppPrefs" preferences file are
                    // cleared, then the same two-second wait and task-clearing move to login as in
                    // logout.
                    SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
                    sharedPrefManager.clearAppState();
                    sharedPreferences.edit().clear().apply();
                    new Handler().postDelayed(() -> {
                        dialog.hideProgressDialog();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }, 2000);
                },
                getString(R.string.app_reset_no),
                v -> {});
    }

    private void loadSuperAdminData(JSONArray saArray, JSONArray deviceArray) {
        try {
            // Only the first element of each array is read; an empty or null array leaves
            // AppSession and the header as they were.
            if (saArray != null && saArray.length() > 0) {
                JSONObject obj = saArray.getJSONObject(0);
                // opt getters never throw on missing keys: strings default to "", ints to 0 and
                // balance to 0.0, so a partial record still builds a SuperAdmin.
                SuperAdmin superAdminModel = new SuperAdmin(obj.optInt("id"),
                        obj.optString("user_id"),
                        obj.optString("user_type_code"),
                        obj.optString("category_code"),
                        obj.optString("name"),
                        obj.optString("email"),
                        obj.optString("phone"),
                        obj.optString("status"),
                        obj.optString("level"),
                        obj.optDouble("balance", 0),
                        obj.optString("domain_name"),
                        obj.optString("business_name"),
                        obj.optString("logo"),
                        obj.optString("first_slogan"),
                        obj.optString("second_slogan"),
                        obj.optString("third_slogan"),
                        obj.optString("last_login"),
                        obj.optString("created_at"),
                        obj.optString("updated_at"),
                        obj.optString("deleted_at"),
                        obj.optInt("global_sms_status", 0),
                        obj.optInt("global_email_service_enable", 0),
                        obj.optInt("is_phone_verified", 0),
                        obj.optInt("is_email_verified", 0),
                        obj.optInt("app_charge_status", 0),
                        obj.optInt("app_charge_fee", 0),
                        obj.optInt("login_count", 0),
                        obj.optString("device_ip_address", ""));
                AppSession.getInstance().setSuperAdmin(superAdminModel);
                // Update UI immediately
                String name = obj.optString("name");
                String level = obj.optString("level");
                String phone = obj.optString("phone");
                String status = obj.optString("status");
                nameTextView.setText(name);
                phoneText.setText(" : " + phone);
                // The status comparison ignores case, so "active" or "ACTIVE" also shows the level
                // in the secondary colour. Any other value, including an empty string, shows " :
                // Inactive" in the unverified colour.
                if (status.equalsIgnoreCase("Active")) {
                    levelText.setText(" : " + level);
                    levelText.setTextColor(getResources().getColor(R.color.colorOnSecondary));
                } else {
                    levelText.setText(" : Inactive");
                    levelText.setTextColor(getResources().getColor(R.color.status_unverified));
                }
            }

            if (deviceArray != null && deviceArray.length() > 0) {
                // optDouble without a default gives NaN for a missing latitude or longitude,
                // unlike the zero defaults used above.
                JSONObject obj2 = deviceArray.getJSONObject(0);
                SuperAdminDeviceLog loginLog = new SuperAdminDeviceLog(
                        obj2.optInt("id"),
                        obj2.optString("user_id" ),
                        obj2.optString("device_id" ),
                        obj2.optString("level"),
                        obj2.optString("manufacturer"),
                        obj2.optString("model"),
                        obj2.optString("brand"),
                        obj2.optString("device"),
                        obj2.optString("os_version"),
                        obj2.optString("ipv4"),
                        obj2.optString("ipv6"),
                        obj2.optDouble("latitude"),
                        obj2.optDouble("longitude"),
                        obj2.optString("login_time"),
                        obj2.optString("device_status"));
                AppSession.getInstance().setSuperAdminDeviceLog(loginLog);
            }

            notificationList.clear();
            int unreadCount = 0;
            JSONArray notificationArray = AppDataManager.getInstance().getSuperAdminNotifications();
            // Unread means is_read equals 0, and a missing field also defaults to 0. For three
            // entries with is_read 0, 1, 0, unreadCount ends at 2 and the badge shows "2".
            for (int i = 0; i < notificationArray.length(); i++) {
                JSONObject notificationObj = notificationArray.getJSONObject(i);
                NotificationModel notificationModel = new NotificationModel(
                        notificationObj.optInt("notification_id"),
                        notificationObj.optString("sender_user_id"),
                        notificationObj.optString("sender_phone"),
                        notificationObj.optString("sender_type"),
                        notificationObj.optString("notifications_type"),
                        notificationObj.optString("notification_title"),
                        notificationObj.optString("notification_message"),
                        notificationObj.optInt("is_read", 0),
                        notificationObj.optInt("status", 0),
                        notificationObj.optString("priority"),
                        notificationObj.optString("target"),
                        notificationObj.optString("created_at"),
                        notificationObj.optString("updated_at"));
                if(notificationModel.is_read() == 0){
                    unreadCount++;
                }
                notificationList.add(notificationModel);
            }
            // Calls the static method, which reaches the badge through optionsMenu; before the
            // menu exists the count is dropped.
            updateNotificationBadge(unreadCount);
        } catch (JSONException e) {
            Log.e("MainActivity", "JSON parse error: " + e.getMessage());
            Toast.makeText(MainActivity.this, "JSON parse failed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update check runs on every resume, not only at creation, so coming back from another
        // screen checks again.
        updateManager.checkUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static menu is let go when it is this activity's, so the destroyed activity is
        // neither kept nor updated; a newer instance's menu stays.
        if (optionsMenu == toolbar.getMenu()) optionsMenu = null;
        updateManager.safeUnregisterReceiver();
    }
}
