/*
 * Drives the home screen's PinnedSectionListView: position 0 is a grid of menu icons, position 1
 * is an announcements header that stays pinned, and every later position is a news row. refresh
 * supplies both the menu ids and the news list, and the news index is the list position minus two.
 * Menu icon taps all go to the shared onClick listener and are told apart by view id. A tapped
 * news row hands a NewDetailsFragment for that news to OnNewsClick.
 */
package com.syrato.museumibeacon.adapters;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.NewsEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.infos.NewDetailsFragment;
import com.syrato.museumibeacon.widgets.PinnedSectionListView;
import com.syrato.museumibeacon.widgets.ResImageView;

import java.util.ArrayList;

public class HomeListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private LayoutInflater inflater;
    private ArrayList<NewsEntity> data;
    private View.OnClickListener onClick;
    private int[] menu_tab;
    private OnNewsClick listener;

    private int w, h, padding;

    public HomeListAdapter(LayoutInflater inflater, View.OnClickListener onClick, OnNewsClick listener) {
        this.listener = listener;
        this.inflater = inflater;
        this.onClick = onClick;

        DisplayMetrics ds = inflater.getContext().getResources().getDisplayMetrics();
        // Each menu row holds two icons, so each cell is half the screen width; h is 100 dp and
        // padding 6 dp, so at density 2.0 a cell is 200 px tall with 12 px padding.
        w = ds.widthPixels / 2;
        h = (int) (100 * ds.density);
        padding = (int) (6 * ds.density);
    }

    public void refresh(int[] menu_tab, ArrayList<NewsEntity> r) {
        this.menu_tab = menu_tab;
        // A size change or a null list on either side calls notifyDataSetInvalidated; otherwise
        // notifyDataSetChanged. Going from 5 to 5 news items only redraws, while going from 5 to 6
        // invalidates.
        boolean new_rows = data == null || r == null || data.size() != r.size();
        data = r;

        if (new_rows)
            notifyDataSetInvalidated();
        else
            notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The two extra rows are the menu and the pinned header, so even with no news the list
        // shows those two rows.
        return data != null ? data.size() + 2 : 2;
    }

    @Override
    public Object getItem(int position) {
        // Positions 0 and 1 are the fixed rows, so only positions from 2 up map to news entries.
        return data.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the menu, type 1 the pinned header, type 2 a news row; this must match
        // getViewTypeCount, which returns 3.
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
        }
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 1:
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.home_announces, parent, false);
                break;
            case 2:
                // Position 2 shows data.get(0), position 3 shows data.get(1), and so on.
                final NewsEntity news = data.get(position - 2);

                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.home_announce_row, parent, false);
                }
                // Rebound on every call so a recycled row opens its current news
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.addFragment(NewDetailsFragment.newInstance(news));
                    }
                });

                ((TextView) convertView.findViewById(R.id.titleLabel)).setText(news.getTitle());
                ((TextView) convertView.findViewById(R.id.contentLabel)).setText(news.getHtmlescription());

                ResImageView image = (ResImageView) convertView.findViewById(R.id.image);
                image.setImageResource(news.getDefault_image());
                break;
            default:
                // The menu is rebuilt on every call so that a new menu_tab from refresh shows up
                // even when the list hands back the old layout.
                convertView = createMenu(convertView);
                break;
        }

        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only the announcements header, type 1, sticks to the top while the list scrolls.
        return viewType == 1;
    }


    /**
     * A recycled LinearLayout is reused but cleared first, so icons from the previous menu_tab
     * don't pile up.
     */
    private View createMenu(View last) {
        LinearLayout ll;
        if (last != null && last instanceof LinearLayout)
            ll = (LinearLayout) last;
        else
            ll = new LinearLayout(inflater.getContext());

        ll.removeAllViews();
        ll.setOrientation(LinearLayout.VERTICAL);

        if (menu_tab != null) {
            // Ids are taken in pairs, one pair per horizontal row. With 5 ids you get 3 rows, and
            // the last row pairs its single icon with an empty View so the icon still takes half
            // the width.
            for (int i = 0; i < menu_tab.length; i += 2) {
                LinearLayout lr = new LinearLayout(inflater.getContext());
                lr.setOrientation(LinearLayout.HORIZONTAL);
                lr.setGravity(Gravity.CENTER);

                View v1 = getMenuItem(lr, menu_tab[i]);
                View view;
                if (i + 1 < menu_tab.length)
                    view = getMenuItem(lr, menu_tab[i + 1]);
                else
                    view = new View(inflater.getContext());

                lr.addView(v1, w, h);
                lr.addView(view, w, h);
                ll.addView(lr, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            }
        }
        return ll;
    }

    /**
     * The icon takes the menu id as its view id, which lets the shared onClick tell taps apart. An
     * id not listed in the switch gets no image.
     */
    private View getMenuItem(LinearLayout ll, int id) {
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setPadding(padding, padding, padding, padding);
        image.setId(id);
        image.setOnClickListener(onClick);

        switch (id) {
            case R.id.menu_catalog:
                image.setImageResource(R.drawable.menu_cata);
                break;
            case R.id.menu_dine_gifts:
                image.setImageResource(R.drawable.menu_dg);
                break;
            case R.id.menu_events:
                image.setImageResource(R.drawable.menu_events);
                break;
            case R.id.menu_exchibits:
                image.setImageResource(R.drawable.menu_exh);
                break;
            case R.id.menu_explore:
                image.setImageResource(R.drawable.menu_explore);
                break;
            case R.id.menu_gallery:
                image.setImageResource(R.drawable.menu_gall);
                break;
            case R.id.menu_info:
                image.setImageResource(R.drawable.menu_info);
                break;
            case R.id.menu_staff_pick:
                image.setImageResource(R.drawable.menu_staff);
                break;
            case R.id.menu_ticket:
                image.setImageResource(R.drawable.menu_tickets);
                break;
            case R.id.menu_todays:
                image.setImageResource(R.drawable.menu_ta);
                break;
            case R.id.menu_tours:
                image.setImageResource(R.drawable.menu_travel);
                break;
        }
        return image;
    }

    /**
     * The host implements this to show the detail fragment built for a tapped news row.
     */
    public interface OnNewsClick {
        void addFragment(BaseFragment fragment);

    }

}
