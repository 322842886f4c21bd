/*
 * Lists sticker categories as tabs over a pager, with one StickerSelectionFragment per category.
 * onCreate builds the header and calls loadStickers, which reads the JSON file at
 * BgEraserSelection.savedJsonPath, collects each "name" under the "Stickers" array into the static
 * stringStickerList, and then calls setupTabs. setupTabs links the tabs to the pager, builds the
 * pages through setupPager, and gives every tab a custom text view. It also swaps in a fresh text
 * view whenever a tab is selected or unselected. Each fragment receives only its category index as
 * the "position" argument.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor.R;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stickers.StickerSelectionFragment;

public class Sticker_Selection extends AppCompatActivity {
    /**
     * Category names in file order; the list is static, so every loadStickers call replaces it and
     * other classes read the current one.
     */
    public static ArrayList<String> stringStickerList;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Root object parsed from the sticker JSON file.
     */
    private JSONObject json;
    /**
     * Most recent custom tab views made by the tab listener; every selection change inflates new
     * ones.
     */
    private TextView currentTabview, previousTxtView;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  // hide status bar
        setContentView(R.layout.sticker_activity);
        setupHeader();
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.pager);
        loadStickers("Stickers");
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Fills the header with a white background and the "Stickers" title; its back arrow behaves
     * like the system back button.
     */
    private void setupHeader() {
        ImageView backbtn = findViewById(R.id.header_back);
        RelativeLayout layout = findViewById(R.id.header);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        TextView headertxt = findViewById(R.id.header_text);
        headertxt.setText("Stickers");
        backbtn.setOnClickListener(v -> {
            onBackClicked(v);
        });
    }

    /**
     * Must run after stringStickerList is filled. Calling setupWithViewPager before setupPager
     * lets the tabs be created from the adapter once it is set, so getTabAt(i) exists for each
     * name used below.
     */
    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(10);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));
        setupPager(viewPager);
        viewPager.setCurrentItem(0);
        for (int i = 0; i < stringStickerList.size(); i++) {
            // Tab 0 starts selected (setCurrentItem(0)), so only it gets the bold serif face; the
            // other tabs start plain.
            if (i == 0) {
                TextView tv = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                tv.setText(stringStickerList.get(0));
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setTextSize(15);
                tv.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
                // Clearing first detaches any earlier custom view before the new one is attached.
                tabLayout.getTabAt(i).setCustomView(null);
                tabLayout.getTabAt(i).setCustomView(tv);
            } else {
                TextView tv = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                tv.setText(stringStickerList.get(i));
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setTextSize(15);
                tabLayout.getTabAt(i).setCustomView(null);
                tabLayout.getTabAt(i).setCustomView(tv);
            }
        }
        // ViewPagerOnTabSelectedListener already moves the pager to the chosen tab; the overrides
        // only restyle it. A selected tab gets a new bold view and an unselected tab a new plain
        // one, so the bold face follows the selection.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this.viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                int pos = tab.getPosition();
                Sticker_Selection.this.currentTabview = (TextView) LayoutInflater.from(Sticker_Selection.this.getApplicationContext()).inflate(R.layout.tabtext, null);
                // The loop returns as soon as it reaches the tab's own index, so the name used is
                // the one at the tab's position.
                for (int i = 0; i <= Sticker_Selection.stringStickerList.size(); i++) {
                    if (pos == i) {
                        currentTabview.setText(stringStickerList.get(i));
                        currentTabview.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
                        currentTabview.setTextSize(15);
                        currentTabview.setTextColor(Color.parseColor("#ffffff"));
                        tabLayout.getTabAt(i).setCustomView(null);
                        tabLayout.getTabAt(i).setCustomView(currentTabview);
                        return;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                int pos = tab.getPosition();
                previousTxtView = (TextView) LayoutInflater.from(Sticker_Selection.this.getApplicationContext()).inflate(R.layout.tabtext, null);
                for (int i = 0; i <= Sticker_Selection.stringStickerList.size(); i++) {
                    if (pos == i) {
                        previousTxtView.setText(stringStickerList.get(i));
                        previousTxtView.setTextSize(15);
                        previousTxtView.setTextColor(Color.parseColor("#ffffff"));
                        tabLayout.getTabAt(i).setCustomView(null);
                        tabLayout.getTabAt(i).setCustomView(previousTxtView);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Makes one fragment per category in list order, so page i matches tab i and its title;
     * FragmentPagerAdapter then serves the pages by position.
     */
    private void setupPager(ViewPager viewPager) {
        StickerPagerAdapter adapter = new StickerPagerAdapter(getSupportFragmentManager());
        for (int i = 0; i < stringStickerList.size(); i++) {
            Fragment fragment = new StickerSelectionFragment();
            Bundle args = new Bundle();
            // The fragment gets only its index; the category name reaches the tab through the
            // adapter's page title.
            args.putInt("position", i);
            fragment.setArguments(args);
            adapter.addFragment(fragment, stringStickerList.get(i));
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * The file must hold a JSON object with an array under name whose elements each have a "name"
     * string. A read failure is ignored and leaves the text empty; text that does not parse leaves
     * no tabs.
     */
    public void loadStickers(String name) {
        // The path is read from a static field of BgEraserSelection, which must hold the file's
        // location before this screen opens.
        File jsonFile = new File(BgEraserSelection.savedJsonPath);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(jsonFile));
            // Reads line by line and puts back the newline that readLine strips.
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
        }
        try {
            json = new JSONObject(text.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            JSONArray info = json.getJSONArray(name);
            // A new list is made on each call, so any earlier category list is dropped.
            stringStickerList = new ArrayList<>();
            for (int j = 0; j < info.length(); j++) {
                // An element without "name" throws here, leaving stringStickerList partly filled
                // and skipping setupTabs.
                stringStickerList.add(info.getJSONObject(j).getString("name"));
            }
            setupTabs();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment grows together, so index i
     * of each describes the same page; the page count follows the fragment list.
     */
    public class StickerPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        StickerPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }
}
