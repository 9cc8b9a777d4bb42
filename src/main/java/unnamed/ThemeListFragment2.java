/*
 * Builds a list of themes from the names held in Activity_GiftThemeList and shows it through a
 * ThemeAdapter. loadThemes keeps names starting with "n" and marks each item by whether its PNG
 * exists in the Themes folder. When AppData.isUnlocked is true, it also adds a locked copy after
 * each item whose name index is in AppData.positions, which it refills first. A local
 * "refreshadapter" broadcast sets one item's state to 99, re-sorts the list by state and passes it
 * to the adapter.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.nostra13.universalimageloader.core.ImageLoader;

import best.free.apps.studio.videomaker.lovevideomacker.R;
import best.free.apps.studio.videomaker.lovevideomacker.tovideo.activity.Activity_GiftThemeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("ValidFragment")
public class ThemeListFragment2 extends BaseFragment {
    RecyclerView recyclerView;
    ThemeAdapter adapter;
    Context context;
    ArrayList<ThemeItem> themes;
    ImageLoader imageLoader;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // pos indexes the themes list as built, locked copies included, not themeNames. A
            // missing extra gives 0, and an out-of-range pos is ignored.
            int pos = intent.getIntExtra("pos",0);
            if(themes!=null){
                if(themes.size()>pos){
                    themes.get(pos).state = 99;
                    // Ascending order puts state-1 items ahead of state-99 ones. Collections.sort
                    // is stable, so items with equal state keep their relative order.
                    Collections.sort(themes, new Comparator<ThemeItem>() {
                        public int compareItems(ThemeItem a, ThemeItem b) {
                            return Integer.valueOf(a.state).compareTo(Integer.valueOf(b.state));
                        }

                        @Override
                        public int compare(ThemeItem o1, ThemeItem o2) {
                            return compareItems(o1,o2);
                        }
                    });
                    if(adapter!=null){
                        adapter.setThemes(themes);
                    }
                }
            }
        }
    };

    public ThemeListFragment2(Context context,ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    private void loadThemes() {
        themes = new ArrayList<>();
        if(Activity_GiftThemeList.themeNames!=null){
            int max = Activity_GiftThemeList.themeNames.size();
            // Refilled as 0, 10, 20 and so on. Each value is added before the break test, so one
            // value past max can be stored; e.g. max 25 gives 0, 10, 20, 30.
            AppData.positions.clear();
            int index = 0;
            int position = 0;
            for(int i=0; i<max; i++){
                position=index;
                AppData.positions.add(position);
                index = index + 10;
                if(position>max){
                    break;
                }
            }
            String themeDir = Environment.getExternalStorageDirectory().getPath()  + "/"+context.getResources().getString(R.string.app_folder_name)+"/Themes";
            for(int k=0; k<max; k++){
                String name = Activity_GiftThemeList.themeNames.get(k);
                // Only names starting with "n" become items, but k counts every name when
                // positions is checked.
                if(name.startsWith("n")){
                    File checkFile = new File(themeDir,name+".png");
                    ThemeItem item = new ThemeItem();
                    item.themeName = name;
                    item.locked = false;
                    // State 1 when the theme's PNG is absent from the Themes folder, 99 when it
                    // exists.
                    if(!checkFile.exists()){
                        item.state = 1;
                    }else{
                        item.state = 99;
                    }
                    themes.add(item);
                    // The locked copy goes right after its normal item and gets the same state.
                    if(AppData.isUnlocked(getContext())){
                        if(AppData.positions.contains(k)){
                            ThemeItem lockedItem = new ThemeItem();
                            lockedItem.themeName = name;
                            if(!checkFile.exists()){
                                lockedItem.state = 1;
                            }else{
                                lockedItem.state = 99;
                            }
                            lockedItem.locked = true;
                            themes.add(lockedItem);
                        }
                    }
                }
            }
        }
        // With no theme names the adapter gets an empty list.
        adapter = new ThemeAdapter(context,themes,imageLoader);
        recyclerView.setAdapter(adapter);
    }
    private void setupRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_album_photos, container, false);

        setupRecycler(view);
        loadThemes();
        // Registered after loadThemes, so any broadcast finds themes and adapter already set.
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("refreshadapter"));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Registered again by the next onCreateView.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
