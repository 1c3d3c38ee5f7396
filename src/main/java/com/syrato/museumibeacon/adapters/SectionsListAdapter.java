/*
 * Backs a list view with SiteSectionEntity entries, where an entry with a negative id is drawn as
 * a disabled header row and any other entry as a clickable section row with image, name and
 * description. The stroke colour and width are read once in the constructor and applied to every
 * newly inflated row image. refresh replaces the list and chooses between a plain change notice
 * and a full invalidation.
 */
package com.syrato.museumibeacon.adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.SiteSectionEntity;
import com.syrato.museumibeacon.widgets.ResOvalImageView;

import java.util.List;

public class SectionsListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SiteSectionEntity> data;
    private int strokeColor;
    private float strokeWidth;

    public SectionsListAdapter(LayoutInflater inflater, List<SiteSectionEntity> data){
        this.inflater = inflater;
        this.data = data;
        // Resources are resolved once here so that getView does not look them up for every new
        // row.
        strokeColor = inflater.getContext().getResources().getColor(R.color.stroke_color);
        strokeWidth = inflater.getContext().getResources().getDimension(R.dimen.stroke_size);
    }

    public void refresh(List<SiteSectionEntity> data){
        boolean refresh;
        // Only a same-sized, non-null old and new list counts as a plain change: 5 entries
        // replaced by 5 calls notifyDataSetChanged, while 5 to 6, or either list null, calls
        // notifyDataSetInvalidated.
        refresh = (data!=null && this.data!=null && this.data.size()==data.size());
        this.data = data;
        if (refresh)
            notifyDataSetChanged();
        else
            notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return data!=null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across refresh.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a section row and type 1 a header, matching the branch in getView, so a
        // recycled convertView always comes from the same layout.
        return data.get(position).getId()>=0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers use the same negative-id test, so they cannot be clicked.
        return data.get(position).getId()>=0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SiteSectionEntity s = data.get(position);
        if (s.getId()<0){
            // Это заголовок
            if (convertView==null){
                convertView = inflater.inflate(R.layout.sections_head, parent, false);
            }
            ((TextView)convertView.findViewById(R.id.header_text)).setText(s.getName());
        }else{
            // Это раздел
            if (convertView==null){
                convertView = inflater.inflate(R.layout.sections_row, parent, false);
                // The holder caches child views once per inflated row, and later reuses skip
                // findViewById.
                RowHolder viewHolder = new RowHolder();
                viewHolder.imageView = (ResOvalImageView)convertView.findViewById(R.id.image);
                viewHolder.imageView.drawStroke(strokeColor, strokeWidth);
                viewHolder.name = (TextView)convertView.findViewById(R.id.infoTitle);
                viewHolder.description = (TextView)convertView.findViewById(R.id.infoDescription);
                convertView.setTag(viewHolder);
            }
            RowHolder holder = (RowHolder)convertView.getTag();
            holder.name.setText(s.getName());
            // Short text is preferred when non-empty; otherwise the description is parsed as HTML.
            holder.description.setText((s.getShort_text()!=null && s.getShort_text().length()>0) ? s.getShort_text() : Html.fromHtml(s.getDescription()));
            holder.imageView.setImageResource(s.getList_page_image());
        }
        return convertView;
    }

    // Класс, содержащий сcылки на составлющие строки
    private class RowHolder{
        private ResOvalImageView imageView;
        private TextView name;
        private TextView description;
    }
}
