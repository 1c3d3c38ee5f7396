/*
 * Turns exhibits and site sections into one flat list of ListItem rows, where each section of
 * content is headed by a header row. initLists builds the list in this order: exhibits whose
 * isExhibition is true, then the others, then site sections, and it skips any group with no
 * entries. getView inflates a header or content layout depending on the row type. Content rows are
 * tagged with their entity so a click handler can tell exhibits from sections.
 */
package com.syrato.museumibeacon.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ExhibitsEntity;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.ws.WSApp;

import java.util.ArrayList;
import java.util.List;

public class OnViewListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ListItem> data;
    private Context context;

    private int strokeColor;
    private float strokeWidth;

    public OnViewListAdapter(Context context, List<ExhibitsEntity> exh_data, List<SiteSectionEntity> sec_data) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initLists(exh_data, sec_data);

        strokeColor = context.getResources().getColor(R.color.stroke_color);
        strokeWidth = context.getResources().getDimension(R.dimen.stroke_size);
    }

    public void refresh(List<ExhibitsEntity> exh_data, List<SiteSectionEntity> sec_data) {
        initLists(exh_data, sec_data);
        notifyDataSetChanged();
    }

    /**
     * Example: 3 exhibits with isExhibition true for two of them, plus 2 sections, give header,
     * E1, E2, header, E3, header, S1, S2, which is 8 rows.
     */
    private void initLists(List<ExhibitsEntity> exh_data, List<SiteSectionEntity> sec_data) {
        List<ListItem> res = new ArrayList<>();

        if (exh_data != null) {
            List<ListItem> tmp = new ArrayList<>();

            for (ExhibitsEntity e : exh_data)
                if (e.isExhibition())
                    tmp.add(new ListItem(e));
            // A header is added only when its group has at least one entry, so an empty group
            // leaves no orphan header.
            if (tmp.size() > 0) {
                res.add(new ListItem(context.getString(R.string.exhibits)));
                res.addAll(tmp);
            }

            // Clearing tmp is fine here because addAll has already copied its references into res.
            tmp.clear();
            for (ExhibitsEntity e : exh_data)
                if (!e.isExhibition())
                    tmp.add(new ListItem(e));
            if (tmp.size() > 0) {
                res.add(new ListItem(context.getString(R.string.exhibitions)));
                res.addAll(tmp);
            }
        }

        if (sec_data != null && sec_data.size() > 0) {
            // The sections header uses the server-provided plural name when WSApp has one, and the
            // local string otherwise.
            res.add(new ListItem(WSApp.getParametr("section_name_plural", context.getString(R.string.sections))));
            for (SiteSectionEntity e : sec_data)
                res.add(new ListItem(e));
        }

        this.data = res;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a header and type 0 a content row, so the list only recycles a view into a row
        // that uses the same layout.
        return data == null ? 0 : (data.get(position).header != null ? 1 : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = data.get(position);

        if (item.header != null) {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.sections_head, parent, false);

            TextView title = (TextView) convertView.findViewById(R.id.header_text);
            title.setText(item.header);

            // Header rows carry a null tag, so a click handler reading the tag gets no entity for
            // them.
            convertView.setTag(null);
        } else {
            if (convertView == null)
                convertView = inflater.inflate(R.layout.exhibit_row, parent, false);

            ResOvalImageView imageView = (ResOvalImageView) convertView.findViewById(R.id.exhibitImage);
            imageView.drawStroke(strokeColor, strokeWidth);

            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView description = (TextView) convertView.findViewById(R.id.description);

            if (item.exhibit != null) {
                name.setText(item.exhibit.getName());
                description.setText(Html.fromHtml(item.exhibit.getShort_desctription()));
                imageView.setImageResource(item.exhibit.getBanner_image());

                convertView.setTag(item.exhibit);
            } else
                if (item.section != null) {
                    name.setText(item.section.getName());
                    // The section's short text is used when it is non-empty; otherwise the full
                    // description is shown as rendered HTML.
                    description.setText((item.section.getShort_text() != null && item.section.getShort_text().length() > 0) ? item.section.getShort_text() : Html.fromHtml(item.section.getDescription()));
                    imageView.setImageResource(item.section.getList_page_image());

                    convertView.setTag(item.section);
                }
        }

        return convertView;
    }

    /**
     * Each instance has exactly one field set, picked by the constructor used; getView checks
     * header first, then exhibit, then section.
     */
    class ListItem {
        String header;
        ExhibitsEntity exhibit;
        SiteSectionEntity section;

        public ListItem(String header) {
            this.header = header;
        }

        public ListItem(ExhibitsEntity exhibit) {
            this.exhibit = exhibit;
        }

        public ListItem(SiteSectionEntity section) {
            this.section = section;
        }
    }

}
